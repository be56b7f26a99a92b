/*
 * Shows a centred dialog for renaming a scanned Bluetooth device and hands the new name to a
 * caller-supplied listener. The Builder collects the known device groups and the device being
 * renamed, then create() inflates the layout. It splits a known name prefix into a fixed label and
 * puts the rest into an editable field. Rename rejects a name already present in the matching
 * group; otherwise it passes prefix plus trimmed text to the listener, which also receives the
 * dialog. show() calls create(), sizes the window relative to the screen and brackets show() with
 * NavigationBarUtil calls.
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
import android.widget.EditText;
import android.widget.TextView;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;

import java.util.List;

/**
 * Description: 重命名蓝牙
 */
public class RenameBleDialog extends Dialog {

    public RenameBleDialog(Context context) {
        super(context);
    }

    public RenameBleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        private final Context mContext;
        private OnSelectListener mSelectClickListener;
        /**
         * Groups of configured devices, indexed by position: the duplicate check reads index 0 for
         * "NBee-" names, 1 for "NB10-" names and 2 for "NB-" names, so the list needs at least as
         * many entries as the prefix in use requires.
         */
        private List<ConfiguredBleBean> bleDataList;
        /**
         * Device being renamed; create() calls getBleName() on it without a null check, so setData
         * must run before create() or show().
         */
        private ConfiguredBleBean.BleBean scanResult;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setData(List<ConfiguredBleBean> bleDataList, ConfiguredBleBean.BleBean scanResult) {
            this.bleDataList = bleDataList;
            this.scanResult = scanResult;
            return  this;
        }

        /**
         * The rename button only gets a click handler if this listener is set before create()
         * runs, so call setSelect before show().
         */
        public Builder setSelect(OnSelectListener listener) {
            this.mSelectClickListener = listener;
            return this;
        }

        public RenameBleDialog create() {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename_ble, null);

            final RenameBleDialog dialog = new RenameBleDialog(mContext, R.style.CommonAlertDialog);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            EditText etName =  contentView.findViewById(R.id.et_name);
            TextView tvName =  contentView.findViewById(R.id.tv_name);
            TextView tvCancel =  contentView.findViewById(R.id.tv_cancel);
            TextView tvRename =  contentView.findViewById(R.id.tv_rename);

            // Five-character prefixes are split off into the read-only label and the remainder
            // goes into the editor, e.g. "NB10-Room3" becomes label "NB10-" and text "Room3".
            if(scanResult.getBleName().startsWith("NBee-") || scanResult.getBleName().startsWith("NB10-") || scanResult.getBleName().startsWith("NB11-")|| scanResult.getBleName().startsWith("NB12-")){
                tvName.setText(scanResult.getBleName().substring(0,5));
                tvName.setVisibility(View.VISIBLE);
                etName.setText(scanResult.getBleName().substring(5));
            }else if(scanResult.getBleName().startsWith("NB-")){
                tvName.setText(scanResult.getBleName().substring(0,3));
                tvName.setVisibility(View.VISIBLE);
                etName.setText(scanResult.getBleName().substring(3));
            }else {
                etName.setText(scanResult.getBleName());
            }


            if (mSelectClickListener != null) {
                tvRename.setOnClickListener(v -> {
                    // The candidate name is label text plus trimmed editor text, compared with
                    // equals against every device name in the group chosen by the label's prefix;
                    // the first match stops the scan.
                    boolean isExist = false;
                    if(tvName.getText().toString().startsWith("NBee-")){
                       if(!bleDataList.get(0).getList().isEmpty()){
                           for (int i = 0; i < bleDataList.get(0).getList().size(); i++) {
                               if(bleDataList.get(0).getList().get(i).getBleName().equals(tvName.getText().toString()+etName.getText().toString().trim())) {
                                   isExist = true;
                                   break;
                               }
                           }

                       }
                    }

                    if(tvName.getText().toString().startsWith("NB10-")){
                        if(!bleDataList.get(1).getList().isEmpty()){
                            for (int i = 0; i < bleDataList.get(1).getList().size(); i++) {
                                if(bleDataList.get(1).getList().get(i).getBleName().equals(tvName.getText().toString()+etName.getText().toString().trim())) {
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                    }

                    if(tvName.getText().toString().startsWith("NB-")){
                        if(!bleDataList.get(2).getList().isEmpty()){
                            for (int i = 0; i < bleDataList.get(2).getList().size(); i++) {
                                if(bleDataList.get(2).getList().get(i).getBleName().equals(tvName.getText().toString()+etName.getText().toString().trim())) {
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                    }
                    // A duplicate keeps the dialog open and only shows a toast; the listener is
                    // not called.
                    if(isExist){
                        ToastUtils.showShortCenterToast("这个设备名已存在");
                        return;
                    }
                        // The dialog is not dismissed here; the listener gets the dialog so it can
                        // close it after applying the name.
                        mSelectClickListener.onOnSelect(dialog, tvName.getText().toString() + etName.getText().toString().trim());
                });
            }

            tvCancel.setOnClickListener(v -> dialog.dismiss());

            return dialog;
        }


        public RenameBleDialog show() {
            RenameBleDialog dialog = create();
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            if (window != null) {
                // The context is cast to Activity to read the display size, so the Builder must be
                // created with an Activity.
                Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                // Width is 91% of the display width, truncated: a 1080-pixel display gives 982;
                // height is 194 scaled by the app's screen rate.
                lp.width = (int) (d.getWidth() * 0.91);
                lp.height = (int) (194 * SPU.getScreenRate(mContext));
                window.setAttributes(lp);
            }

            // These calls bracket dialog.show(): the first runs before the window is shown, the
            // other two only after it exists on screen.
            NavigationBarUtil.focusNotAle(dialog.getWindow());
            dialog.show();
            NavigationBarUtil.hideNavigationBar(dialog.getWindow());
            NavigationBarUtil.clearFocusNotAle(dialog.getWindow());

            return dialog;
        }
    }

    public interface OnSelectListener {
        void onOnSelect(RenameBleDialog dialog, String newName);
    }
}
