/*
 * Gson model for an upload reply; the file address sits one level down, in data.url.
 */
package com.welrara.teacheronething.bean;

/**
 * 文件上传返回，data.url 为文件地址
 */
public class UrlBean {

    private int code;
    private BeanData data;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public BeanData getData() {
        return data;
    }

    public static class BeanData {

        private String url;

        /**
         * Null if data is present but has no url key.
         */
        public String getUrl() {
            return url;
        }
    }
}
