/*
 * Runs a CPR training session against one Bluetooth LE device through FastBle and shows live and
 * per-cycle results in two fragments. initBLE connects to the MAC from the intent extras.
 * onConnectSuccess subscribes to notifications, opens the isConnecting gate and writes to the
 * device. The first successful write starts a 5 s watchdog; if no qualifying frame cancels it,
 * connectShortFail switches every later step to a second protocol path and the device is
 * reconnected. Each notification is reassembled if split, then dispatched on byte 4: live readings
 * go to the left fragment, setData3 builds five cycle records, and setData4 completes them and
 * ends the session.
 */
package com.welrara.teacheronething.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.MyApplication;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.activity.fragment.CprTrainLeftFra;
import com.welrara.teacheronething.activity.fragment.CprTrainRightFra;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.bean.CycleDataDTO;
import com.welrara.teacheronething.dialog.OpenBleProgreessDialog;
import com.welrara.teacheronething.utils.ByteUtils;
import com.welrara.teacheronething.utils.DummyInstruct;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Tool;
import com.welrara.teacheronething.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * CPR训练
 */
public class CprTrainAct extends BaseActivity {
    @BindView(R.id.tv_mac)
    TextView tvMac;
    @BindView(R.id.tv_change)
    TextView tvChange;
    @BindView(R.id.tv_countdown)
    TextView tvCountdown;
    @BindView(R.id.tv_press)
    TextView tvPress;
    @BindView(R.id.tv_blow)
    TextView tvBlow;
    @BindView(R.id.tv_train)
    TextView tvTrain;
    @BindView(R.id.tv_auto_grading)
    TextView tvAutoGrading;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    /**
     * Both ids come from the intent extras and are only handed to the right fragment through
     * setBaseData.
     */
    private String courseId, userId;
    private CprTrainLeftFra cprTrainLeftFra;
    private CprTrainRightFra cprTrainRightFra;
    /**
     * Every connect by address uses this bean's MAC; onActivityResult replaces it when the user
     * picks another device.
     */
    private ConfiguredBleBean.BleBean bleBean;

    private Unbinder unbinder;
    private BleManager mBleManager;
    // 倒计时
    private CountDownTimer timer;
    /**
     * 5 s watchdog started by the first successful write; a qualifying frame cancels it, and if it
     * runs out the fallback path starts.
     */
    private CountDownTimer timers;
    /**
     * Keeps the change-device button disabled for about 30 s after a session starts.
     */
    private CountDownTimer timerChange;
    /**
     * Set only in onConnectSuccess, so it stays null until the first connection; every write and
     * isConnected check guards on it.
     */
    private BleDevice mBleDevice;
    /**
     * Created with the activity, so its delayed tasks run on the main looper together with the UI
     * updates they make.
     */
    private final Handler handler = new Handler();
    //是否正在连接
    private boolean isConnecting = false;
    //设备两次过短
    private boolean connectShortFail = false;
    /**
     * Holds exactly five records after setData3; setData4 refuses to fill in results unless the
     * size is still five.
     */
    private List<CycleDataDTO> cycleDataList;
    /**
     * Counts successful writes; only the first one starts the watchdog, and the count is reset
     * only when a new device is picked in onActivityResult.
     */
    private int writeSuccessNum;
    /**
     * Holds the first part of a split frame until its second part arrives.
     */
    private String lastHex;
    /**
     * Reused for every launch of the device-change screen; the same keys are overwritten each
     * time.
     */
    private Bundle mBundle;

