/*
 * Carries one exam item's project, score, cycle and result as strings, in the form the sample in
 * the class comment shows them.
 */
package com.welrara.teacheronething.bean;

public class TraumaRescueBean {

    /**
     *         "exam_project": "心肺复苏",
     *         "exam_score": "-1.0",
     *         "exam_cycle": "15",
     *         "exam_result": "--"
     */

    private String exam_project;
    /**
     * Score and cycle are strings rather than numbers, so a value like the sample's "-1.0" stays
     * text and callers must parse it before doing arithmetic.
     */
    private String exam_score;
    private String exam_cycle;
    /**
     * The result can be a placeholder such as the sample's "--", so code must not treat it as
     * numeric.
     */
    private String exam_result;

    public String getExamProject() {
        return exam_project;
    }

    public void setExamProject(String exam_project) {
        this.exam_project = exam_project;
    }

    public String getExamScore() {
        return exam_score;
    }

    public void setExamScore(String exam_score) {
        this.exam_score = exam_score;
    }

    public String getExamCycle() {
        return exam_cycle;
    }

    public void setExamCycle(String exam_cycle) {
        this.exam_cycle = exam_cycle;
    }

    public String getExamResult() {
        return exam_result;
    }

    public void setExamResult(String exam_result) {
        this.exam_result = exam_result;
    }
}
