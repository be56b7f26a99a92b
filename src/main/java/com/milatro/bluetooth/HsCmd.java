/*
 * Holds the fixed reader command frames, one public array per command, each in the layout the
 * class comment gives. It also holds the licence bytes used for photo decoding.
 */
package com.milatro.bluetooth;

/**
 * 阅读器指令：AA AA AA 96 69，两字节长度，命令，参数，异或校验
 */
public class HsCmd {

    //寻卡
    public static final byte[] cmd_find = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69, 0, 3, 0x20, 0x01, 0x22};

    //读SAM序列号
    public static final byte[] cmd_SAM = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69, 0, 3, 0x12, (byte) 0xFF, (byte) 0xEE};

    //读文字、照片和指纹信息
    public static final byte[] cmd_read_ftp = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69, 0, 3, 0x30, 0x10, 0x23};

    //蓝牙模块休眠、唤醒（无应答）
    public static final byte[] cmd_sleep = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69, 0, 3, (byte) 0xD0, (byte) 0xFF, 0x2C};
    public static final byte[] cmd_wake = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69, 0, 3, (byte) 0xD1, (byte) 0xFF, 0x2D};

    //照片解码授权数据（无授权，为空）
    public static byte[] byLicData = new byte[0];
}
