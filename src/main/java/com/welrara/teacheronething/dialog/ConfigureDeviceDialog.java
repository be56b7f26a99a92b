/*
 * Builds and shows a fixed-size device-configuration dialog with a single action button. Builder
 * stores an OnJumpListener. create() inflates the layout into a new dialog and wires the button to
 * that listener. show() calls create(), sizes and centers the window, then shows the dialog
 * between the NavigationBarUtil calls, so every show() call builds a fresh dialog.
 */
package com.welrara.teacheronething.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.SPU;

/**
 * 配置设备
 */
public class ConfigureDeviceDialog extends Dialog {
    public ConfigureDeviceDialog(Context context) {
        super(context);
    }

    public ConfigureDeviceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnJumpListener {
        void onJump(ConfigureDeviceDialog dialog);
    }

    public static class Builder {
        private final Context mContext;
        private OnJumpListener mJumpClickListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Store the listener before create() or show(), because create() reads it when the click
         * handler runs.
         */
        public Builder setJump(OnJumpListener jumpClickListener) {
            mJumpClickListener = jumpClickListener;
            return this;
        }

        public ConfigureDeviceDialog create() {
            View contentView;
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_configure_device, null);

            final ConfigureDeviceDialog dialog = new ConfigureDeviceDialog(mContext, R.style.CommonAlertDialog);

            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //确定
            TextView submitText = contentView.findViewById(R.id.tv_equip);
            // The handler does not dismiss the dialog. It passes the dialog to the listener, which
            // decides whether to close it, and with no listener set a tap does nothing.
            submitText.setOnClickListener(v -> {
                if (null != mJumpClickListener) {
                    mJumpClickListener.onJump(dialog);
                }
            });
            return dialog;
        }

        public ConfigureDeviceDialog show() {
            final ConfigureDeviceDialog dialog = create();
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window!=null){
                //重点:想要控制Dialog的大小
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                // Size is a base of 300 by 200 multiplied by SPU.getScreenRate and truncated by
                // the int cast. With a rate of 1.5 this gives 450 by 300.
                lp.width =(int)(300 * SPU.getScreenRate(mContext)); //宽高可设置具体大小
                lp.height =(int)(200 * SPU.getScreenRate(mContext));
                window.setAttributes(lp);
            }
            ////前置设置dialog不可获取焦点
            NavigationBarUtil.focusNotAle(dialog.getWindow());
            // show() sits between focusNotAle and the later hideNavigationBar and clearFocusNotAle
            // calls. Reordering these calls changes whether those window settings apply before or
            // after the dialog appears.
            dialog.show();//显示窗口
            //再清除dialog的可聚焦属性。
            //显示dialog时，使dialog和底层activity处于同一个界面，全屏模式
            NavigationBarUtil.hideNavigationBar(dialog.getWindow());
            //后置清除可获取焦点属性
            NavigationBarUtil.clearFocusNotAle(dialog.getWindow());
            return dialog;
        }
    }
}
