/*
 * Reads an identity card through a Bluetooth reader, uploads the card's decoded portrait and then
 * posts the card's details to the server for either a sign-in or a course registration. onCreate
 * reads the passed extras, sizes and animates the scan graphics, and asks for the Bluetooth
 * permissions on Android 12 and later before calling connect(). connect() sets up the reader API
 * on a worker thread and starts a scan; the scan callback connects once to the first device whose
 * name starts with "CVR" and then starts runnableHs, which calls readCard every 5 s. A card that
 * reads well passes to updateImage, which unpacks and uploads the photo, and then to uploadData,
 * which posts the JSON. connectRet, times and readerDevice are shared by the worker thread, the
 * scan callback and the main thread, and onDestroy stops the loop before it releases the API.
 */
package com.welrara.teacheronething.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.milatro.bluetooth.HSBlueApi;
import com.milatro.bluetooth.IDCardInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.CommonBean;
import com.welrara.teacheronething.bean.UrlBean;
import com.welrara.teacheronething.dialog.ReadCardResultDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadCardAct extends BaseActivity {

    @BindView(R.id.img_scan_center)
    View imgScanCenter;
    @BindView(R.id.img_scan_small)
    View imgScanSmall;
    @BindView(R.id.layout_scan_ble)
    RelativeLayout layoutScanBle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_des)
    TextView tvDes;
    private Unbinder unbinder;

    // 身份证头像解码保存路径
    protected String filepath = "";
    private BluetoothDevice readerDevice;
    private HSBlueApi api;
    /**
     * 阅读器初始化
     */
    private int connectRet = -1, times = 0;
    private String courseId, startTime, endTime;//传递过来的课程ID
    /**
     * This is built on the first card that reads well and then reused to show each success or
     * failure dialog.
     */
    private ReadCardResultDialog.Builder readDialog;
    /**
     * Below 2 sends the sign-in fields; 2 or more sends the personal fields. Only exactly 2
     * switches to the registration endpoint.
     */
    private int mType;//传递过来的类型

    private final Handler handlerHs = new Handler();
    /**
     * The Handler is created on the main thread, so each readCard call, including its blocking
     * reader calls, runs there. The run re-posts itself until onDestroy removes it.
     */
    private final Runnable runnableHs = new Runnable() {
        @Override
        public void run() {
            //循环读取身份证
            readCard();
            handlerHs.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_read_card);
        unbinder = ButterKnife.bind(this);

        filepath = getExternalCacheDir().getAbsolutePath() + "/wltlib";

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            courseId = bundle.getString("courseId");
            startTime = bundle.getString("startTime");
            endTime = bundle.getString("endTime");
            // If the extra is absent, getInt returns 0, which takes the sign-in branch.
            mType = bundle.getInt("type");
        }

        float screenRate = SPU.getScreenRate(this);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutScanBle.getLayoutParams();
        // The design sizes are scaled by the stored screen rate. For example, a rate of 1.5 gives
        // a 321 px square with a 315 px top margin.
        params.width = params.height = (int) (214 * screenRate);
        params.topMargin = (int) (210 * screenRate);
        layoutScanBle.setLayoutParams(params);

        Animation rotate1 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        Animation rotate2 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        Animation rotate3 = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        rotate1.setInterpolator(new LinearInterpolator());
        rotate2.setInterpolator(new LinearInterpolator());
        rotate3.setInterpolator(new LinearInterpolator());
        // rotate1 keeps the duration from the animation resource; only the other two are set to 5
        // s.
        rotate2.setDuration(5000);
        rotate3.setDuration(5000);
        imgScanCenter.startAnimation(rotate1);
        imgScanSmall.startAnimation(rotate2);
        layoutScanBle.startAnimation(rotate3);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RxPermissions rxPermissions = new RxPermissions(this);
            // connect() runs only when all the permissions were granted; else the reader cannot
            // be used and the screen says so.
            rxPermissions.request(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
                    .subscribe(aBoolean -> {
                        if (aBoolean) connect();
                        else {
                            tvContent.setText("身份证读卡器初始化失败");
                            tvDes.setText("请返回上级页面并尝试打开重新");
                        }
                    });
        } else {
            connect();
        }
    }

    private void connect() {
        connectRet = -1;
        times = 0;
        new Thread(() -> {
            // The API is built with the same wltlib folder that filepath names, so its files and
            // the unpacked photo share one place.
            api = new HSBlueApi(this, getExternalCacheDir().getAbsolutePath() + "/wltlib");
            connectRet = api.init();
            // init returns -1 on failure. That is reported on the UI thread, and no scan is
            // started.
            if (connectRet == -1) {
                runOnUiThread(() -> {
                    tvContent.setText("身份证读卡器初始化失败");
                    tvDes.setText("请返回上级页面并尝试打开重新");
                });
                Log.e("TTTT", "初始化失败");
            } else {
                // The scan may call back many times with a "bind" list and a "notBind" list. The
                // readerDevice and times checks let only the first matching device lead to a
                // connect.
                api.setmInterface(map -> {
                    if (readerDevice == null) {
                        if (times == 0) {
                            for (BluetoothDevice device : map.get("bind")) {
                                if (device != null && device.getName() != null && device.getName().startsWith("CVR")) {
                                    readerDevice = device;
                                    break;
                                }
                            }
                            // A reader in the "notBind" list is used only when no match turns up
                            // in the "bind" list.
                            if (readerDevice == null) {
                                for (BluetoothDevice device : map.get("notBind")) {
                                    if (device != null && device.getName() != null && device.getName().startsWith("CVR")) {
                                        readerDevice = device;
                                        break;
                                    }
                                }
                            }
                            if (readerDevice != null) {
                                if (times == 0) {
                                    times++;
                                    // The reader is connected by its address, and a result of 0
                                    // means connected.
                                    connectRet = api.connect(readerDevice.getAddress());//连接设备
                                    Log.e("连接状态：", ".." + connectRet);
                                    // The first read starts 3 s after connecting; runnableHs then
                                    // repeats every 5 s.
                                    if (connectRet == 0) {
                                        //循环读取身份证
                                        handlerHs.postDelayed(runnableHs, 3000);
                                    }
                                }
                            }
                        }
                    }

                });
                api.scanf();
            }
        }).start();
    }

    /**
     * 读卡
     */
    private void readCard() {
        if (connectRet == 0) {
            // The views are null once unbind has run in onDestroy, so the text is updated only
            // while they are still bound.
            if (tvContent != null) {
                tvContent.setText("身份证读卡器已连接");
                tvDes.setText("正在读取身份证信息中…");
            }

            // 获取安全模块号为身份证读取做准备
            api.Get_SAM(500);

            // Get_SAM, aut and Authenticate run in this order before every Read_Card, each with a
            // 500 ms timeout.
            api.aut();
            api.Authenticate(500);

            IDCardInfo idCardInfo = new IDCardInfo();

            // Only 1 counts as a read card. Any other result does nothing more, and the next tick
            // tries again.
            int ret = api.Read_Card(idCardInfo, 2000);
            if (ret == 1) {
                // No dialog is built or shown once the activity is finishing.
                if (isFinishing()) return;
                if (readDialog == null) readDialog = new ReadCardResultDialog.Builder(this);
                updateImage(idCardInfo);
            } else {
                //未找到卡或无法解码.
                Log.e("TTT", "正在读取身份证，请稍候......");
            }

        } else {
            if (tvContent != null) {
                tvContent.setText("身份证读卡器连接失败");
                tvDes.setText("请返回上级页面并尝试打开重新");
            }
            Log.e("TTT", "阅读器连接失败");
        }
    }

    private void updateImage(IDCardInfo data) {
        // Unpack decodes the card's wlt data into filepath/zp.bmp, and any result other than 0
        // shows the failure dialog.
        int ret_unpack = api.Unpack(filepath, data.getwltdata());
        if (ret_unpack != 0) {
            readDialog.setData(false).show();
            Log.e("TTT", "头像解码失败");
        } else {
            // The photo is sent as a multipart file with the stored token. Its returned URL
            // becomes realPhotoUrl in uploadData.
            PostRequest request = OkGo.<String>post(Config.domain + "/oss/file/upload")//
                    .isMultipart(true)
                    .params("file", new File(filepath + "/zp.bmp"));
            request.headers("Authorization", SPU.getToken(this));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (isFinishing() || isDestroyed()) return;
                    // A reply body without "code" is dropped and shows nothing.
                    if (response != null && response.body() != null && response.body().contains("code")) {
                        Log.e("TTT", response.body());
                        UrlBean bean = new Gson().fromJson(response.body(), UrlBean.class);
                        // A failed upload has no data: 401 returns to log-in, others show the
                        // failure dialog.
                        if (bean.getCode() == 0 && bean.getData() != null) uploadData(data, bean.getData().getUrl());
                        else if (bean.getCode() == 401) {
                            SPU.putLogout(ReadCardAct.this, true);
                            goToActivityQuick(LoginAct.class);
                        } else readDialog.setData(false).show();
                    }
                }
            });
        }
    }

    private void uploadData(IDCardInfo idCardInfo, String realPhotoUrl) {
        JSONObject object = new JSONObject();
        try {
            // courseId is sent in both branches. A JSONException only prints its stack trace, and
            // whatever was put so far is still posted.
            object.put("courseId", courseId);
            if (mType < 2) {
                object.put("type", mType);
                object.put("startTime", startTime);
                object.put("endTime", endTime);
                object.put("idNumber", idCardInfo.getIDCard());
            } else {
                object.put("identity", idCardInfo.getIDCard());
                object.put("address", idCardInfo.getAddr());
                object.put("identityType", 2);
                object.put("name", idCardInfo.getPeopleName());
                // The nation is the nation code when the certificate type equals "I", and
                // otherwise the value from getPeople.
                object.put("nation", Objects.equals(idCardInfo.getcertType(), "I") ? idCardInfo.getstrNationCode() : idCardInfo.getPeople());
                object.put("sex", idCardInfo.getSex());
                object.put("realPhotoUrl", realPhotoUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlPath = Config.domain + (mType == 2 ? "/jhpx/padCourseRegister/padCourseRegisterById" : "/jhpx/padCourse/idCardPadSign");
        PostRequest request = OkGo.<String>post(urlPath)//
                .upJson(object.toString());
        request.headers("Authorization", SPU.getToken(this));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (isFinishing() || isDestroyed()) return;
                if (response != null && response.body() != null && response.body().contains("code")) {
                    CommonBean bean = new Gson().fromJson(response.body(), CommonBean.class);
                    if (bean.getCode() == 0) {
                        // Result code 1001 tells the calling screen that the sign-in or
                        // registration succeeded.
                        setResult(1001);
                        readDialog.setData(true).show();
                    } else if (bean.getCode() == 401) {
                        SPU.putLogout(ReadCardAct.this, true);
                        goToActivityQuick(LoginAct.class);
                    } else ToastUtils.showShortToast(bean.getMessage());
                } else {
                    // A missing body, or one without "code", shows the failure dialog.
                    readDialog.setData(false).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Pending reads are removed before unInit, so runnableHs cannot call the API after it has
        // been released.
        handlerHs.removeCallbacksAndMessages(null);
        if (api != null) api.unInit();
    }
}
