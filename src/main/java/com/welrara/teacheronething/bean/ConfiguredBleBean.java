/*
 * Groups device entries under one bleType string. The outer object holds bleType and a list of
 * BleBean, each with rssi, bleName, bleMac and aedMac kept as strings. Both classes implement
 * Serializable, so the List passed in must itself be serializable (ArrayList is) for the group to
 * serialize. toString prints the type and the list, and the list prints each entry through
 * BleBean.toString.
 */
package com.welrara.teacheronething.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description:  配置的蓝牙信息数据类
 */

public class ConfiguredBleBean implements Serializable {
    /**
     * 蓝牙设备类型
     */
    private String bleType ;
    private List<BleBean> list ;

    /**
     * Stores the list reference without copying, so later changes by the caller show up here, and
     * getList returns that same list.
     */
    public ConfiguredBleBean(String bleType, List<BleBean> list) {
        this.bleType = bleType;
        this.list = list;
    }

    @Override
    public String toString() {
        return "ScanBleResultBean{" +
                "bleType='" + bleType + '\'' +
                ", list=" + list +
                '}';
    }

    public String getBleType() {
        return bleType;
    }

    public void setBleType(String bleType) {
        this.bleType = bleType;
    }

    public List<BleBean> getList() {
        return list;
    }

    public void setList(List<BleBean> list) {
        this.list = list;
    }

    public static class BleBean implements Serializable{
        /**
         * rssi is a String, so any numeric comparison needs parsing by the caller.
         */
        private String rssi ;
        private String bleName ;
        private String bleMac ;
        private String aedMac ;

        @Override
        public String toString() {
            return "ScanResult{" +
                    "rssi='" + rssi + '\'' +
                    ", bleName='" + bleName + '\'' +
                    ", bleMac='" + bleMac + '\'' +
                    ", aedMac='" + aedMac + '\'' +
                    '}';
        }

        public BleBean(String rssi, String bleName, String bleMac, String aedMac) {
            this.rssi = rssi;
            this.bleName = bleName;
            this.bleMac = bleMac;
            this.aedMac = aedMac;
        }

        public String getAedMac() {
            return aedMac;
        }

        public void setAedMac(String aedMac) {
            this.aedMac = aedMac;
        }

        public String getRssi() {
            return rssi;
        }

        public void setRssi(String rssi) {
            this.rssi = rssi;
        }

        public String getBleName() {
            return bleName;
        }

        public void setBleName(String bleName) {
            this.bleName = bleName;
        }

        public String getBleMac() {
            return bleMac;
        }

        public void setBleMac(String bleMac) {
            this.bleMac = bleMac;
        }
    }


}
