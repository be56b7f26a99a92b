/*
 * Screen that lists the exam types of one course and starts each type's screen. onCreate reads the
 * course values from the intent extras and requests the course's training list; each exam unit id
 * in the reply reveals its layout, and unit 1 also sends an open request whose reply sets the exam
 * switch. Taps on the switch send the opposite state to the server, and the switch changes only
 * when that reply arrives. Taps on a layout put values into one shared bundle and start the
 * matching activity, in some cases after a hardware or open-state check. Both network callbacks
 * return early once the activity is finishing or destroyed.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.ExamTypeBean;
import com.welrara.teacheronething.bean.OpenBean;
import com.welrara.teacheronething.dialog.ConfigureDeviceDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamTypeAct extends BaseActivity {

    @BindView(R.id.tv_no_hardware)
    TextView tvNoHardware;
    @BindView(R.id.tv_has_hardware)
    TextView tvHasHardware;
    /**
     * Course id; it is sent as courseId in the list request and as id in the open request, and
     * forwarded to every exam screen.
     */
    private String id;
    @BindView(R.id.tv_date1)
    TextView tvDate1;
    @BindView(R.id.tv_date2)
    TextView tvDate2;
    @BindView(R.id.tv_date3)
    TextView tvDate3;
    @BindView(R.id.layout_type1)
    ConstraintLayout layoutType1;
    @BindView(R.id.layout_type2)
    ConstraintLayout layoutType2;
    @BindView(R.id.layout_type3)
    ConstraintLayout layoutType3;
    @BindView(R.id.iv_switch)
    ImageView ivSwitch;
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.tv_open)
    TextView tvOpen;
    @BindView(R.id.tv_date4)
    TextView tvDate4;
    @BindView(R.id.layout_type4)
    ConstraintLayout layoutType4;
    /**
     * One bundle serves every tap, so keys put by an earlier tap are still present when a later
     * tap starts another activity.
     */
    private Bundle mBundle;
    private String headmaster;
    private String typeCoding;
    private String startTime;
    private String endTime;

    private Unbinder unbinder;

    /**
     * Created on the first tap that needs it and reused afterwards.
     */
    private ConfigureDeviceDialog.Builder configureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_exam_type);
        setTitleBackColor(R.color.col_F9);
        setTitle("", "配置设备", R.color.col_2968F8);
        // Must follow setContentLayout, since binding looks the annotated views up in the content
        // that was just set.
        unbinder = ButterKnife.bind(this);

        mBundle = new Bundle();

        // Requires the starting intent to carry extras; if it has none, getExtras returns null and
        // the next line throws.
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        headmaster = extras.getString("headmaster");
        typeCoding = extras.getString("typeCoding");
        startTime = extras.getString("startTime");
        endTime = extras.getString("endTime");

        // Asynchronous: all four type layouts stay as the layout file sets them until the reply
        // reveals the ones the course has.
        getExamType();

        // tvHasHardware and tvNoHardware act as a two-way choice; with-hardware is the default
        // that the layout_type1 branch reads.
        tvHasHardware.setSelected(true);
    }

    @OnClick({R.id.iv_switch, R.id.tv_has_hardware, R.id.tv_no_hardware,
            R.id.layout_type1, R.id.layout_type2, R.id.layout_type3, R.id.layout_type4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_switch:
                // 开关：0-关 1-开
                open(ivSwitch.isSelected() ? 0 : 1);
                break;
            case R.id.tv_has_hardware:
                tvNoHardware.setSelected(false);
                tvHasHardware.setSelected(true);
                break;
            case R.id.tv_no_hardware:
                tvHasHardware.setSelected(false);
                tvNoHardware.setSelected(true);
                break;
            case R.id.layout_type1:
                mBundle.putString("id", id);
                mBundle.putBoolean("isExam", true);
                // With hardware and no stored BLE devices, a dialog leads to device configuration
                // with no bundle; with stored devices, the config screen opens as type 1 with
                // isBleConfig false.
                if (tvHasHardware.isSelected()) {
                    if (SPU.getBleDataList(this).size() == 0) {
                        if (configureDialog == null) {
                            configureDialog = new ConfigureDeviceDialog.Builder(this);
                        }
                        configureDialog.setJump(dialog -> {
                            dialog.dismiss();
                            goToActivity(BleConfiguredAct.class);
                        }).show();
                    } else {
                        mBundle.putInt("type", 1);
                        mBundle.putBoolean("isBleConfig", false);
                        goToActivity(BleConfiguredAct.class, mBundle);
                    }
                } else {
                    // Without hardware the student list opens in type 0, carrying the id and the
                    // isExam true put above.
                    mBundle.putString("title", "心肺复苏");
                    mBundle.putInt("type", 0);
                    goToActivity(StudentListAct.class, mBundle);
                }
                break;
            case R.id.layout_type2:
                mBundle.putString("id", id);
                mBundle.putString("typeCoding", typeCoding);
                // A null typeCoding, or one without that text, goes to the trauma exam screen; a
                // matching one opens the student list as type 1.
                if (typeCoding != null && typeCoding.contains("救护员（初级）")) {
                    mBundle.putString("title", "外出血救护");
                    mBundle.putInt("type", 1);
                    mBundle.putBoolean("isExam", true);
                    goToActivity(StudentListAct.class, mBundle);
                } else {
                    goToActivity(TraumaCareExamAct.class, mBundle);
                }
                break;
            case R.id.layout_type3:
                // The theory exam needs the switch selected, which reflects an examOpen of 1 from
                // the last open reply.
                if (!ivSwitch.isSelected()) {
                    ToastUtils.showShortToast("请先开启考试");
                    return;
                }
                mBundle.putString("id", id);
                mBundle.putString("headmaster", headmaster);
                mBundle.putString("typeCoding", typeCoding);
                mBundle.putString("startTime", startTime);
                mBundle.putString("endTime", endTime);
                goToActivity(TheoryExamAct.class, mBundle);
                break;
            case R.id.layout_type4:
                mBundle.putString("id", id);
                mBundle.putString("headmaster", headmaster);
                mBundle.putString("typeCoding", typeCoding);
                mBundle.putString("startTime", startTime);
                mBundle.putString("endTime", endTime);
                // isExam is an int here but a boolean in the layout_type1 and layout_type2
                // branches; since the bundle is shared, the last branch taken decides the stored
                // type.
                mBundle.putInt("isExam", 1);
                goToActivity(TrialExamAct.class, mBundle);
                break;
        }
    }

    @Override
    public void rightOnClick() {
        goToActivity(BleConfiguredAct.class);
    }

    private void getExamType() {
        // GET of the course's training list, with courseId and the stored token in the
        // Authorization header.
        OkGo.<String>get(Config.domain + "/jhpx/padCourse/trainingList")
                .params("courseId", id)
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The response can arrive after the activity starts finishing or was
                        // destroyed (a configuration change). Returning here keeps the callback
                        // off views that are being torn down.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Bodies without the text "code" are skipped without parsing.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            ExamTypeBean bean = new Gson().fromJson(response.body(), ExamTypeBean.class);
                            // A list is read only when code is 0 and it has at least one entry;
                            // ids other than 1, 2, 3 and 6 are ignored, and repeated ids just set
                            // the same layout visible again.
                            if (bean.getCode() == 0 && bean.getData() != null && bean.getData().getList() != null && bean.getData().getList().size() > 0) {
                                for (ExamTypeBean.BeanData.Bean examUnit : bean.getData().getList()) {
                                    switch (examUnit.getExamUnitid()) {
                                        case 1:
                                            // 理论考核
                                            open(null);
                                            layoutType3.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            // 心肺复苏
                                            layoutType1.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            // 外伤急救
                                            layoutType2.setVisibility(View.VISIBLE);
                                            break;
                                        case 6:
                                            // 试考
                                            layoutType4.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            } else if (bean.getCode() == 401) {
                                SPU.putLogout(ExamTypeAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            }
                        }
                    }
                });
    }

    /**
     * exam is 0 to close, 1 to open, or null to send only the id.
     */
    private void open(Integer exam) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            // 0-关 1-开
            object.put("examOpen", exam);
        } catch (JSONException e) {
            // Only printed; the request is still sent with whatever was put before the failure.
            e.printStackTrace();
        }
        OkGo.<String>put(Config.domain + "/jhpx/padCourse/OnOrOff")
                .upJson(object.toString())
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Same guard as in getExamType, so a late reply does not touch views that
                        // unbind has cleared.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            OpenBean bean = new Gson().fromJson(response.body(), OpenBean.class);
                            if (bean.getCode() == 0 && bean.getData() != null) {
                                // examOpen 1 selects the switch and the open label, 0 selects only
                                // the close label, and any other value clears all three.
                                ivSwitch.setSelected(bean.getData().getExamOpen() == 1);
                                tvClose.setSelected(bean.getData().getExamOpen() == 0);
                                tvOpen.setSelected(bean.getData().getExamOpen() == 1);
                            } else {
                                // A non-zero code, or code 0 without data, shows the server's
                                // message instead.
                                ToastUtils.showShortToast(bean.getMessage());
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound views. Late network callbacks reach them only through the isFinishing()
        // and isDestroyed() guard.
        unbinder.unbind();
    }
}
