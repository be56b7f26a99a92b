/*
 * A selectable option that pairs its display text with the value it stands for.
 */
package com.welrara.teacheronething.bean;

/**
 * 显示文字 key、取值 value 和选中状态
 */
public class ValueBean {

    private String key;
    private String value;
    private boolean select;

    public ValueBean(String key, String value, boolean select) {
        this.key = key;
        this.value = value;
        this.select = select;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Only select can change after construction, so lists can tick and untick options in place.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
