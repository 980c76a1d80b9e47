package com.calvario.appmarket.bean;

/**
 * 游戏公告 (reply 105 "noticelist").
 */
public class GameNotice {
}
