/*
 * Holds a score response made of a status code, a message and a Bean of scores. Bean has getters
 * only. It bundles seven of its values into one ordered list for positional use, while look,
 * protect, comfort and showIdentity are read one by one.
 */
package com.welrara.teacheronething.bean;

import java.util.ArrayList;
import java.util.List;

public class CareLeftScoreBean {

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
     * The accessor pair is named Message but reads and writes the field msg.
     */
    public String getMessage() {
        return msg;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    public static class Bean {

        private double bindMethod;
        private double bindState;
        private double clean;
        private double comfort;
        private String createDate;
        private double examine;
        private double cut;
        private int keyProject;
        private double look;
        private double point;
        private double prop;
        private double protect;
        private double showIdentity;
        private String signName;
        private double stanch;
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

        /**
         * Order is fixed: 0 cut, 1 stanch, 2 clean, 3 bindMethod, 4 bindState, 5 prop, 6 examine.
         * Each call builds a new list, so changing these adds shifts every position a caller
         * reads.
         */
        public List<Double> getDataList() {
            List<Double> list = new ArrayList<>();
            list.add(cut);
            list.add(stanch);
            list.add(clean);
            list.add(bindMethod);
            list.add(bindState);
            list.add(prop);
            list.add(examine);
            return list;
        }

        public int getKeyProject() {
            return keyProject;
        }

        public int getState() {
            return state;
        }

        public String getCreateDate() {
            // A null createDate comes back as an empty string, whereas getSignName can still
            // return null.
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
