/*
 * Carries one trial-class row with an item, a standard, a score and a result, all as plain strings
 * behind getters and setters that do no checks.
 */
package com.welrara.teacheronething.bean;

public class TrialClassBean {
    /**
     *  exam_type: 项目,
     *  exam_standard: 标准,
     *  exam_score: 得分,
     *  exam_result: 结果(适合或不适合)
     */

    /**
     *  exam_type: 项目,
     */
    private String exam_type;
    /**
     *  exam_standard: 标准,
     */
    private String exam_standard;
    /**
     *  exam_score: 得分,
     */
    private String exam_score;
    /**
     *  exam_result: 结果(适合或不适合)
     */
    private String exam_result;

    /**
     * The accessors use camelCase names while the fields keep the snake_case keys. Each setter
     * stores its argument unchanged, including null.
     */
    public String getExamType() {
        return exam_type;
    }

    public void setExamType(String examType) {
        this.exam_type = examType;
    }

    public String getExamStandard() {
        return exam_standard;
    }

    public void setExamStandard(String examStandard) {
        this.exam_standard = examStandard;
    }

    /**
     * The score is text, so a value like "85.5" must be parsed before it can be compared.
     */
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
