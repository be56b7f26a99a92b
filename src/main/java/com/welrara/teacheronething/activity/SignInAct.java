/*
 * Runs a class's sign-in screen: it shows header data from the extras, a sign-in switch kept in
 * step with the server, a QR code that renews while shown, and a student list and a teacher list
 * in two fragments. open() PUTs the wanted switch state, and the switch views change only from the
 * server's reply. Clicking the QR button encrypts a QrCodeBean into a bitmap shown in a dialog,
 * and two Handler chains share that dialog. One chain redraws the code every 10 s; the other
 * checks every 3 s and, once the dialog closes, stops both chains and refreshes the visible
 * fragment.
 */
package com.welrara.teacheronething.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PutRequest;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.activity.fragment.SignInStudentFra;
import com.welrara.teacheronething.activity.fragment.SignInTeacherFra;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.OpenBean;
import com.welrara.teacheronething.bean.QrCodeBean;
import com.welrara.teacheronething.dialog.QrCodeDialog;
import com.welrara.teacheronething.utils.NetworkUtils;
import com.welrara.teacheronething.utils.QrCodeUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInAct extends BaseActivity {

    @BindView(R.id.tv_teacher)
    TextView tvTeacher;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_open)
    TextView tvOpen;
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.iv_switch)
    ImageView ivSwitch;
    @BindView(R.id.tv_student_page)
    TextView tvStudentPage;
    @BindView(R.id.tv_teacher_page)
    TextView tvTeacherPage;
    private Unbinder unbinder;
    private String id;
    /**
     * Integer division by 1200, so a 1920 px wide screen gives 1 and a 1080 px one gives 0. The
     * result is passed to the QR dialog.
     */
    private int widthScale;
    private Gson mGson;
    private Bitmap mBitmap;
    private QrCodeBean qrCodeBean;
    private QrCodeDialog.Builder qrCodeDialog;

    private SignInStudentFra studentFra;
    private SignInTeacherFra teacherFra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sign_in);
        unbinder = ButterKnife.bind(this);
        // The extras are read without a null check, so this screen needs them to be passed.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        tvTeacher.setText(bundle.getString("headmaster"));
        tvType.setText(bundle.getString("typeCoding"));
        String startTime = bundle.getString("startTime");
        String endTime = bundle.getString("endTime");
        tvDate.setText(String.format("开班时间：%s—%s", startTime, endTime));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        widthScale = dm.widthPixels / 1200;
        mGson = new Gson();

        tvStudentPage.setSelected(true);
        tvStudentPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        tvTeacherPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // JSONObject.put with a null value removes the key, so only the id is sent. The reply then
        // sets the switch to the server's current state.
        open(null);

        studentFra = new SignInStudentFra();
        teacherFra = new SignInTeacherFra();
        studentFra.setData(id, startTime, endTime);
        teacherFra.setData(id, startTime, endTime);
        // The teacher fragment is added hidden and the student fragment visible, which matches the
        // student tab selected above.
        getSupportFragmentManager().beginTransaction().add(R.id.container, teacherFra)//
                .hide(teacherFra).add(R.id.container, studentFra).commit();
    }

    @OnClick({R.id.iv_switch, R.id.tv_qr_code, R.id.tv_student_page, R.id.tv_teacher_page})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_switch:
                // This asks for the opposite of the shown state. The switch itself flips only when
                // the server confirms in open().
                open(!ivSwitch.isSelected() ? 1 : 0);
                break;
            case R.id.tv_qr_code:
                if (!NetworkUtils.isNetwork(this)) {
                    ToastUtils.showShortToast("设备网络不可用");
                    return;
                }
                if (!isOpenSignIn()) {
                    ToastUtils.showShortToast("请先开启签到");
                    return;
                }
                // The bean is created once with the class id, and later clicks only update its
                // time.
                if (qrCodeBean == null) qrCodeBean = new QrCodeBean(id, getNetTime());
                else qrCodeBean.setTime(getNetTime());
                // The bean's JSON is encrypted and then drawn as a 300×300 QR image.
                mBitmap = CodeUtils.createImage(QrCodeUtils.encrypt(mGson.toJson(qrCodeBean)), 300, 300, null);
                // The first click builds the dialog and calls show(); later clicks reuse it
                // through showDialog().
                if (qrCodeDialog == null) {
                    qrCodeDialog = new QrCodeDialog.Builder(this);
                    qrCodeDialog.setBitmap(mBitmap, widthScale).show();
                } else qrCodeDialog.setBitmap(mBitmap, widthScale).showDialog();

                // The QR image is renewed every 10 s. Starting 5 s after the click, runRefresh
                // checks every 3 s whether the dialog has closed. Timers of an earlier showing
                // are dropped first, so only one chain runs.
                handler.removeCallbacks(runnable);
                handlerRefresh.removeCallbacks(runnableRefresh);
                handler.postDelayed(runnable, 10000);
                handlerRefresh.postDelayed(runnableRefresh, 5000);
                break;
            case R.id.tv_student_page:
                if (!tvStudentPage.isSelected()) {
                    tvStudentPage.setSelected(true);
                    tvTeacherPage.setSelected(false);
                    tvStudentPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    tvTeacherPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    changeFragment(0);
                }
                break;
            case R.id.tv_teacher_page:
                if (!tvTeacherPage.isSelected()) {
                    tvTeacherPage.setSelected(true);
                    tvStudentPage.setSelected(false);
                    tvTeacherPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    tvStudentPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    changeFragment(1);
                }
                break;
        }
    }

    private void changeFragment(int page) { //0-student, 1-teacher
        if (page == 1) getSupportFragmentManager().beginTransaction().hide(studentFra).show(teacherFra).commit();
        else getSupportFragmentManager().beginTransaction().hide(teacherFra).show(studentFra).commit();
    }

    /**
     * The switch's selected state mirrors the last reply from the server. It is false when the
     * view is no longer bound.
     */
    public boolean isOpenSignIn() {
        return ivSwitch != null && ivSwitch.isSelected();
    }

    private void open(Integer signOpen) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("signOpen", signOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PutRequest request = OkGo.<String>put(Config.domain + "/jhpx/padCourse/OnOrOff")//
                .upJson(object.toString());
        request.headers("Authorization", SPU.getToken(this));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (isFinishing() || isDestroyed()) return;
                if (response != null && response.body() != null && response.body().contains("code")) {
                    OpenBean bean = new Gson().fromJson(response.body(), OpenBean.class);
                    if (bean.getCode() == 0 && bean.getData() != null) {
                        // signOpen 1 marks the switch and "open" label as selected, and 0 marks
                        // "close". Any other value leaves all three unselected.
                        ivSwitch.setSelected(bean.getData().getSignOpen() == 1);
                        tvClose.setSelected(bean.getData().getSignOpen() == 0);
                        tvOpen.setSelected(bean.getData().getSignOpen() == 1);
                    } else {
                        ToastUtils.showShortToast(bean.getMessage());
                    }
                }
            }
        });
    }

    private Handler handler = new Handler();
    private Runnable runnable = this::renewQrCode;

    private Handler handlerRefresh = new Handler();
    private Runnable runnableRefresh = this::runRefresh;

    /**
     * While the dialog is showing, the QR code is redrawn with a fresh time and rescheduled in 10
     * s. Once the dialog is closed, the chain is cleared.
     */
    private void renewQrCode() {
        getNetTime();
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            qrCodeBean.setTime(getNetTime());
            mBitmap = CodeUtils.createImage(QrCodeUtils.encrypt(mGson.toJson(qrCodeBean)), 300, 300, null);
            qrCodeDialog.setBitmap(mBitmap, widthScale);
            handler.postDelayed(runnable, 10000);
        } else {
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * When the dialog is gone, both chains are cleared and only the fragment whose tab is selected
     * reloads.
     */
    private void runRefresh() {
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            handlerRefresh.postDelayed(runnableRefresh, 3000);
        } else {
            handlerRefresh.removeCallbacksAndMessages(null);
            handler.removeCallbacksAndMessages(null);
            if (tvStudentPage != null && tvStudentPage.isSelected() && studentFra != null) studentFra.refresh();
            if (tvTeacherPage != null && tvTeacherPage.isSelected() && teacherFra != null) teacherFra.refresh();
        }
    }

    private long getNetTime() {
        // This starts with the device clock. The one-element array lets the worker thread store
        // the Date header of a web server's reply, and the method returns whatever the array holds
        // when it returns.
        final long[] time = {new Date().getTime()};
        if (NetworkUtils.isNetwork(this)) {
            new Thread(() -> {
                try {
                    URL url = new URL("http://www.baidu.com");// 取得资源对象
                    URLConnection uc = url.openConnection();// 生成连接对象
                    uc.connect(); // 发出连接
                    time[0] = uc.getDate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
        return time[0];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        handler.removeCallbacksAndMessages(null);
        handlerRefresh.removeCallbacksAndMessages(null);
        // The bitmap is recycled only after both handler chains are cleared.
        if (mBitmap != null) mBitmap.recycle();
    }
}
