/*
 * Holds an exam score response with a status code, a message and a Bean of results. Bean turns six
 * comma-separated state strings into rows of at least six entries, keeping each string's last part
 * in the last slot. getDataList1 gathers those rows, with one empty row, into a seven-row table.
 * getDataList2 lists eight double scores in fixed order, and the remaining values have plain
 * getters.
 */
package com.welrara.teacheronething.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CprScoreBean {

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

    public static class Bean {

        private double analyse;
        private String blowState;
        private String createDate;
        private double defibrillate;
        private double electrode;
        private String examine;
        private double judgeBreathe;
        private double judgeConscious;
        private int keyProject;
        private double look;
        private double nurse;
        private double plug;
        private double point;
        private double powerOpen;
        private double press;
        private String pressBlowState;
        private String pressDeepnessState;
        private String pressPlaceState;
        private String pressRateState;
        private String pressRecoverState;
        private double protect;
        private double reassess;
        private double showIdentity;
        private String signName;
        private int state;
        private double callHelp;

        public double getLook() {
            return look;
        }

        public double getProtect() {
            return protect;
        }

        public double getJudgeConscious() {
            return judgeConscious;
        }

        public double getJudgeBreathe() {
            return judgeBreathe;
        }

        public double getShowIdentity() {
            return showIdentity;
        }

        public double getCallHelp() {
            return callHelp;
        }

        /**
         * 获取列表1
         * @return
         */
        public List<List<String>> getDataList1() {
            // Row order is fixed: 0 pressPlaceState, 1 pressRateState, 2 pressDeepnessState, 3
            // pressRecoverState, 4 an empty list, 5 blowState, 6 pressBlowState. Row 4 has size
            // zero while every other row has at least six entries, so code that reads six cells
            // per row must allow for it.
            List<List<String>> list = new ArrayList<>();
            list.add(getPressPlaceState());
            list.add(getPressRateState());
            list.add(getPressDeepnessState());
            list.add(getPressRecoverState());
            list.add(new ArrayList<>());
            list.add(getBlowState());
            list.add(getPressBlowState());
            return list;
        }

        //下压双乳头双乳连线中点
        public List<String> getPressPlaceState() {
            // Splits the comma-separated string and pads it to six entries. The last value stays
            // last and "0" fills the middle. For example "a,b,c" gives [a, b, 0, 0, 0, c], and "x"
            // gives [0, 0, 0, 0, 0, x]. An absent or empty state gives six "0" entries. Lists of six
            // or more entries are returned unchanged.
            // String.split drops trailing empty parts, so "a,b," behaves like "a,b". The next five
            // getters repeat this logic and must be changed together.
            List<String> list = new ArrayList<>();
            if(pressPlaceState != null && pressPlaceState.length() > 0){
                if(pressPlaceState.contains(",")){
                    // The parts are copied into an ArrayList because the padding below calls
                    // list.remove, which the fixed-size list from Arrays.asList would reject with
                    // UnsupportedOperationException.
                    list.addAll(Arrays.asList(pressPlaceState.split(",")));
                }else{
                    list.add(pressPlaceState);
                }
            }
            if(list.size() < 6){
                // The last entry is set aside and appended after the zeros. For "1,2,3,4,5", "5"
                // is removed, one "0" brings the list back to five, and "5" is appended, giving
                // [1, 2, 3, 4, 0, 5].
                String score = list.isEmpty() ? "0" : list.remove(list.size() - 1);
                while(list.size() < 5){
                    list.add("0");
                }
                list.add(score);
            }

            return list;
        }

        //按压频率
        public List<String> getPressRateState() {
            List<String> list = new ArrayList<>();
            // Parts are neither trimmed nor checked for digits, so " 3" keeps its leading space.
            if(pressRateState != null && pressRateState.length() > 0){
                if(pressRateState.contains(",")){
                    list.addAll(Arrays.asList(pressRateState.split(",")));
                }else{
                    list.add(pressRateState);
                }
            }
            if(list.size() < 6){
                String score = list.isEmpty() ? "0" : list.remove(list.size() - 1);
                while(list.size() < 5){
                    list.add("0");
                }
                list.add(score);
            }

            return list;
        }

        //按压深度
        public List<String> getPressDeepnessState() {
            List<String> list = new ArrayList<>();
            if(pressDeepnessState != null && pressDeepnessState.length() > 0){
                // Leading empty parts survive the split. ",,7" yields ["", "", "7"], which pads to
                // ["", "", 0, 0, 0, 7].
                if(pressDeepnessState.contains(",")){
                    list.addAll(Arrays.asList(pressDeepnessState.split(",")));
                }else{
                    list.add(pressDeepnessState);
                }
            }
            if(list.size() < 6){
                String score = list.isEmpty() ? "0" : list.remove(list.size() - 1);
                while(list.size() < 5){
                    list.add("0");
                }
                list.add(score);
            }

            return list;
        }

        //按压回弹
        public List<String> getPressRecoverState() {
            List<String> list = new ArrayList<>();
            if(pressRecoverState != null && pressRecoverState.length() > 0){
                if(pressRecoverState.contains(",")){
                    list.addAll(Arrays.asList(pressRecoverState.split(",")));
                }else{
                    list.add(pressRecoverState);
                }
            }
            // With seven parts, such as "1,2,3,4,5,6,7", the size check fails and all seven are
            // returned, so a row can be longer than six.
            if(list.size() < 6){
                String score = list.isEmpty() ? "0" : list.remove(list.size() - 1);
                while(list.size() < 5){
                    list.add("0");
                }
                list.add(score);
            }

            return list;
        }

        /**
         * examine is a String here, unlike the numeric scores, and it is returned as stored, null
         * included.
         */
        public String getExamine() {
            return examine;
        }

        //换气首次
        public List<String> getBlowState() {
            List<String> list = new ArrayList<>();
            // Each call builds a new list from the current field, so edits to the returned list do
            // not change blowState.
            if(blowState != null && blowState.length() > 0){
                if(blowState.contains(",")){
                    list.addAll(Arrays.asList(blowState.split(",")));
                }else{
                    list.add(blowState);
                }
            }
            if(list.size() < 6){
                String score = list.isEmpty() ? "0" : list.remove(list.size() - 1);
                while(list.size() < 5){
                    list.add("0");
                }
                list.add(score);
            }

            return list;
        }

        //换气再次
        public List<String> getPressBlowState() {
            List<String> list = new ArrayList<>();
            if(pressBlowState != null && pressBlowState.length() > 0){
                if(pressBlowState.contains(",")){
                    list.addAll(Arrays.asList(pressBlowState.split(",")));
                }else{
                    list.add(pressBlowState);
                }
            }
            if(list.size() < 6){
                String score = list.isEmpty() ? "0" : list.remove(list.size() - 1);
                while(list.size() < 5){
                    list.add("0");
                }
                list.add(score);
            }

            return list;
        }

        /**
         * 获取列表2
         * @return
         */
        public List<Double> getDataList2() {
            // Fixed order at indexes 0 to 7: powerOpen, electrode, plug, analyse, defibrillate,
            // press, reassess, nurse. The individual getters below return the same values.
            List<Double> list = new ArrayList<>();
            list.add(powerOpen);
            list.add(electrode);
            list.add(plug);
            list.add(analyse);
            list.add(defibrillate);
            list.add(press);
            list.add(reassess);
            list.add(nurse);
            return list;
        }

        public double getPowerOpen() {
            return powerOpen;
        }

        public double getElectrode() {
            return electrode;
        }

        public double getPlug() {
            return plug;
        }

        public double getAnalyse() {
            return analyse;
        }

        public double getDefibrillate() {
            return defibrillate;
        }

        public double getPress() {
            return press;
        }

        public double getReassess() {
            return reassess;
        }

        public double getNurse() {
            return nurse;
        }

        public int getKeyProject() {
            return keyProject;
        }

        public int getState() {
            return state;
        }

        public String getCreateDate() {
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
