package com.welrara.teacheronething.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class QrCodeUtils {

    /**
     * 二维码内容编码：UTF-8 文字的 Base64（无换行），可原样解码
     */
    public static String encrypt(String content) {
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
