/*
 * Holds an exam sign-in list response made of a code, a message and a BeanData with a total and a
 * list of Bean rows. Each row carries a name, mobile number, id number, photo, and sign-in state
 * and counts. The getters for name, mobile and id number turn null into "". The total sign-in
 * count is returned as ready-made display text rather than as a number.
 */
package com.welrara.teacheronething.bean;

import java.util.List;

public class TrialExamBean {

    private int code;
    private BeanData data;
    private String msg;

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

    public BeanData getData() {
        return data;
    }

    public void setData(BeanData data) {
        this.data = data;
    }

    public static class BeanData {

        private int total;
        private List<Bean> list;

        public int getTotal() {
            return total;
        }

        public List<Bean> getList() {
            return list;
        }

        public void setList(List<Bean> list) {
            this.list = list;
        }

        public static class Bean {

            private String idNumber;
            private String mobile;
            private String name;
            private int signState;
            /**
             * Has a getter but no setter, so it is filled only by code that writes the field
             * directly.
             */
            private int state;
            private int signNum;
            /**
             * Has no setter and is read only through getSignTotalNum, which returns text rather
             * than this int.
             */
            private int signTotalNum;
            /**
             * 真实照片
             */
            private String realPhoto;

            public int getState() {
                return state;
            }

            public String getRealPhoto() {
                return realPhoto;
            }

            public void setRealPhoto(String realPhoto) {
                this.realPhoto = realPhoto;
            }

            public String getIdNumber() {
                // A null id number reads back as "", matching the mobile and name getters below.
                return idNumber != null ? idNumber : "";
            }

            public void setIdNumber(String idNumber) {
                this.idNumber = idNumber;
            }

            public String getMobile() {
                return mobile != null ? mobile : "";
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getName() {
                return name != null ? name : "";
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getSignState() {
                return signState;
            }

            public void setSignState(int signState) {
                this.signState = signState;
            }

            public int getSignNum() {
                return signNum;
            }

            public void setSignNum(int signNum) {
                this.signNum = signNum;
            }

            /**
             * Builds a label from the count, capped at "999+". A count of 5 gives "已签到5次", 999
             * gives "已签到999次", and 1200 gives "已签到999+次". The ternary mixes a String and an int,
             * and the concatenation turns either one into text.
             */
            public String getSignTotalNum() {
                return "已签到"+(signTotalNum > 999? "999+" : signTotalNum)+"次";
            }

        }
    }
}
