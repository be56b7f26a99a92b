/*
 * Gson model for a page of version log entries; each entry holds its version text, creation time
 * and content as strings.
 */
package com.welrara.teacheronething.bean;

import java.util.List;

/**
 * 版本日志分页列表，version 形如 "V1.0.0"
 */
public class VersionLogBean {

    private int code;
    private BeanData data;
    private String msg;

    public int getCode() {
        return code;
    }

    public BeanData getData() {
        return data;
    }

    public static class BeanData {

        /**
         * Read from the reply as it is, independent of list.size().
         */
        private int total;
        private List<Bean> list;

        public int getTotal() {
            return total;
        }

        public List<Bean> getList() {
            return list;
        }

        public static class Bean {

            private String version;
            /**
             * Kept as the server's text; nothing here parses it.
             */
            private String createDate;
            private String content;

            public String getVersion() {
                return version;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
