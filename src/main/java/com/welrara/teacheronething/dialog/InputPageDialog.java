/*
 * Asks the user for a page number between 1 and a maximum set through Builder.setData. create()
 * fills the title and hint, attaches a watcher that keeps at most one digit after a decimal point,
 * and wires the buttons. Submit checks the input before passing the page to OnSelectListener, and
 * cancel dismisses. show() sizes the window from the display and wraps dialog.show() in the
 * NavigationBarUtil calls.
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
 * 输入页数
 */
public class InputPageDialog extends Dialog {
    public InputPageDialog(Context context) {
        super(context);
    }

    public InputPageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnSelectListener {
        void onOnSelect(InputPageDialog dialog, int number);
    }

    public static class Builder {
        private final Context mContext;
        private OnSelectListener mSelectClickListener;
        private String mTitle;
        private int maxNum;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * number becomes the upper bound for a valid page and is shown in the hint. Call this
         * before create().
         */
        public Builder setData(String title, int number) {
            mTitle = title;
            maxNum = number;
            return this;
        }

        public Builder setSelect(OnSelectListener selectClickListener) {
            mSelectClickListener = selectClickListener;
            return this;
        }

        public InputPageDialog create() {
            View contentView;
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_page, null);

            final InputPageDialog dialog = new InputPageDialog(mContext, R.style.CommonAlertDialog);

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
            numberEdit.setHint("请输入不超过" + maxNum + "页");

            numberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 小数点后只保留一位
                    if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 1) {
                        // Keeps the point and one digit after it. For "12.345" the point is at
                        // index 2 with three digits after it, so the text becomes "12.3". setText
                        // fires this watcher again, but the new text has only one digit after the
                        // point and is left alone. setSelection then moves the cursor to the end.
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                        numberEdit.setText(s);
                        numberEdit.setSelection(s.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // With no listener set, the submit button gets no click handler at all.
            if (null != mSelectClickListener) {
                submitText.setOnClickListener(v -> {
                    if (numberEdit.getText().length() == 0) {
                        ToastUtils.showShortToast("请输入正确页数");
                        return;
                    }
                    int page = Integer.parseInt(numberEdit.getText().toString());
                    // The accepted range is 1 to maxNum. With maxNum 20, "20" passes, while "0"
                    // and "21" show the toast.
                    if (page == 0 || page > maxNum) {
                        ToastUtils.showShortToast("请输入正确页数");
                        return;
                    }
                    // Disabling submit before the callback stops a second tap from reporting the
                    // page again. The button stays disabled for the life of this dialog.
                    submitText.setEnabled(false);
                    mSelectClickListener.onOnSelect(dialog, page);
                });
            }
            cancelText.setOnClickListener(v -> {

                dialog.dismiss();
            });
            return dialog;
        }

        public InputPageDialog show() {
            final InputPageDialog dialog = create();
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                //获取屏幕
                Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
                //重点:想要控制Dialog的大小
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                // Width is 91% of the display width, so 1080 px gives 982. Height is 194 scaled by
                // SPU.getScreenRate.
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
