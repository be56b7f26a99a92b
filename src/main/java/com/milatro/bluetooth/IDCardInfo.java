/*
 * Holds one card's raw blocks and its parsed text fields. The raw text block goes to
 * Utility.PersonInfoUtoG, which writes the package-private string fields directly, and the getters
 * then read them back.
 */
package com.milatro.bluetooth;

/**
 * 身份证信息
 */
public class IDCardInfo {
    /**
     * getHeader returns this same array, not a copy.
     */
    private byte[] header;//文字信息 256字节
    private byte[] wltdata;//照片 1024字节
    private byte[] fpData;//指纹 1024字节
    /**
     * Package-private so that Utility, in the same package, can set them. Each stays null until
     * PersonInfoUtoG runs.
     */
    String peopleName, sex, people, strNationCode, birthDay, addr, IDCard, department, startDate, endDate, certType;

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getHeader() {
        return header;
    }

    public void setwltdata(byte[] wltdata) {
        this.wltdata = wltdata;
    }

    public byte[] getwltdata() {
        return wltdata;
    }

    public void setFpData(byte[] fpData) {
        this.fpData = fpData;
    }

    public String getPeopleName() {
        return peopleName;
    }

    //男、女
    public String getSex() {
        return sex;
    }

    //民族名称
    public String getPeople() {
        return people;
    }

    //民族代码
    public String getstrNationCode() {
        return strNationCode;
    }

    //yyyyMMdd
    public String getBirthDay() {
        return birthDay;
    }

    public String getAddr() {
        return addr;
    }

    public String getIDCard() {
        return IDCard;
    }

    //签发机关
    public String getDepartment() {
        return department;
    }

    //yyyy.MM.dd
    public String getStartDate() {
        return startDate;
    }

    //yyyy.MM.dd 或 长期
    public String getEndDate() {
        return endDate;
    }

    //证件类型：居民身份证为空，外国人永久居留证为 I
    public String getcertType() {
        return certType;
    }
}
