/*
 * Pairs a string pxStr with a long time. Both are given to the constructor and can be replaced
 * through setters, with no check or conversion.
 */
package com.welrara.teacheronething.bean;

public class QrCodeBean {
    private String pxStr;
    private long time;

    public QrCodeBean(String pxStr, long time) {
        this.pxStr = pxStr;
        this.time = time;
    }

    public String getPxStr() {
        return pxStr;
    }

    public void setPxStr(String pxStr) {
        this.pxStr = pxStr;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
