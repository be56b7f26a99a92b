/*
 * Holds a trial-class scoring response made of a code, a message and one Bean of scores. Bean has
 * getters only, for several double sub-scores, an overall point, a create date and a sign name.
 * Its values therefore come from whatever fills the fields directly.
 */
package com.welrara.teacheronething.bean;

public class TrialClassScoreBean {

    private int code;
    /**
     * Holds a single score record rather than a list, and stays null until setData is called or
     * the field is filled directly.
     */
    private Bean data;
    private String msg;

    public Bean getData() {
        return data;
    }

    public void setData(Bean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return msg;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    public static class Bean {

        private double content;
        private String createDate;
        private double demo;
        private double effect;
        private double express;
        private double manner;
        private double point;
        private double settin;
        private String signName;

        public String getCreateDate() {
            // A missing date reads as "", so it can be shown directly. The signName getter below
            // has no such guard and can return null.
            return createDate == null ? "" :createDate;
        }

        public String getSignName() {
            return signName;
        }

        public double getManner() {
            return manner;
        }

        public double getContent() {
            return content;
        }

        public double getExpress() {
            return express;
        }

        public double getDemo() {
            return demo;
        }

        public double getSettin() {
            return settin;
        }

        public double getEffect() {
            return effect;
        }

        public double getPoint() {
            return point;
        }
    }
}
