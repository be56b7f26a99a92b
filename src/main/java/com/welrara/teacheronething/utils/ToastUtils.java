/*
 * Builds and shows toasts that use a custom inflated layout, either centered or placed above the
 * bottom edge by one sixth of the screen height. The four show methods drop null messages and pass
 * the length and placement to custom. custom keeps the latest toast in static state, so a new
 * toast cancels the one still showing unless allowQueue is true.
 */
package com.welrara.teacheronething.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welrara.teacheronething.MyApplication;
import com.welrara.teacheronething.R;

public class ToastUtils {

    private static boolean allowQueue;// 保证短时间内多次弹出，也能显示最新的内容
    private static Toast lastToast;// 将上次的toast引用保存起来，下次显示时执行toast.cancel();
    public static void showShortToast(String msg) {
        // 如果msg为空，不显示该Toast
        if (msg==null) {
            return;
        }
        Toast toast = custom(msg, Toast.LENGTH_SHORT, false);
        toast.show();
    }
    public static void showShortCenterToast(String msg) {
        // 如果msg为空，不显示该Toast
        if (msg==null) {
            return;
        }
        Toast toast = custom(msg, Toast.LENGTH_SHORT, true);
        toast.show();
    }

    public static void showLongToast(String msg) {
        // 如果msg为空，不显示该Toast
        if (msg==null) {
            return;
        }
        Toast toast = custom(msg, Toast.LENGTH_LONG, false);
        toast.show();
    }
    public static void showLongCenterToast(String msg) {
        // 如果msg为空，不显示该Toast
        if (msg==null) {
            return;
        }
        Toast toast = custom(msg, Toast.LENGTH_LONG, true);
        toast.show();
    }

    /**
     * Builds the toast but does not show it, so callers must call show themselves.
     */
    public static Toast custom(CharSequence msg, int duration, boolean isCenter) {
        // The empty text never appears because the toast's view is replaced by the custom layout
        // in setView.
        Toast toast = Toast.makeText(MyApplication.mAppContext, "", duration);
        View view = LayoutInflater.from(MyApplication.mAppContext).inflate(R.layout.toast_custom_layout,null);
        TextView tv_toast = view.findViewById(R.id.tv_custom_toast);
        tv_toast.setText(msg);
        if (isCenter){
            toast.setGravity(Gravity.CENTER, 0, 0);
        }else {
            // The offset is measured up from the bottom edge. For example, a 1920-pixel-high
            // screen gives 1920 / 6 = 320 pixels.
            toast.setGravity(Gravity.BOTTOM, 0, getHeight() / 6);//屏幕底部
        }

        toast.setView(view);
        // allowQueue defaults to false as a static boolean, so each new toast cancels the previous
        // one and rapid calls show only the latest message.
        if (!allowQueue) {
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = toast;
        }
        return toast;
    }
    //获取屏幕高度
    public static int getHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }
}
