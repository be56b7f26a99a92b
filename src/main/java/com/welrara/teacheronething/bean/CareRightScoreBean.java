/*
 * Same response shape as CareLeftScoreBean with a different set of scores: a code, a message and a
 * Bean whose double values each have their own getter, with no list form. Bean has no setters, so
 * its values are only read.
 */
package com.welrara.teacheronething.bean;

public class CareRightScoreBean {

    private int code;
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

    /**
     * Named Message but backed by the field msg.
     */
    public String getMessage() {
        return msg;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    /**
     * Unassigned double scores read as 0.0, and keyProject and state read as 0.
     */
    public static class Bean {

        private double blood;
        private double comfort;
        private String createDate;
        private double examine;
        private double cut;
        private double fixAfter;
        private double fixLength;
        private double fixOrder;
        private double fixPlace;
        private int keyProject;
        private double look;
        private double mat;
        private double point;
        private double protect;
        private double showIdentity;
        private String signName;
        private int state;

        public double getLook() {
            return look;
        }

        public double getProtect() {
            return protect;
        }

        public double getComfort() {
            return comfort;
        }

        public double getShowIdentity() {
            return showIdentity;
        }

        public double getCut() {
            return cut;
        }

        public double getBlood() {
            return blood;
        }

        public double getMat() {
            return mat;
        }

        public double getFixLength() {
            return fixLength;
        }

        public double getFixOrder() {
            return fixOrder;
        }

        public double getFixPlace() {
            return fixPlace;
        }

        public double getFixAfter() {
            return fixAfter;
        }

        public double getExamine() {
            return examine;
        }

        public int getKeyProject() {
            return keyProject;
        }

        public int getState() {
            return state;
        }

        public String getCreateDate() {
            // A null createDate is returned as an empty string. getSignName has no such fallback
            // and can return null.
            return createDate == null ? "" : createDate;
        }

        public String getSignName() {
            return signName;
        }

        public double getPoint() {
            return point;
        }
    }
}
