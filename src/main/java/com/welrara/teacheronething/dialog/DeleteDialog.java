/*
 * Builds and shows a delete-confirmation dialog that names the item being deleted. Builder keeps
 * the name and an OnDeleteListener. create() fills the prompt, lets cancel dismiss the dialog, and
 * sends confirm to the listener. show() builds the dialog, sizes it from the display width and a
 * scaled height, then shows it between the NavigationBarUtil focus and navigation-bar calls.
 */
package com.welrara.teacheronething.dialog;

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

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.SPU;

/**
 * 删除考试
 */
public class DeleteDialog extends Dialog {
    public DeleteDialog(Context context) {
        super(context);
    }

    public DeleteDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnDeleteListener {
        void onDelete(DeleteDialog dialog, String name);
    }

    public static class Builder {
        private final Context mContext;
        private OnDeleteListener mDeleteClickListener;

        private String mName;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * The name is read when create() runs, so call this first. A null name appears as "null"
         * in the prompt.
         */
        public Builder setDelete(String name,OnDeleteListener deleteClickListener) {
            mName = name;
            mDeleteClickListener = deleteClickListener;
            return this;
        }

        public DeleteDialog create() {
            View contentView;
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null);

            final DeleteDialog deleteDialog = new DeleteDialog(mContext, R.style.CommonAlertDialog);

            deleteDialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView contentText = contentView.findViewById(R.id.tv_content);
            //取消
            TextView cancelText = contentView.findViewById(R.id.tv_cancel);
            //确定
            TextView submitText = contentView.findViewById(R.id.tv_sure);
            contentText.setText(String.format("是否删除%s？",mName));
            // Confirm hands the dialog and name to the listener without dismissing it, so the
            // listener must close it. Cancel only dismisses.
            submitText.setOnClickListener(v -> {
                if (null != mDeleteClickListener) {
                    mDeleteClickListener.onDelete(deleteDialog,mName);
                }
            });
            cancelText.setOnClickListener(v -> {
                deleteDialog.dismiss();
            });
            return deleteDialog;
        }

        public DeleteDialog show() {
            final DeleteDialog deleteDialog = create();
            deleteDialog.setCanceledOnTouchOutside(true);
            Window window = deleteDialog.getWindow();
            // mContext must be an Activity here, or the cast inside this block throws
            // ClassCastException.
            if (window!=null){
                //获取屏幕
                Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay();
                //重点:想要控制Dialog的大小
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                // Width is 80% of the display width, so 1080 px gives 864. Height is 150 scaled by
                // SPU.getScreenRate.
                lp.width =(int)(d.getWidth() * 0.8); //宽高可设置具体大小
                lp.height =(int)(150 * SPU.getScreenRate(mContext));
                window.setAttributes(lp);
            }
            ////前置设置dialog不可获取焦点
            NavigationBarUtil.focusNotAle(deleteDialog.getWindow());
            // Shown between focusNotAle and the calls that follow, as in the other dialogs, so the
            // window flags change around the show.
            deleteDialog.show();//显示窗口
            //再清除dialog的可聚焦属性。
            //显示dialog时，使dialog和底层activity处于同一个界面，全屏模式
            NavigationBarUtil.hideNavigationBar(deleteDialog.getWindow());
            //后置清除可获取焦点属性
            NavigationBarUtil.clearFocusNotAle(deleteDialog.getWindow());
            return deleteDialog;
        }
    }
}
