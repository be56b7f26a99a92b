/*
 * Gson model for a page of courses: code and msg at the top level, then data holding a total and
 * the list of course rows.
 */
package com.welrara.teacheronething.bean;

import java.util.List;

/**
 * 课程分页列表
 */
public class CourseBean {

    private int code;
    /**
     * Null when the reply has no data object.
     */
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
         * Taken from the reply as it is, so it can differ from list.size().
         */
        private int total;
        private List<Bean> list;

        public int getTotal() {
            return total;
        }

        public List<Bean> getList() {
            return list;
        }

        /**
         * typeCoding: 30 救护员 11 一级救护师 12 二级救护师 13 三级救护师 60 普及 32 CPR+AED；resumeTraining 1 为复训
         */
        public static class Bean {

            private String id;
            private String title;
            private String headmaster;
            /**
             * A string, so codes compare as text, for example "30", not as numbers.
             */
            private String typeCoding;
            /**
             * Defaults to 0 when the key is missing.
             */
            private int resumeTraining;
            /**
             * Both times are kept as the server's text and are not parsed.
             */
            private String releaseTime;
            private String offlineTime;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getHeadmaster() {
                return headmaster;
            }

            public String getTypeCoding() {
                return typeCoding;
            }

            public int getResumeTraining() {
                return resumeTraining;
            }

            public String getReleaseTime() {
                return releaseTime;
            }

            public String getOfflineTime() {
                return offlineTime;
            }
        }
    }
}
