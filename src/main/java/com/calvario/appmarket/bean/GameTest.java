package com.calvario.appmarket.bean;

/**
 * 游戏开测 (reply 106 "testlist").
 */
public class GameTest {
}
