/*
 * Converts between byte arrays and uppercase hex text, using two characters for each byte.
 */
package com.milatro.bluetooth;

/**
 * 字节与十六进制字符串转换
 */
public class ByteUtils {

    public static byte[] hexStrToBytes(String hex) {
        // With an odd-length string the last character is dropped, so "ABC" gives one byte, 0xAB.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    //通讯失败时应答为null，返回空串
    public static String bytesToHexStr(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Negative bytes print as unsigned values, so (byte) -1 becomes "FF".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
