package com.welrara.teacheronething.utils;

/**
 * 字节数组转十六进制文字
 */
public class Tool {

    /**
     * 每字节两位大写十六进制并以空格分隔，用于日志，如 {0x0A, 0xFF} -> "0A FF"
     */
    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 每字节两位大写十六进制、无分隔，长度为字节数的两倍，如 {0x0A, 0xFF} -> "0AFF"
     */
    public static String _byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
