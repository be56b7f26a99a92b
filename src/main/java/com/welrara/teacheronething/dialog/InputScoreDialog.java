/*
 * Asks the user for a score no greater than a maximum, prefilled with a current value from
 * Builder.setData. create() fills the title, hint and text, attaches a watcher that keeps at most
 * one decimal digit, and wires submit and cancel. Submit checks the text before handing it to
 * OnSelectListener as a string. show() sizes the window from the display and wraps dialog.show()
 * in the NavigationBarUtil calls.
 */
package com.welrara.teacheronething.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;

/**
 * 输入分值
 */
public class InputScoreDialog extends Dialog {
    public InputScoreDialog(Context context) {
        super(context);
    }

    public InputScoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnSelectListener {
        void onOnSelect(InputScoreDialog dialog, String number);
    }

    public static class Builder {
        private final Context mContext;
        private OnSelectListener mSelectClickListener;
        private String mTitle, curNum;
        private int maxNum;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * curNum is the text placed in the input box, and number is the maximum allowed score.
         * Call this before create().
         */
        public Builder setData(String title, String curNum, int number) {
            mTitle = title;
            this.curNum = curNum;
            maxNum = number;
            return this;
        }

        public Builder setSelect(OnSelectListener selectClickListener) {
            mSelectClickListener = selectClickListener;
            return this;
        }

        public InputScoreDialog create() {
            View contentView;
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_score, null);

            final InputScoreDialog dialog = new InputScoreDialog(mContext, R.style.CommonAlertDialog);

            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView titleText = contentView.findViewById(R.id.title);
            //输入框
            EditText numberEdit = contentView.findViewById(R.id.et_number);
            //取消
            TextView cancelText = contentView.findViewById(R.id.tv_cancel);
            //确定
            TextView submitText = contentView.findViewById(R.id.tv_rename);
            titleText.setText(mTitle);
            numberEdit.setHint("请输入不超过" + maxNum + "分");
            // The prefilled text is set before the watcher is attached, so it is not trimmed to
            // one decimal.
            numberEdit.setText(curNum);
            numberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 小数点后只保留一位
                    if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 1) {
                        // Cuts the text after the first digit past the point, so "7.25" becomes
                        // "7.2". The watcher then runs again on the shorter text and makes no
                        // change.
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                        numberEdit.setText(s);
                        numberEdit.setSelection(s.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            if (null != mSelectClickListener) {
                submitText.setOnClickListener(v -> {
                    // Rejects empty text, text starting with a point such as ".5", and values
                    // above maxNum. Because || short-circuits, parseDouble runs only after the
                    // first two checks pass. With maxNum 10, "9.5" and "10" pass, and "10.5"
                    // fails.
                    if (numberEdit.getText().length() == 0 || numberEdit.getText().toString().startsWith(".")
                            || Double.parseDouble(numberEdit.getText().toString()) > maxNum) {
                        ToastUtils.showShortToast("请输入正确分值");
                        return;
                    }
                    // Passes the text as typed rather than the parsed double. The button stays
                    // enabled, so each valid tap calls the listener again, and closing the dialog
                    // is left to the listener.
                    mSelectClickListener.onOnSelect(dialog, numberEdit.getText().toString());
                });
            }
            cancelText.setOnClickListener(v -> {
                dialog.dismiss();
            });
            return dialog;
        }

        public InputScoreDialog show() {
            final InputScoreDialog dialog = create();
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                //获取屏幕
                Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
                //重点:想要控制Dialog的大小
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                // Width is 91% of the display width. Height is 194 scaled by SPU.getScreenRate,
                // and mContext must be an Activity for the cast above.
                lp.width = (int) (d.getWidth() * 0.91); //宽高可设置具体大小
                lp.height = (int) (194 * SPU.getScreenRate(mContext));
                window.setAttributes(lp);
            }
            ////前置设置dialog不可获取焦点
            NavigationBarUtil.focusNotAle(dialog.getWindow());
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
