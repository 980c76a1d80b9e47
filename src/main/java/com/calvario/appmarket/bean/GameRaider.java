package com.calvario.appmarket.bean;

/**
 * 游戏攻略 (reply 109 "raiderslist").
 */
public class GameRaider {
}
