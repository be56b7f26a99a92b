/*
 * Shows a success or failure image and label chosen by setData, then closes itself after three
 * seconds while counting down whole seconds in the label. create builds the view and starts a
 * CountDownTimer held in the Builder, and show sizes, centres and displays the dialog.
 */
package com.welrara.teacheronething.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.SPU;

public class ReadCardResultDialog extends Dialog {

    public ReadCardResultDialog(Context context) {
        super(context);
    }

    public ReadCardResultDialog(Context context, int defaultStyle) {
        super(context, defaultStyle);
    }

    public static class Builder {

        private final Context mContext;
        private boolean isSuccess;
        private CountDownTimer timer;

        public Builder(@NonNull Context context) {
            this.mContext = context;
        }

        public Builder setData(boolean isSuccess) {
            this.isSuccess = isSuccess;
            return this;
        }

        @NonNull
        public ReadCardResultDialog create() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.dialog_read_card_result,
                    null);
            ReadCardResultDialog dialog = new ReadCardResultDialog(mContext, R.style.CommonAlertDialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            ImageView ivImg = layout.findViewById(R.id.iv_img);
            TextView tvText = layout.findViewById(R.id.tv_text);
            ivImg.setImageResource(isSuccess ? R.mipmap.img_read_card_success : R.mipmap.img_read_card_fail);
            tvText.setText(isSuccess ? "读卡成功" : "读卡失败");

            // The timer starts in create, not show, so the countdown runs from construction, and
            // calling create alone still dismisses the dialog after three seconds. Each create
            // replaces the timer field.
            timer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Seconds come from integer division, so 2400 ms left shows 2s. Ticks with
                    // under 1000 ms left are skipped, so the label never reads 0s.
                    if (millisUntilFinished >= 1000) {
                        tvText.setText((isSuccess ? "读卡成功（" : "读卡失败（") + millisUntilFinished / 1000 + "s后关闭）");
                    }
                }

                @Override
                public void onFinish() {
                    timer.cancel();
                    timer = null;
                    dialog.dismiss();
                }
            };
            timer.start();


            return dialog;
        }

        /**
         * A tap outside cannot close it, but Back can, since onKeyDown is not overridden; the
         * timer keeps running either way. Both sides scale by SPU.getScreenRate, giving 600 by 500
         * at a rate of 2.0.
         */
        @NonNull
        public ReadCardResultDialog show() {
            final ReadCardResultDialog dialog = create();
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams p = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                p.width = (int) (300 * SPU.getScreenRate(mContext));
                p.height = (int) (250 * SPU.getScreenRate(mContext));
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
