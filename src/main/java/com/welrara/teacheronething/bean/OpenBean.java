/*
 * Gson model for the registration, sign-in and exam switches, wrapped in the usual code, data and
 * msg fields.
 */
package com.welrara.teacheronething.bean;

/**
 * 报名、签到、考试开关状态，0 关 1 开
 */
public class OpenBean {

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

        /**
         * A key missing from the JSON leaves its flag at 0, which reads as off.
         */
        private int registerOpen;
        private int signOpen;
        private int examOpen;

        public int getRegisterOpen() {
            return registerOpen;
        }

        public int getSignOpen() {
            return signOpen;
        }

        public int getExamOpen() {
            return examOpen;
        }
    }
}
