/*
 * Keeps one ProgressDialog in a static field so any caller can show, retitle or hide the same
 * progress indicator. getInstance creates it lazily with double-checked locking on the class, and
 * the first context passed stays bound until destroy clears the field.
 */
package com.welrara.teacheronething.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.welrara.teacheronething.utils.NavigationBarUtil;

public class OpenBleProgreessDialog {

    public static ProgressDialog dialog;

    public static ProgressDialog getInstance(Context context){
        if (dialog == null){
            synchronized (OpenBleProgreessDialog.class){
                if (dialog == null){
                    dialog = new ProgressDialog(context);
                    dialog.setCancelable(true);
                }
            }
        }
        return dialog;
    }

    public static void dismiss(){
        try {
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Retitles on every call but shows only when not already showing. Exceptions are printed and
     * swallowed.
     */
    public static void show(Context context,String title){
        try {
            getInstance(context).setTitle(title);
            if (!dialog.isShowing()){
                NavigationBarUtil.focusNotAle(dialog.getWindow());
                dialog.show();
                NavigationBarUtil.hideNavigationBar(dialog.getWindow());
                NavigationBarUtil.clearFocusNotAle(dialog.getWindow());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only drops the reference without dismissing. The next getInstance builds a new dialog bound
     * to the context it is given.
     */
    public static void destroy(){
        try {
            if (dialog != null){
                dialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
