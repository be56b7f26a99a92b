/*
 * Holds a student-list response made of a code, a message and a BeanData with a total and a list
 * of Bean rows. The sample in the class comment shows rows in two shapes: one carries exam scores
 * with left and right counts and points, and the other carries userId and userName. Any field a
 * row lacks keeps its Java default of 0, 0.0 or null. The beans only carry data, and the getters
 * for userName and the id number return "" in place of null.
 */
package com.welrara.teacheronething.bean;

import java.util.List;

public class StudentBean {

    /**
     * code : 0
     * data : {"list":[{"examNum":0,"examState":0,"isEvaluation":0,"leftExamedNum":0,"leftInfoId":0,"leftLastPoint":0,"point":0,"pointSix":0,"pointThr":0,"pointThrLeft":0,"pointThrRight":0,"pointTwo":0,"rightExamedNum":0,"rightInfoId":0,"rightLastPoint":0},{"examNum":0,"examState":0,"userId":"","userName":""}],"total":0}
     * msg : msg
     */

    private int code;
    /**
     * Stays null until setData is called or the field is filled directly, and getData returns it
     * as is, so callers check for null before reading the list.
     */
    private BeanData data;
    /**
     * Named msg like the key in the sample response, although its accessors are getMessage and
     * setMessage.
     */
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
        /**
         * list : [{"examNum":0,"examState":0,"isEvaluation":0,"leftExamedNum":0,"leftInfoId":0,"leftLastPoint":0,"point":0,"pointSix":0,"pointThr":0,"pointThrLeft":0,"pointThrRight":0,"pointTwo":0,"rightExamedNum":0,"rightInfoId":0,"rightLastPoint":0},{"examNum":0,"examState":0,"userId":"","userName":""}]
         * total : 0
         */

        private int total;
        /**
         * Rows of both shapes share this one list type. It is null until set, and getList hands
         * back this same reference, so changes made through it show here.
         */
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

        /**
         * One Bean class covers both row shapes, so the type alone does not tell a caller which
         * shape a row holds. Score fields read 0 on a user row, and userId reads null on a score
         * row, while userName reads "" through getUserName.
         */
        public static class Bean {

            public double getLeftLastPoint() {
                return leftLastPoint;
            }

            /**
             * examNum : 0
             * examState : 0
             * isEvaluation : 0
             * leftExamedNum : 0
             * leftInfoId : 0
             * leftLastPoint : 0
             * point : 0
             * pointSix : 0
             * pointThr : 0
             * pointThrLeft : 0
             * pointThrRight : 0
             * pointTwo : 0
             * rightExamedNum : 0
             * rightInfoId : 0
             * rightLastPoint : 0
             */

            private int examNum;
            private int examState;
            private int isEvaluation;
            /**
             * The id fields leftInfoId, rightInfoId and infoId are long while the counts are int,
             * so ids beyond the int range still fit.
             */
            private long leftInfoId;
            /**
             * The point values are double even though the sample shows integers, so a fractional
             * score such as 7.5 is kept.
             */
            private double leftLastPoint;
            private double point;
            private int pointSix;
            private int pointThr;
            private int pointThrLeft;
            private int pointThrRight;
            private int pointTwo;
            private long rightInfoId;
            private double rightLastPoint;
            /**
             * The fields examedNum, infoId and lastPoint have getters but no setters and do not
             * appear in the sample, so only code that writes the fields directly fills them.
             */
            private int examedNum;
            private int leftExamedNum;
            private int rightExamedNum;
            private long infoId;
            private double lastPoint;
            /**
             * 身份证号
             */
            private String identityNo;
            /**
             * 真实照片
             */
            private String realPhoto;

            public long getLeftInfoId() {
                return leftInfoId;
            }

            public double getRightLastPoint() {
                return rightLastPoint;
            }

            public long getRightInfoId() {
                return rightInfoId;
            }

            public double getLastPoint() {
                return lastPoint;
            }

            public long getInfoId() {
                return infoId;
            }

            public int getLeftExamedNum() {
                return leftExamedNum;
            }

            public int getRightExamedNum() {
                return rightExamedNum;
            }

            public int getExamNum() {
                return examNum;
            }

            public int getExamedNum() {
                return examedNum;
            }

            public int getIsEvaluation() {
                return isEvaluation;
            }


            /** userId : ; userName :  */

            private String userId;
            private String userName;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public double getPoint() {
                return point;
            }

            public void setPoint(double point) {
                this.point = point;
            }

            public int getPointSix() {
                return pointSix;
            }

            public void setPointSix(int pointSix) {
                this.pointSix = pointSix;
            }

            public int getPointThr() {
                return pointThr;
            }

            public void setPointThr(int pointThr) {
                this.pointThr = pointThr;
            }


            public int getPointThrLeft() {
                return pointThrLeft;
            }

            public void setPointThrLeft(int pointThrLeft) {
                this.pointThrLeft = pointThrLeft;
            }

            public int getPointThrRight() {
                return pointThrRight;
            }

            public void setPointThrRight(int pointThrRight) {
                this.pointThrRight = pointThrRight;
            }

            public int getPointTwo() {
                return pointTwo;
            }

            public void setPointTwo(int pointTwo) {
                this.pointTwo = pointTwo;
            }

            public String getUserName() {
                // Returns "" when no name is set, so callers can show or concatenate it without a
                // null check. A setUserName(null) call also reads back as "".
                return userName == null ? "" : userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public int getExamState() {
                return examState;
            }

            public void setExamState(int examState) {
                this.examState = examState;
            }

            /**
             * Unlike the name and id getters, this returns null when no photo is set.
             */
            public String getRealPhoto() {
                return realPhoto;
            }

            public void setRealPhoto(String realPhoto) {
                this.realPhoto = realPhoto;
            }

            /**
             * Reads the identityNo field under a different accessor name, and a null id reads back
             * as "".
             */
            public String getIdNumber() {
                return identityNo != null ? identityNo : "";
            }

            public void setIdNumber(String idNumber) {
                this.identityNo = idNumber;
            }
        }
    }
}
