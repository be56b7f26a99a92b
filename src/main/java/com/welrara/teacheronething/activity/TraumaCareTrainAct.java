/*
 * Drives a trauma-care training session against a Bluetooth LE device whose MAC address arrives in
 * the launching intent. onCreate resolves the device, sets up a drag control for media volume and
 * calls initBLE, which connects right away. On connection the callback enables notifications and
 * hands each packet, as a hex string, to dealData, which shows the scenario, weight and pass/fail
 * result. The operate button toggles between ending the session (clearing the display and
 * disconnecting) and starting it again (reconnecting), and onDestroy disconnects and destroys the
 * BleManager.
 */
package com.welrara.teacheronething.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.MyApplication;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.utils.StringUtils;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Utils;
import com.welrara.teacheronething.widget.DragProgressView;

/**
 * Description:创伤救护训练
 */
public class TraumaCareTrainAct extends BaseActivity {

    @BindView(R.id.tv_mode_title)
    TextView tvModeTitle;
    @BindView(R.id.tv_model)
    TextView tvModel;
    @BindView(R.id.iv_model)
    ImageView ivModel;
    @BindView(R.id.dp)
    DragProgressView dp;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_kg)
    TextView tvKg;
    @BindView(R.id.iv_model_big)
    ImageView ivModelBig;
    @BindView(R.id.tv_operate)
    TextView tvOperate;

    /**
     * Set by initBLE in onCreate. mBleDevice stays null when the intent carries no usable device,
     * and every connect and disconnect is skipped then.
     */
    BleManager mBleManager;
    BleDevice mBleDevice;
    /**
     * The media-stream volume when the screen opened and the stream's maximum, used to map between
     * volume steps and the 0–100 progress of dp.
     */
    private int indexVolume;
    private int maxVolume;
    private Unbinder unbinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_trauma_care_train);
        setTitle("创伤救护练习", "", 0);
        unbinder = ButterKnife.bind(this);

        // Any failure here, such as missing extras, no Bluetooth adapter or a malformed MAC that
        // getRemoteDevice rejects, is caught so the screen still opens without a device.
        try {
            Bundle bundle = getIntent().getExtras();
            ConfiguredBleBean.BleBean bleBean = (ConfiguredBleBean.BleBean) bundle.getSerializable("bleData");
            mBleDevice = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleBean.getBleMac()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        indexVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps progress 0–100 to a volume step with integer division: with maxVolume 15, progress
        // 50 gives 750 / 100 = 7.
        dp.setOnProgressListener(progress ->
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * maxVolume / 100, AudioManager.FLAG_SHOW_UI));
        // The starting volume is shown after a 1 s delay; with indexVolume 7 and maxVolume 15 the
        // bar shows 700 / 15 = 46. The null check covers the view being unbound by then, and
        // maxVolume > 0 avoids division by zero.
        dp.postDelayed(() -> {
            if (dp != null && maxVolume > 0)
                dp.setProgress(indexVolume * 100 / maxVolume);
        }, 1000);

        initBLE();
    }

    @OnClick(R.id.tv_operate)
    void click(View v) {
        // The button's own text holds the session state. While it reads the end-session label, a
        // tap clears all readings and disconnects; otherwise the tap sets that label and connects
        // again with the same callback.
        if (v.getId() == R.id.tv_operate) {
            if (tvOperate.getText().toString().equals("结束培训")) {
                tvKg.setText("");
                tvResult.setText("");
                tvModeTitle.setText("");
                tvModel.setText("");
                ivModel.setImageResource(R.drawable.bg_white_15dp);
                ivModelBig.setImageResource(R.drawable.bg_white_15dp);
                tvOperate.setText("开始培训");
                if (mBleDevice != null)
                    mBleManager.disconnect(mBleDevice);
            } else {
                tvOperate.setText("结束培训");
                if (mBleDevice != null)
                    mBleManager.connect(mBleDevice, bleGattCallback);
            }
        }
    }

    /**
     * Reads fixed character ranges of the hex string, so it needs at least 20 characters: 6–7
     * select the scenario, 14–17 hold the weight and 18–19 the result.
     */
    final void dealData(String hexStr) {
        String typeStr = hexStr.substring(6, 8);
        // Codes 01–09 each set the scenario title and small image. From 06 on there is no large
        // image and the large view is blanked, and any other code clears everything.
        switch (typeStr) {
            case "01":
                tvModeTitle.setText("头顶部右侧出血");
                tvModel.setText("头顶部右侧出血");
                ivModel.setImageResource(R.mipmap.img01);
                ivModelBig.setImageResource(R.mipmap.img_big01);
                break;
            case "02":
                tvModeTitle.setText("左前臂出血");
                tvModel.setText("左前臂出血");
                ivModel.setImageResource(R.mipmap.img02);
                ivModelBig.setImageResource(R.mipmap.img_big02);
                break;
            case "03":
                tvModeTitle.setText("腹部左侧被匕首扎伤");
                tvModel.setText("腹部左侧被匕首扎伤");
                ivModel.setImageResource(R.mipmap.img03);
                ivModelBig.setImageResource(R.mipmap.img_big03);
                break;
            case "04":
                tvModeTitle.setText("左前臂中段骨折");
                tvModel.setText("左前臂中段骨折");
                ivModel.setImageResource(R.mipmap.img04);
                ivModelBig.setImageResource(R.mipmap.img_big04);
                break;
            case "05":
                tvModeTitle.setText("左大腿中段闭合性骨折");
                tvModel.setText("左大腿中段闭合性骨折");
                ivModel.setImageResource(R.mipmap.img05);
                ivModelBig.setImageResource(R.mipmap.img_big05);
                break;
            case "06":
                tvModeTitle.setText("腹部右侧外伤肠管溢出");
                tvModel.setText("腹部右侧外伤肠管溢出");
                ivModel.setImageResource(R.mipmap.img06);
                ivModelBig.setImageResource(R.drawable.bg_white_15dp);
                break;
            case "07":
                tvModeTitle.setText("右小腿中段闭合性骨折");
                tvModel.setText("右小腿中段闭合性骨折");
                ivModel.setImageResource(R.mipmap.img07);
                ivModelBig.setImageResource(R.drawable.bg_white_15dp);
                break;
            case "08":
                tvModeTitle.setText("右踝关节扭伤");
                tvModel.setText("右踝关节扭伤");
                ivModel.setImageResource(R.mipmap.img08);
                ivModelBig.setImageResource(R.drawable.bg_white_15dp);
                break;
            case "09":
                tvModeTitle.setText("烧烫伤的现场处理");
                tvModel.setText("烧烫伤的现场处理");
                ivModel.setImageResource(R.mipmap.img09);
                ivModelBig.setImageResource(R.drawable.bg_white_15dp);
                break;
            default:
                tvModeTitle.setText("");
                tvModel.setText("");
                ivModel.setImageResource(R.drawable.bg_white_15dp);
                ivModelBig.setImageResource(R.drawable.bg_white_15dp);
                break;
        }
        // The weight text goes through StringUtils.subZeroAndDot before it is displayed.
        String kgStr = hexStr.substring(14, 18);
        tvKg.setText(StringUtils.subZeroAndDot(kgStr));
        String resultTypeStr = hexStr.substring(18, 20);
        // Only "00" shows the pass text; any other value shows the fail text.
        tvResult.setText(resultTypeStr.equals("00") ? "合格" : "不合格");
    }

    /**
     * Assigned when the activity object is built, before onCreate, so initBLE and click can pass
     * it to connect.
     */
    private final BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.e("连接开始", "蓝牙调试");
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException e) {
            Log.e("连接失败" + e.toString(), "蓝牙调试");
            // The isFinishing guards keep callbacks that arrive after the activity starts closing
            // from showing toasts or touching views.
            if (!isFinishing())
                ToastUtils.showShortCenterToast("连接失败，请稍候");
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {
            Log.e("连接成功", bleDevice.getMac());
            // Notifications on Config.MainServiceUUID and Config.ReadUUID are enabled 500 ms after
            // the connection succeeds, and only if the activity is still active.
            new Handler().postDelayed(() -> {
                if (!isFinishing()) {
                    mBleManager.notify(mBleDevice,
                            Config.MainServiceUUID,
                            Config.ReadUUID,
                            new BleNotifyCallback() {
                                @Override
                                public void onNotifySuccess() {
                                    Log.e("连接打开通知成功", "蓝牙调试");
                                }

                                @Override
                                public void onNotifyFailure(BleException e) {
                                    Log.e("连接打开通知失败" + e.toString(), "蓝牙调试");
                                    if (!isFinishing())
                                        ToastUtils.showShortCenterToast("打开通知失败，请重新连接");
                                }

                                @Override
                                public void onCharacteristicChanged(byte[] bytes) {
                                    // Each notified byte array is turned into a hex string and
                                    // decoded by dealData.
                                    if (!isFinishing())
                                        dealData(Utils.bytes2HexString(bytes));
                                }
                            });
                }
            }, 500);
        }

        @Override
        public void onDisConnected(boolean b, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int i) {
            Log.e("连接断开", "蓝牙调试");
        }
    };

    /**
     * Uses the shared instance from getInstance, initialised with the application object. It
     * retries a failed connection once after 5000 ms and times out operations after 20000 ms.
     * Connecting here starts a session as soon as the screen opens when a device is known.
     */
    private void initBLE() {
        mBleManager = BleManager.getInstance();
        mBleManager.init(MyApplication.getInstance());
        mBleManager
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(20000);
        if (mBleDevice != null) {
            mBleManager.connect(mBleDevice, bleGattCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds views and disconnects the device if there is one, then destroys the manager;
        // destroy runs even when no device was resolved.
        super.onDestroy();
        unbinder.unbind();
        if (mBleDevice != null)
            mBleManager.disconnect(mBleDevice);
        mBleManager.destroy();
    }
}
