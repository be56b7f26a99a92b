package com.welrara.teacheronething.utils;

public class ByteUtils {

    /**
     * 从 start 起截取 length 个字节
     */
    public static byte[] getByteArr(byte[] src, int start, int length) {
        byte[] dest = new byte[length];
        System.arraycopy(src, start, dest, 0, length);
        return dest;
    }

    /**
     * 十六进制文字转字节数组，两位一字节，如 "0AFF" -> {0x0A, 0xFF}
     */
    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
