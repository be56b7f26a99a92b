/*
 * Gson model whose data field is the signature image address itself, not an object.
 */
package com.welrara.teacheronething.bean;

/**
 * 签名地址，data 为图片地址，未签名时为空
 */
public class SignUrlBean {

    private int code;
    private String data;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    /**
     * This getter is named getMsg, unlike the getMessage used by the other reply models.
     */
    public String getMsg() {
        return msg;
    }
}
