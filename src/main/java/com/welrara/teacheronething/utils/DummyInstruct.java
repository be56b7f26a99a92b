package com.welrara.teacheronething.utils;

/**
 * 模拟人指令
 */
public class DummyInstruct {

    /**
     * 指令帧：指令字节后接设备 MAC 的各字节
     */
    public static byte[] getInstruct(byte cmd, byte[] mac) {
        byte[] frame = new byte[mac.length + 1];
        frame[0] = cmd;
        System.arraycopy(mac, 0, frame, 1, mac.length);
        return frame;
    }
}
