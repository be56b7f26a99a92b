package com.welrara.teacheronething;

public class Config {
    /**
     * Base URL for every request; the paths appended to it start with a slash. The system
     * property teacher.domain points it at another server (the stand-in server in runs and tests).
     */
    public static final String domain = System.getProperty("teacher.domain", "https://api.example");
    /**
     * Shared by all clients as fixed UUIDs, so these must match the peer device.
     */
    public static String MainServiceUUID = "0000fff0-0000-1000-8000-00805f9b34fb";              //服务通讯标识
    public static String ReadUUID = "0000fff1-0000-1000-8000-00805f9b34fb";                       //客户端接收标识
    public static String WriteUUID = "0000fff2-0000-1000-8000-00805f9b34fb";                       //客户端写入标识

}