    /**
     * One callback serves every connect call: the first one, the reconnect after the watchdog, a
     * restart from startOrFinish and the connect after a device change.
     */
    private final BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.e("", "");
            OpenBleProgreessDialog.show(CprTrainAct.this, "");
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e("" + exception.toString(), "");
            // A failed connect stops the left fragment so it does not keep showing a running
            // session; the toast appears only in fallback mode.
            cprTrainLeftFra.setStop();
            if (connectShortFail) {   //连接短两次失败
                ToastUtils.showShortToast("");
            }
            OpenBleProgreessDialog.dismiss();
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            mBleDevice = bleDevice;
            // Two chained 500 ms delays. Notifications are subscribed 500 ms after connecting, and
            // the session starts 500 ms after that, so the subscription is in place before the
            // first write.
            handler.postDelayed(() -> {
                //开启监听
                mBleManager.notify(mBleDevice, Config.MainServiceUUID, Config.ReadUUID, bleNotifyCallback);
                handler.postDelayed(() -> {
                    // Opening this gate lets onCharacteristicChanged hand frames to the display
                    // handlers; setData4 closes it again.
                    isConnecting = true;
                    if (tvChange != null) {
                        // Disabled here; changeCountDown enables it again when its timer finishes.
                        tvChange.setEnabled(false);
                    }
                    cprTrainLeftFra.setStart();
                    changeCountDown();
                    // 500延迟方案
                    if (connectShortFail) {
                        // In fallback mode the write waits a further 500 ms and sends a
                        // DummyInstruct packet built from type 3 and the device MAC bytes; the
                        // normal path writes at once.
                        handler.postDelayed(() -> {
                            mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID,
                                    DummyInstruct.getInstruct((byte) 3, Utils.mac2Bytes(mBleDevice.getMac())), bleWriteCallback);
                        }, 500);
                    } else {
                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                    }
                    // The progress dialog shown by onStartConnect is closed only after the writes
                    // have been queued.
                    OpenBleProgreessDialog.dismiss();
                }, 500);
            }, 500);
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            Log.e("", "");
            cprTrainLeftFra.setStop();
            // After any disconnect all devices are released; a new session has to come through
            // startOrFinish or a device change.
            mBleManager.disconnectAllDevice();
            OpenBleProgreessDialog.dismiss();
        }
    };

    private final BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            Log.e("", "");
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            Log.e("", "");
            // Without notifications no data can arrive, so the session is stopped and the
            // exception text is shown.
            cprTrainLeftFra.setStop();
            ToastUtils.showShortToast("" + exception.toString());
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Frames that arrive while the activity is finishing are dropped before any view is
            // touched.
            if (isFinishing()) {
                return;
            }
            // The hex form of the packet is used for every prefix, suffix and length check; the
            // byte array is used for the values.
            String hex = Tool._byteToHexString(data);
            Log.e("", "" + hex);
            if (hex.equals("") || hex.equals("")) {
                return;
            }
            // Frames that start with a write header lose their first 6 bytes, 12 hex characters,
            // in both forms, so the offsets below match those of read frames.
            if (hex.startsWith("") || hex.startsWith("")) {
                //没有read头 用write头
                hex = hex.substring(12);
                data = ByteUtils.getByteArr(data, 6, data.length - 6);
            }
            // A complete frame is 40 hex characters, i.e. 20 bytes, with the expected head and
            // tail; anything else goes through reassembly. Example: a 20-byte frame arriving as 12
            // + 8 bytes gives a 24-character part that has the head but not the tail and is
            // cached, then a 16-character part that has the tail but not the head and is appended,
            // giving 40 characters that are turned back into bytes.
            if (hex.length() != 40 || !hex.startsWith("") || !hex.endsWith("")) {
                // 分包数据 先缓存前半部分
                if (hex.startsWith("") && !hex.endsWith("")) {
                    lastHex = hex;
                    return;
                }
                if (lastHex != null && hex.endsWith("") && !hex.startsWith("")) {
                    lastHex += hex;
                }
                // Before the length check the buffer has text swapped by two replace passes when
                // it starts with the matched prefixes.
                if (lastHex != null && lastHex.startsWith("")) {
                    lastHex = lastHex.replace("", "");
                }
                if (lastHex != null && lastHex.startsWith("")) {
                    lastHex = lastHex.replace("", "");
                }
                // The bytes are replaced only when the rebuilt buffer is exactly 40 characters;
                // otherwise the original fragment goes on and usually fails the 16-byte check. In
                // both cases hex still holds only the last fragment.
                if (lastHex != null && lastHex.length() == 40) {
                    data = ByteUtils.hexStr2Bytes(lastHex);
                }
                // Cleared on every path through here that does not return, so an old half can
                // never join a later frame.
                lastHex = null;
            }
            // The watchdog is cancelled before the isConnecting gate, so a qualifying frame stops
            // it even while no session is receiving.
            if (timers != null && data.length > 5 && (hex.contains("") || hex.contains(""))) {
                timers.cancel();
                timers = null;
            }
            // 没开始接收数据
            if (!isConnecting) {
                return;
            }
            // Rejects short frames before the handlers read fixed offsets up to byte 15; the
            // longer reads in setData3 and setData4 have their own checks.
            if (data.length < 16) {   //防止数据长度不一致
                Log.e("qqqqq", "" + data.length);
                return;
            }
            // Byte 4 picks the handler. It is compared as a signed byte, and every case value used
            // is below 128.
            switch (data[4]) {
                // Fallback mode shows only byte 16. Otherwise bytes 12 and 13, read unsigned, are
                // press and blow, and the first frame with a positive press starts the session
                // countdown.
                case 17: {
                    if (connectShortFail) {
                        if (tvBlow != null && data.length > 16) {
                            tvBlow.setText("" + (data[16] & 0xFF));
                        }
                        break;
                    }
                    int press = data[12] & 0xff;
                    int blow = data[13] & 0xff;
                    if (timer == null && press > 0) {
                        startCountDown();
                    }
                    cprTrainLeftFra.showBlowOrPressDot(press, blow);
                    break;
                }
                case 18:
                case 21: {
                    // Bytes 6 and 7 form a big-endian unsigned 16-bit value, e.g. 0x01, 0x2C gives
                    // 256 + 44 = 300. In fallback mode this value, rather than case 17, starts the
                    // countdown.
                    int pressValue = (((data[6] & 0xFF) << 8) + (data[7] & 0xFF));
                    // 设备两次过短
                    if (connectShortFail && timer == null && pressValue > 0) {
                        startCountDown();
                    }
                    if (tvBlow != null) {
                        tvPress.setText("" + pressValue);
                    }
                    break;
                }
                case 19:
                case 22:  //圈数
                    setData3(data);
                    break;
                // In normal mode code 20 only updates tvBlow. In fallback mode it ends the session
                // as code 23 does.
                case 20:
                    if (!connectShortFail) {
                        if (tvBlow != null && data.length > 16) {
                            tvBlow.setText("" + (data[16] & 0xFF));
                        }
                        break;
                    }
                    setData4(data);
                    break;
                case 23:  //解码
                    setData4(data);
                    break;
                default:
                    Log.e("", Tool.byteToHexString(data));
                    break;
            }
        }
    };

    /**
     * @param data 部分3
     */
    private void setData3(byte[] data) {
        // Index 17 is read below, so at least 18 bytes are needed.
        if (data.length < 18) {   // 读到第17字节
            return;
        }
        // Clearing rather than replacing keeps the same list instance that was already passed to
        // the right fragment.
        if (cycleDataList == null) {
            cycleDataList = new ArrayList<>();
        } else {
            cycleDataList.clear();
        }
        // Record i (0 to 4) takes bytes 5+i and 10+i; only the first three also take byte 15+i,
        // and the remaining arguments start at zero until setData4 fills them in.
        cycleDataList.add(new CycleDataDTO(
                data[5] & 0xff,
                data[10] & 0xff,
                data[15] & 0xff,
                0, 0
        ));
        cycleDataList.add(new CycleDataDTO(
                data[6] & 0xff,
                data[11] & 0xff,
                data[16] & 0xff,
                0, 0
        ));
        cycleDataList.add(new CycleDataDTO(
                data[7] & 0xff,
                data[12] & 0xff,
                data[17] & 0xff,
                0, 0
        ));
        cycleDataList.add(new CycleDataDTO(
                data[8] & 0xff,
                data[13] & 0xff,
                0, 0, 0
        ));
        cycleDataList.add(new CycleDataDTO(
                data[9] & 0xff,
                data[14] & 0xff,
                0, 0, 0
        ));
        cprTrainRightFra.setData(cycleDataList);
    }

    /**
     * @param data 部分4
     */
    private void setData4(byte[] data) {
        // Index 16 is read below, so at least 17 bytes are needed.
        if (data.length < 17) {   // 读到第16字节
            return;
        }
        // The gate is closed and the countdown stopped before the size check, so the session ends
        // even when no cycle records exist.
        isConnecting = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (cycleDataList == null || cycleDataList.size() != 5) {
            Log.e("", "");
            return;
        }
        // Records 0 to 4 get reduction from bytes 7 to 11 and blow-air from bytes 12 to 16;
        // records 3 and 4 also get depth from bytes 5 and 6.
        cycleDataList.get(0).setCyclePressReduction(data[7] & 0xff);
        cycleDataList.get(0).setCyclePressBlowAir(data[12] & 0xff);
        cycleDataList.get(1).setCyclePressReduction(data[8] & 0xff);
        cycleDataList.get(1).setCyclePressBlowAir(data[13] & 0xff);
        cycleDataList.get(2).setCyclePressReduction(data[9] & 0xff);
        cycleDataList.get(2).setCyclePressBlowAir(data[14] & 0xff);
        cycleDataList.get(3).setCyclePressReduction(data[10] & 0xff);
        cycleDataList.get(3).setCyclePressBlowAir(data[15] & 0xff);
        cycleDataList.get(4).setCyclePressReduction(data[11] & 0xff);
        cycleDataList.get(4).setCyclePressBlowAir(data[16] & 0xff);
        // 深度
        cycleDataList.get(3).setCyclePressDepth(data[5] & 0xff);
        cycleDataList.get(4).setCyclePressDepth(data[6] & 0xff);
        cprTrainRightFra.setData(cycleDataList);
        cprTrainLeftFra.showBlowOrPressDot(0, 0);
        cprTrainLeftFra.setStop();
        // The closing write happens only if the device is still connected.
        if (mBleDevice == null || !mBleManager.isConnected(mBleDevice)) {
            return;
        }
        if (connectShortFail) {
            mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
        } else {
            mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
        }
    }

    /**
     * 异常倒计时 判断设备是否两次过短
     */
    private void startCountDowns() {
        // Ticks are unused. Only the expiry matters, and it happens only if no qualifying frame
        // cancels the timer within 5 s.
        timers = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timers.cancel();
                timers = null;
                // The fallback flag is set before reconnecting, so the next onConnectSuccess takes
                // the DummyInstruct path. writeSuccessNum is not reset, so the watchdog does not
                // start again for this device.
                connectShortFail = true;
                mBleManager.disconnectAllDevice();
                handler.postDelayed(() -> {
                    // The reconnect waits 1 s after disconnectAllDevice and reuses the stored
                    // BleDevice rather than the MAC string.
                    mBleManager.connect(mBleDevice, bleGattCallback);
                }, 1000);
            }
        };
        timers.start();
    }

    private final BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            Log.e("", "");
            // The counter keeps rising across sessions; only the move from 0 to 1 starts the
            // watchdog.
            writeSuccessNum++;
            if (writeSuccessNum == 1) {
                startCountDowns();
            }
        }

        @Override
        public void onWriteFailure(BleException exception) {
            Log.e("", "");
            // A failed write stops the session view; if the link is still up, one more write is
            // queued and the device is then disconnected.
            cprTrainLeftFra.setStop();
            ToastUtils.showShortToast("");
            if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {
                if (connectShortFail) {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                } else {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                }
                mBleManager.disconnect(mBleDevice);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cpr_train);
        setTitle("", "", 0);
        unbinder = ButterKnife.bind(this);
        // If the extras are missing the exception is only printed, so the layout and fragments are
        // still set up.
        try {
            Bundle bundle = getIntent().getExtras();
            courseId = bundle.getString("courseId");
            userId = bundle.getString("userId");
            bleBean = (ConfiguredBleBean.BleBean) bundle.getSerializable("bleData");
            tvMac.setText(String.format("", bleBean.getBleMac().replaceAll("", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The training tab starts selected. Both fragments are added once, the right one hidden,
        // and the tabs later switch them with hide and show, so each keeps its state.
        tvTrain.setSelected(true);
        cprTrainLeftFra = new CprTrainLeftFra();
        cprTrainRightFra = new CprTrainRightFra();
        // The ids are given before the fragment is committed.
        cprTrainRightFra.setBaseData(courseId, userId);
        getSupportFragmentManager().beginTransaction().add(R.id.container, cprTrainRightFra).hide(cprTrainRightFra)
                .add(R.id.container, cprTrainLeftFra).commit();
        // Connecting starts as soon as the screen is built.
        initBLE();
    }

    /**
     * 开始 结束训练
     *
     * @param operate 为true开始训练
     * @param type    为1结束训练
     */
    public void startOrFinish(boolean operate, int type) {
        // Every call first clears cycle data, the dots and the countdown, whatever the arguments.
        if (cycleDataList != null) {
            cycleDataList.clear();
        }
        cprTrainLeftFra.showBlowOrPressDot(0, 0);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (type == 1) {
            // Type 1 passes result code 1003 back to the caller and stops the left fragment.
            setResult(1003);
            cprTrainLeftFra.setStop();
        }
        if (operate) {
            lastHex = null;
            tvCountdown.setText("");
            tvPress.setText("");
            tvBlow.setText("");
            cprTrainRightFra.clearData();
            // If still connected, the session restarts here with the same steps as
            // onConnectSuccess; otherwise a connect by MAC is started and onConnectSuccess does
            // the restart.
            if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {
                isConnecting = true;
                tvChange.setEnabled(false);
                changeCountDown();
                if (connectShortFail) {
                    //延迟方案
                    handler.postDelayed(() -> mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID,
                            DummyInstruct.getInstruct((byte) 3, Utils.mac2Bytes(mBleDevice.getMac())), bleWriteCallback), 500);
                } else {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                }
            } else {
                mBleManager.connect(bleBean.getBleMac(), bleGattCallback);
            }
        } else {
            // Finishing only writes to a connected device; the isConnecting gate is left as it is.
            if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {
                if (connectShortFail) {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                } else {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                }
            }
        }
    }

    private void initBLE() {
        // The manager is a shared singleton; it is set up with the application context, logging
        // on, one reconnect attempt after 5000 ms and a 20000 ms operation timeout.
        mBleManager = BleManager.getInstance();
        mBleManager.init(MyApplication.getInstance());
        mBleManager.enableLog(true).setReConnectCount(1, 5000)
                .setOperateTimeout(20000);
        mBleManager.connect(bleBean.getBleMac(), bleGattCallback);
    }

    @OnClick({R.id.tv_auto_grading, R.id.tv_change, R.id.tv_train})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_train:
                // A transaction runs only when the tab is not already selected, so repeated taps
                // do nothing.
                if (!tvTrain.isSelected()) {
                    tvTrain.setSelected(true);
                    tvAutoGrading.setSelected(false);
                    getSupportFragmentManager().beginTransaction().hide(cprTrainRightFra).show(cprTrainLeftFra).commit();
                    // Going back to training scrolls the page to the top.
                    scrollView.scrollTo(0, 0);
                }
                break;
            case R.id.tv_auto_grading:
                if (!tvAutoGrading.isSelected()) {
                    tvAutoGrading.setSelected(true);
                    tvTrain.setSelected(false);
                    getSupportFragmentManager().beginTransaction().hide(cprTrainLeftFra).show(cprTrainRightFra).commit();
                }
                break;
            case R.id.tv_change: // 修改蓝牙
                if (mBundle == null) {
                    mBundle = new Bundle();
                }
                mBundle.putInt("type", 1);
                mBundle.putBoolean("isChange", true);
                mBundle.putString("changeMac", bleBean.getBleMac());
                mBundle.putBoolean("isBleConfig", false);
                // Request code 1002; onActivityResult checks that result code 1002 came back
                // together with data.
                goToActivityForResult(BleConfiguredAct.class, mBundle, 1002);
                break;
        }
    }

    private void changeCountDown() {
        // Any earlier lock timer is cancelled so only one drives the button.
        if (timerChange != null) {
            timerChange.cancel();
            timerChange = null;
        }
        // 30050 ms makes the first tick show 30 (30050 / 1000); ticks under 1000 ms are skipped,
        // so 0 is never shown before onFinish enables the button.
        timerChange = new CountDownTimer(30050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tvChange == null || millisUntilFinished < 1000) {
                    return;
                }
                tvChange.setText(String.format("", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timerChange.cancel();
                timerChange = null;
                if (tvChange != null) {
                    tvChange.setEnabled(true);
                    tvChange.setText("");
                }
            }
        };
        timerChange.start();
    }

    /**
     * 开始倒计时 共210秒
     */
    private void startCountDown() {
        // The callers start it only when timer is null, so one countdown runs at a time; a tick at
        // 209500 ms shows 209.
        timer = new CountDownTimer(210000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCountdown.setText(String.format("", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Expiry ends the session from the app side: the field is cleared so the next
                // positive press can start a new countdown, the dots are reset and a write goes
                // out if the device is connected.
                timer.cancel();
                timer = null;
                cprTrainLeftFra.showBlowOrPressDot(0, 0);
                cprTrainLeftFra.setStop();
                if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {
                    if (connectShortFail) {
                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);    //停止
                    } else {
                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                    }
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted pick carrying data switches devices; tvMac being null means the views
        // are already unbound.
        if (requestCode == 1002 && resultCode == 1002 && data != null && tvMac != null) {
            // The old device gets its closing write and is disconnected before any state is reset.
            if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {
                if (connectShortFail) {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                } else {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                }
                mBleManager.disconnect(mBleDevice);
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timers != null) {
                timers.cancel();
                timers = null;
            }
            if (cycleDataList != null) {
                cycleDataList.clear();
            }
            tvPress.setText("");
            tvBlow.setText("");
            tvCountdown.setText("");
            cprTrainRightFra.clearData();
            cprTrainLeftFra.showBlowOrPressDot(0, 0);
            cprTrainLeftFra.setStop();
            OpenBleProgreessDialog.show(this, "");
            // The new bean replaces the old one; its MAC feeds both the label and the delayed
            // connect.
            bleBean = (ConfiguredBleBean.BleBean) data.getSerializableExtra("returnBle");
            tvMac.setText(String.format("", bleBean.getBleMac().replaceAll("", "")));
            // The connect waits 3 s. The fallback flag and the write counter are reset first, so
            // the new device starts on the normal path with a fresh watchdog; a null tvMac means
            // the activity was destroyed, so no connect is made.
            tvMac.postDelayed(() -> {
                connectShortFail = false;
                writeSuccessNum = 0;
                if (tvMac != null) {
                    mBleManager.connect(bleBean.getBleMac(), bleGattCallback);
                }
            }, 3000);

        } else if (requestCode == 1002) {
            // Any other result for this request locks the change button for another 30 s.
            tvChange.setEnabled(false);
            changeCountDown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding sets the bound views to null, which the null checks in the delayed tasks and
        // timer callbacks rely on.
        unbinder.unbind();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timers != null) {
            timers.cancel();
            timers = null;
        }
        // A connected device gets a last write and is disconnected before the manager is
        // destroyed.
        if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {
            if (connectShortFail) {
                mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
            } else {
                mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
            }
            mBleManager.disconnect(mBleDevice);
        }
        OpenBleProgreessDialog.destroy();
        mBleManager.destroy();
    }
}
