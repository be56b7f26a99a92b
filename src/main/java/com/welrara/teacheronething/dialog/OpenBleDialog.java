/*
 * Shows a bottom-anchored prompt with a message, a cancel button and an action button, and reports
 * the action tap through OnOpenListener. The Builder stores the message, button text and listener
 * via setOpen or setData. create inflates the layout and binds them, and show sizes and displays
 * the window.
 */
package com.welrara.teacheronething.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.SPU;

public class OpenBleDialog extends Dialog {

    public OpenBleDialog(Context context) {
        super(context);
    }

    public OpenBleDialog(Context context, int defaultStyle) {
        super(context, defaultStyle);
    }

    public interface OnOpenListener {
        void onOpen(OpenBleDialog dialog);
    }

    public static class Builder {

        private String mContent;
        private final Context mContext;
        private String mText = "开启";
        private OnOpenListener mOpenClickListener;

        public Builder(@NonNull Context context) {
            this.mContext = context;
        }

        /**
         * Resets the button text to the default label, so custom text from an earlier setData on
         * the same builder is lost.
         */
        public Builder setOpen(String content, OnOpenListener selectClickListener) {
            mContent = content;
            mText = "开启";
            this.mOpenClickListener = selectClickListener;
            return this;
        }

        public Builder setData(String content,String text,OnOpenListener selectClickListener){
            mContent = content;
            mText = text;
            this.mOpenClickListener = selectClickListener;
            return this;
        }

        @NonNull
        public OpenBleDialog create() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.dialog_open_ble, null);
            final OpenBleDialog dialog = new OpenBleDialog(mContext, R.style.CommonAlertDialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            TextView tvContent = layout.findViewById(R.id.tv_content);
            TextView tvCancel = layout.findViewById(R.id.tv_cancel);
            TextView tvOpen = layout.findViewById(R.id.tv_open);
            tvOpen.setText(mText);
            tvContent.setText(mContent);
            tvCancel.setOnClickListener(v -> dialog.dismiss());
            // The action button does not dismiss the dialog; the listener receives it and must
            // close it. With no listener the tap is ignored.
            tvOpen.setOnClickListener(v -> {
                if (mOpenClickListener != null) {
                    mOpenClickListener.onOpen(dialog);
                }
            });

            return dialog;
        }

        /**
         * Unlike the password dialog, a tap outside or Back closes this one. mContext must be an
         * Activity for the display cast. Width is 91% of the display width, so 1080 pixels gives
         * 982 after truncation, and height is 234 times SPU.getScreenRate.
         */
        @NonNull
        public OpenBleDialog show() {
            final OpenBleDialog dialog = create();
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.BOTTOM);
                p.width = (int) (d.getWidth() * 0.91);
                p.height = (int) (234 * SPU.getScreenRate(mContext));
                window.setAttributes(p);
            }
            NavigationBarUtil.focusNotAle(dialog.getWindow());
            dialog.show();
            NavigationBarUtil.hideNavigationBar(dialog.getWindow());
            NavigationBarUtil.clearFocusNotAle(dialog.getWindow());


            return dialog;
        }

    }

}
