/*
 * Fragment base class that keeps the attached context and starts activities with the same
 * right-slide transition, optionally behind a double-click check and for a result.
 */
package com.welrara.teacheronething.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.DoubleClickUtils;

/**
 * Fragment 基类：mContext 为宿主 Activity，跳转方式与 BaseActivity 一致
 */
public class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set on attach, and null before that.
        mContext = context;
    }

    /**
     * 不做防重复点击检查
     */
    public void goToActivityQuick(Class c) {
        startActivity(new Intent(mContext, c));
        // requireActivity throws IllegalStateException if the fragment is no longer attached.
        requireActivity().overridePendingTransition(R.anim.into_right, R.anim.stay_still);
    }

    /**
     * 由本 Fragment 发起，结果回到本 Fragment 的 onActivityResult
     */
    public void goToActivityForResult(Class c, Bundle data, int requestCode) {
        // Starts the activity only when DoubleClickUtils.check() returns false; otherwise the call
        // does nothing.
        if (!DoubleClickUtils.check()) {
            Intent intent = new Intent(mContext, c);
            // A null bundle starts the activity without extras.
            if (data != null) {
                intent.putExtras(data);
            }
            startActivityForResult(intent, requestCode);
            requireActivity().overridePendingTransition(R.anim.into_right, R.anim.stay_still);
        }
    }
}
