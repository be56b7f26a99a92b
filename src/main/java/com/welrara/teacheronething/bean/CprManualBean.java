/*
 * Holds two tables of string rows. list1 has Bean1 rows with a project column, five cycle columns,
 * a score and a result. list2 has Bean2 rows with project, standard, score and result. The outer
 * class has getters only, so both lists stay null unless something assigns the fields. Every cell
 * is a plain String that is never parsed or checked.
 */
package com.welrara.teacheronething.bean;

import java.util.List;

public class CprManualBean {

    /**
     * exam_project : 操作内容
     * exam_cycle1 : 1-6
     * exam_cycle2 : 7-11
     * exam_cycle3 : 12-16
     * exam_cycle4 : 17-21
     * exam_cycle5 : 20-26
     * exam_score : 评分
     * exam_result : 有效性评估
     */

    private List<Bean1> list1;

    /**
     * Returns the stored list itself, not a copy, and it may be null.
     */
    public List<Bean1> getList1() {
        return list1;
    }

    /**
     * exam_project : 操作内容
     * exam_standard : 操作注意要点
     * exam_score : 判断评分人(是否有效)
     * exam_result : 完成时间
     */

    private List<Bean2> list2;

    public List<Bean2> getList2() {
        return list2;
    }

    /**
     * Fields use snake_case while the getters and setters use camelCase, so renaming a field does
     * not rename its accessors.
     */
    public static class Bean1 {
        private String exam_project;
        private String exam_cycle1;
        private String exam_cycle2;
        private String exam_cycle3;
        private String exam_cycle4;
        private String exam_cycle5;
        private String exam_score;
        private String exam_result;

        public String getExamProject() {
            return exam_project;
        }

        public void setExamProject(String examProject) {
            this.exam_project = examProject;
        }

        public String getExamCycle1() {
            return exam_cycle1;
        }

        public void setExamCycle1(String examCycle1) {
            this.exam_cycle1 = examCycle1;
        }

        public String getExamCycle2() {
            return exam_cycle2;
        }

        public void setExamCycle2(String examCycle2) {
            this.exam_cycle2 = examCycle2;
        }

        public String getExamCycle3() {
            return exam_cycle3;
        }

        public void setExamCycle3(String examCycle3) {
            this.exam_cycle3 = examCycle3;
        }

        public String getExamCycle4() {
            return exam_cycle4;
        }

        public void setExamCycle4(String examCycle4) {
            this.exam_cycle4 = examCycle4;
        }

        public String getExamCycle5() {
            return exam_cycle5;
        }

        public void setExamCycle5(String examCycle5) {
            this.exam_cycle5 = examCycle5;
        }

        public String getExamScore() {
            return exam_score;
        }

        public void setExamScore(String examScore) {
            this.exam_score = examScore;
        }

        public String getExamResult() {
            return exam_result;
        }

        public void setExamResult(String examResult) {
            this.exam_result = examResult;
        }
    }

    /**
     * Shares exam_project, exam_score and exam_result with Bean1 and has exam_standard in place of
     * the five cycle columns. The two classes are separate, so a change to one does not carry
     * over.
     */
    public static class Bean2 {
        private String exam_project;
        private String exam_standard;
        private String exam_score;
        private String exam_result;

        public String getExamProject() {
            return exam_project;
        }

        public void setExamProject(String examProject) {
            this.exam_project = examProject;
        }

        public String getExamStandard() {
            return exam_standard;
        }

        public void setExamStandard(String examStandard) {
            this.exam_standard = examStandard;
        }

        public String getExamScore() {
            return exam_score;
        }

        public void setExamScore(String examScore) {
            this.exam_score = examScore;
        }

        public String getExamResult() {
            return exam_result;
        }

        public void setExamResult(String examResult) {
            this.exam_result = examResult;
        }
    }
}
