/*
 * Shows a signature pad in a dialog with clear, cancel and confirm buttons. Confirm passes the
 * pad's image to the listener set through setMyDialogOnClick and then closes the dialog. onStart
 * sizes the window from the screen width and the stored screen rate, and places NavigationBarUtil
 * calls around the step that shows the dialog.
 */
package com.welrara.teacheronething.dialog;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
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
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.widget.SignView;

/**
 * 老师签名弹窗：在签名板上手写，确定后把签名图片交给 MyDialogOnClick。每次显示都是空白签名板
 */
public class SignDialog extends DialogFragment {

    /**
     * Optional; when it is unset, confirming still closes the dialog, but the image goes nowhere.
     */
    private MyDialogOnClick myDialogOnClick;

    public interface MyDialogOnClick {
        void onSign(Bitmap bitmap);
    }

    public void setMyDialogOnClick(MyDialogOnClick myDialogOnClick) {
        this.myDialogOnClick = myDialogOnClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, themed by CommonAlertDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonAlertDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_sign, container, false);
        SignView signView = contentView.findViewById(R.id.sign_view);
        TextView tvClear = contentView.findViewById(R.id.tv_clear);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvSure = contentView.findViewById(R.id.tv_sure);

        // Clearing empties the pad, so confirm is refused until the user draws again.
        tvClear.setOnClickListener(v -> signView.clearPath());
        tvCancel.setOnClickListener(v -> dismiss());
        // 未签名不能确定；确定后回传一张新图片并关闭
        tvSure.setOnClickListener(v -> {
            if (!signView.hasPath()) {
                ToastUtils.showShortToast("请先添加老师签名");
                return;
            }
            if (myDialogOnClick != null) {
                // getImage is called only on confirm, after the path check passes.
                myDialogOnClick.onSign(signView.getImage());
            }
            dismiss();
        });
        return contentView;
    }

    /**
     * 宽为屏幕的 80%，高 360 按屏幕比例缩放；显示前后的导航栏处理同其它弹窗
     */
    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        if (window != null) {
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Transparent, so only the layout's own background shows around the pad.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            // A screen 1080 px wide gives an 864 px wide dialog.
            lp.width = (int) (d.getWidth() * 0.8);
            // With a rate of 1.5 the height is 540 px.
            lp.height = (int) (360 * SPU.getScreenRate(getActivity()));
            window.setAttributes(lp);
        }
        // A tap outside the dialog closes it, just as cancel does.
        getDialog().setCanceledOnTouchOutside(true);
        // focusNotAle runs before super.onStart shows the dialog; hideNavigationBar and
        // clearFocusNotAle run afterwards, once the window is up.
        NavigationBarUtil.focusNotAle(getDialog().getWindow());
        super.onStart();
        NavigationBarUtil.hideNavigationBar(getDialog().getWindow());
        NavigationBarUtil.clearFocusNotAle(getDialog().getWindow());
    }
}
