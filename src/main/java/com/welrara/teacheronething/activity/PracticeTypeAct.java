/*
 * Practice-type picker with four image tiles. The first three tiles open BleConfiguredAct with
 * type 1, 2 or 3, but only when the saved BLE device list is non-empty. Otherwise they show a
 * configure-device dialog that opens BleConfiguredAct with no extras. The fourth tile opens
 * TrialExamAct with the course details from the intent and isExam 0. The title bar's right action
 * also opens BleConfiguredAct with no extras.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.dialog.ConfigureDeviceDialog;
import com.welrara.teacheronething.utils.SPU;

/**
 * 实操练习
 */
public class PracticeTypeAct extends BaseActivity {

    private Unbinder unbinder;
    /**
     * A single Bundle reused for every tap, so keys from earlier taps remain. For example, after
     * img1 a later img2 still carries id, and after img4 the trial keys ride along with any type
     * tile.
     */
    private Bundle mBundle;
    /**
     * Created the first time the device list is found empty, then reused for later taps.
     */
    private ConfigureDeviceDialog.Builder configureDialog;
    /**
     * headmaster, typeCoding, startTime, endTime and id are copied from the intent extras once and
     * forwarded on tile taps. id goes to type 1 and to the trial exam.
     */
    private String headmaster;
    private String typeCoding;
    private String startTime;
    private String endTime;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_practice_type);
        // The right-side title text and colour belong to the action that rightOnClick handles.
        setTitle("", "配置设备", R.color.col_2968F8);
        setTitleBackColor(R.color.col_F9);
        unbinder = ButterKnife.bind(this);
        mBundle = new Bundle();
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        headmaster = bundle.getString("headmaster");
        typeCoding = bundle.getString("typeCoding");
        startTime = bundle.getString("startTime");
        endTime = bundle.getString("endTime");
    }

    @OnClick({R.id.img1, R.id.img2, R.id.img3, R.id.img4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img1:
                // With no saved devices, the dialog shows and the method returns, so nothing opens
                // until devices are configured.
                if (SPU.getBleDataList(PracticeTypeAct.this).size() == 0) {
                    if (configureDialog == null) {
                        configureDialog = new ConfigureDeviceDialog.Builder(PracticeTypeAct.this);
                    }
                    // The jump action closes the dialog and opens BleConfiguredAct without the
                    // shared bundle.
                    configureDialog.setJump(dialog -> {
                        dialog.dismiss();
                        goToActivity(BleConfiguredAct.class);
                    }).show();
                    return;
                }
                // Only type 1 also puts id. Types 2 and 3 send whatever id an earlier tap left in
                // the bundle.
                mBundle.putInt("type", 1);
                mBundle.putString("id", id);
                // Passes isBleConfig false for the three practice types. rightOnClick and the
                // dialog pass no extras at all.
                mBundle.putBoolean("isBleConfig", false);
                goToActivity(BleConfiguredAct.class, mBundle);
                break;
            case R.id.img2:
                if (SPU.getBleDataList(PracticeTypeAct.this).size() == 0) {
                    if (configureDialog == null) {
                        configureDialog = new ConfigureDeviceDialog.Builder(PracticeTypeAct.this);
                    }
                    configureDialog.setJump(dialog -> {
                        dialog.dismiss();
                        goToActivity(BleConfiguredAct.class);
                    }).show();
                    return;
                }
                mBundle.putInt("type", 2);
                mBundle.putBoolean("isBleConfig", false);
                goToActivity(BleConfiguredAct.class, mBundle);
                break;
            case R.id.img3:
                if (SPU.getBleDataList(PracticeTypeAct.this).size() == 0) {
                    if (configureDialog == null) {
                        configureDialog = new ConfigureDeviceDialog.Builder(PracticeTypeAct.this);
                    }
                    configureDialog.setJump(dialog -> {
                        dialog.dismiss();
                        goToActivity(BleConfiguredAct.class);
                    }).show();
                    return;
                }
                mBundle.putInt("type", 3);
                mBundle.putBoolean("isBleConfig", false);
                goToActivity(BleConfiguredAct.class, mBundle);
                break;
            case R.id.img4:
                // The trial tile skips the device check and forwards every course field.
                mBundle.putString("id", id);
                mBundle.putString("headmaster", headmaster);
                mBundle.putString("typeCoding", typeCoding);
                mBundle.putString("startTime", startTime);
                mBundle.putString("endTime", endTime);
                // isExam 0 is sent to TrialExamAct on every trial tap from this screen.
                mBundle.putInt("isExam", 0);
                goToActivity(TrialExamAct.class, mBundle);
                break;
        }
    }

    @Override
    public void rightOnClick() {
        // The title-bar action opens device configuration directly, with no type or id.
        goToActivity(BleConfiguredAct.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
