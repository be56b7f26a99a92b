package com.welrara.teacheronething.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrara.teacheronething.bean.ConfiguredBleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 存取：登录信息、签名、已配置蓝牙列表，以及屏幕适配参数
 */
public class SPU {
    private static final String NAME = "teacher_config";
    private static final String TOKEN = "token";
    private static final String LOGOUT = "logout";
    private static final String RESET_PASSWORD = "resetPassword";
    private static final String GROUP_ID = "groupId";
    private static final String SIGN_NAME = "signName";
    private static final String BLE_LIST = "bleList";
    /**
     * 蓝牙分组，下标即槽位：0 心肺复苏(NBee-)，1 海姆立克(NB10-)，2 创伤救护(NB-)，3 其他
     */
    private static final String[] BLE_TYPES = {"心肺复苏", "海姆立克", "创伤救护", "其他"};

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return sp(context).getString(TOKEN, "");
    }

    public static void putToken(Context context, String token) {
        sp(context).edit().putString(TOKEN, token).apply();
    }

    public static void putLogout(Context context, boolean logout) {
        sp(context).edit().putBoolean(LOGOUT, logout).apply();
    }

    public static boolean isResetPassword(Context context) {
        return sp(context).getBoolean(RESET_PASSWORD, false);
    }

    public static void putResetPassword(Context context, boolean reset) {
        sp(context).edit().putBoolean(RESET_PASSWORD, reset).apply();
    }

    public static int getGroupId(Context context) {
        return sp(context).getInt(GROUP_ID, 0);
    }

    public static void putGroupId(Context context, int groupId) {
        sp(context).edit().putInt(GROUP_ID, groupId).apply();
    }

    public static String getSignName(Context context) {
        return sp(context).getString(SIGN_NAME, "");
    }

    public static void setSignName(Context context, String url) {
        sp(context).edit().putString(SIGN_NAME, url).apply();
    }

    /**
     * 固定四个分组（见 BLE_TYPES），未配置的分组列表为空
     */
    public static List<ConfiguredBleBean> getBleList(Context context) {
        List<ConfiguredBleBean> list = new Gson().fromJson(sp(context).getString(BLE_LIST, "[]"),
                new TypeToken<ArrayList<ConfiguredBleBean>>() {}.getType());
        for (int i = list.size(); i < BLE_TYPES.length; i++) {
            list.add(new ConfiguredBleBean(BLE_TYPES[i], new ArrayList<>()));
        }
        return list;
    }

    public static void setBleList(Context context, List<ConfiguredBleBean> list) {
        sp(context).edit().putString(BLE_LIST, new Gson().toJson(list)).apply();
    }

    /**
     * 只含有设备的分组，每次都是新对象，与 getBleList 的结果互不影响
     */
    public static List<ConfiguredBleBean> getBleDataList(Context context) {
        List<ConfiguredBleBean> list = new ArrayList<>();
        for (ConfiguredBleBean bean : getBleList(context)) {
            if (!bean.getList().isEmpty()) list.add(bean);
        }
        return list;
    }

    /**
     * 屏幕适配比例：设计尺寸(dp)换算为像素的倍数
     */
    public static float getScreenRate(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
