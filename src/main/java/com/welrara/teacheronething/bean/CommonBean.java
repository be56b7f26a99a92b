/*
 * Gson model for replies that carry only a code and a message.
 */
package com.welrara.teacheronething.bean;

/**
 * 通用返回：只有 code 和 msg
 */
public class CommonBean {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    /**
     * Reads the JSON field msg.
     */
    public String getMessage() {
        return msg;
    }
}
