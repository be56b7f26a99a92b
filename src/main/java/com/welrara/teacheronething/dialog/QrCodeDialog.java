/*
 * Displays a bitmap in a centred dialog sized by an integer scale factor. The Builder holds the
 * bitmap and scale, create builds the view and sizes the image, and show stores the new dialog in
 * a static field that showDialog and isShowing read later. setBitmap must come before show for the
 * sizes to use the scale. The static field is shared by every Builder, so it refers to whichever
 * dialog was shown last.
 */
package com.welrara.teacheronething.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.NavigationBarUtil;

public class QrCodeDialog extends Dialog {

    private static QrCodeDialog mDialog;

    public QrCodeDialog(Context context) {
        super(context);
    }

    public QrCodeDialog(Context context, int defaultStyle) {
        super(context, defaultStyle);
    }

    public static class Builder {

        private final Context mContext;
        private Bitmap mBitmap;
        private Window mWindow;
        private ImageView ivQrMac;
        /**
         * Stays 0 when setBitmap is never called, which gives a zero-sized image and window.
         */
        private int scale;


        public Builder(@NonNull Context context) {
            this.mContext = context;
        }

        /**
         * scale multiplies every size below. If the image view already
         * exists, the new bitmap is applied immediately.
         */
        public Builder setBitmap(Bitmap bitmap, int scale) {
            mBitmap = bitmap;
            this.scale = scale;
            if (ivQrMac != null) {
                ivQrMac.setImageBitmap(bitmap);
            }
            return this;
        }

        /**
         * Re-shows the last dialog from show() without rebuilding it, and does nothing before any
         * show() call. It uses this builder's mWindow, which only show() sets.
         */
        public Builder showDialog() {
            if (mDialog != null) {
                NavigationBarUtil.focusNotAle(mWindow);
                mDialog.show();
                NavigationBarUtil.hideNavigationBar(mWindow);
                NavigationBarUtil.clearFocusNotAle(mWindow);
            }
            return this;
        }

        /**
         * Recycles the bitmap but keeps the reference in mBitmap and leaves it set on the image
         * view.
         */
        public Builder recycle() {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            return this;
        }

        public boolean isShowing() {
            if (mDialog != null) {
                return mDialog.isShowing();
            }
            return false;
        }

        @NonNull
        public QrCodeDialog create() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.dialog_qr_code, null);
            final QrCodeDialog dialog = new QrCodeDialog(mContext, R.style.CommonAlertDialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // Kept so a later setBitmap can swap the image on the live view.
            ivQrMac = layout.findViewById(R.id.iv_qr_mac);
            ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) ivQrMac.getLayoutParams();
            // Sizes grow linearly with scale. A value of 2 gives a 720×720 image with a
            // bottom margin of 100.
            layoutParams.width = 360 * scale;
            layoutParams.height = 360 * scale;
            layoutParams.bottomMargin = 50 * scale;
            ivQrMac.setLayoutParams(layoutParams);
            ivQrMac.setImageBitmap(mBitmap);
            return dialog;
        }

        /**
         * Sizes are raw pixels times scale, with no SPU screen rate. The window keeps the style's
         * background, unlike the other dialogs here.
         */
        @NonNull
        public QrCodeDialog show() {
            mDialog = create();
            mDialog.setCanceledOnTouchOutside(true);
            mWindow = mDialog.getWindow();
            if (mWindow != null) {
                WindowManager.LayoutParams p = mWindow.getAttributes();
                // The window scales the same way, so a scale of 2 gives a 1200×1200 window.
                p.width = 600 * scale;
                p.height = 600 * scale;
                mWindow.setGravity(Gravity.CENTER);
                mWindow.setAttributes(p);
            }
            NavigationBarUtil.focusNotAle(mWindow);
            mDialog.show();
            NavigationBarUtil.hideNavigationBar(mWindow);
            NavigationBarUtil.clearFocusNotAle(mWindow);
            return mDialog;
        }

    }

}
