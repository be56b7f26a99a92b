package com.milatro.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Map;

/**
 * 搜索设备结果回调
 */
public interface HsInterface {

    /**
     * @param map "bind" 已配对设备，"notBind" 未配对设备
     */
    void result2Devices(Map<String, List<BluetoothDevice>> map);
}
