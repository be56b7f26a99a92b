package com.welrara.teacheronething.utils;

/**
 * 课程类型文字与输入判断
 */
public class StringUtils {

    private static String typeName(String typeCoding) {
        if (typeCoding == null) return "";
        switch (typeCoding) {
            case "30": return "救护员";
            case "11": return "一级救护师";
            case "12": return "二级救护师";
            case "13": return "三级救护师";
            case "60": return "普及";
            case "32": return "CPR+AED";
            default: return "";
        }
    }

    /**
     * 列表显示的类型，复训课程加“（复训）”
     */
    public static String courseTypeStr(String typeCoding, int resumeTraining) {
        return typeName(typeCoding) + (resumeTraining == 1 ? "（复训）" : "");
    }

    /**
     * 完整类型文字，救护员课程为“救护员（初级）”，后续页面据此区分初级课程
     */
    public static String courseAllTypeStr(String typeCoding, int resumeTraining) {
        return ("30".equals(typeCoding) ? "救护员（初级）" : typeName(typeCoding)) + (resumeTraining == 1 ? "（复训）" : "");
    }

    /**
     * 首字符是否为数字（身份证号查询 / 姓名查询）
     */
    public static boolean checkFirstIsNum(String str) {
        return str != null && str.length() > 0 && str.charAt(0) >= '0' && str.charAt(0) <= '9';
    }

    /**
     * 去掉小数末尾多余的0和小数点，如 12.50 -> 12.5，3.0 -> 3
     */
    public static String subZeroAndDot(String s) {
        if (s != null && s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }
}
