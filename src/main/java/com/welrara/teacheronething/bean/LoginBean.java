/*
 * Gson model for the login reply; LoginAct reads its code and message, and the token, group id and
 * reset flag inside data.
 */
package com.welrara.teacheronething.bean;

/**
 * 登录返回：token、用户组id、是否已重置密码（1 需修改密码）
 */
public class LoginBean {

    private int code;
    private String msg;
    private BeanData data;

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
        private String token;
        private int groupId;
        /**
         * An int, not a boolean; LoginAct maps 1 to true.
         */
        private int resetPassword;

        public String getToken() {
            return token;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getResetPassword() {
            return resetPassword;
        }
    }
}
