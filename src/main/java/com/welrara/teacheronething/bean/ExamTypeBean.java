/*
 * Gson model listing a course's exam units; each row carries only its unit number.
 */
package com.welrara.teacheronething.bean;

import java.util.List;

/**
 * 课程的考核单元，examUnitid: 1 理论 2 心肺复苏 3 创伤救护 6 试讲
 */
public class ExamTypeBean {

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

        private List<Bean> list;

        public List<Bean> getList() {
            return list;
        }

        public static class Bean {

            /**
             * Gson matches the JSON key examUnitid exactly, including the lower-case "id".
             */
            private int examUnitid;

            public int getExamUnitid() {
                return examUnitid;
            }
        }
    }
}
