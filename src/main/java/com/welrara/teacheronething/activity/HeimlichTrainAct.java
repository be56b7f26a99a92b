/*
 * Runs a Heimlich-manoeuvre training screen that reads two sensor values from a Bluetooth LE
 * device and shows them as two bars, one for blowing and one for pressing. onCreate builds the
 * device from the MAC in the "bleData" extra and connects through bleGattCallback. On success,
 * bleGattCallback enables notifications, and each notification goes to processingData, which
 * parses packets and resizes the bars. When a reading drops, the Timer for that bar is restarted,
 * and after one quiet second it clears the bar. A two-page ViewPager shows instructions, and
 * text-to-speech reads the instruction for the page that is being settled on.
 */
package com.welrara.teacheronething.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.dialog.OpenBleProgreessDialog;
import com.welrara.teacheronething.utils.ByteUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Tool;
import com.welrara.teacheronething.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class HeimlichTrainAct extends BaseActivity implements TextToSpeech.OnInitListener {

    @BindView(R.id.tv_operate)
    TextView tvOperate;
    @BindView(R.id.rv_press_line)
    RecyclerView rvPressLine;
    @BindView(R.id.rv_blow_line)
    RecyclerView rvBlowLine;
    @BindView(R.id.view_press)
    View viewPress;
    @BindView(R.id.view_blow)
    View viewBlow;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.dot1)
    View dot1;
    @BindView(R.id.dot2)
    View dot2;
    @BindView(R.id.gif)
    GifImageView gif;

    /**
     * Set once in initBLE and used by every connect, write and disconnect call; mBleDevice stays
     * null if the intent extra could not be read, and every BLE path checks it before use.
     */
    private BleManager mBleManager;
    private BleDevice mBleDevice;
    private Unbinder unbinder;
    private TextToSpeech tts;
    /**
     * The index of each spoken instruction matches a ViewPager page index, so getBanner must add
     * exactly one entry per page view.
     */
    private final List<String> voice = new ArrayList<>();
    /**
     * Created while the activity is being constructed, so posted delays run on the main thread and
     * can touch views and dialogs.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_heimlich_train);
        setTitle("", "", 0);
        unbinder = ButterKnife.bind(this);
        try {
            // Any failure here, such as a missing extra or an invalid MAC, is caught below and
            // leaves mBleDevice null, which turns off connecting and page narration.
            ConfiguredBleBean.BleBean bleBean = (ConfiguredBleBean.BleBean) getIntent().getExtras().getSerializable("bleData");
            BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleBean.getBleMac());
            mBleDevice = new BleDevice(remoteDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dot1.setSelected(true);
        // The TextToSpeech engine starts up asynchronously and reports back through onInit; it is
        // created before initBLE so the connect callbacks can already call speak.
        tts = new TextToSpeech(getBaseContext(), this);
        tts.setSpeechRate(1.0f);
        getBanner();
        initLine();
        initBLE();

        // Sizes are design values multiplied by SPU.getScreenRate; for example, a rate of 2.0
        // gives a 780 px pager and an 860 by 720 px GIF.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
        params.height = (int) (390 * SPU.getScreenRate(this));
        viewPager.setLayoutParams(params);
        ConstraintLayout.LayoutParams paramsGif = (ConstraintLayout.LayoutParams) gif.getLayoutParams();
        paramsGif.width = (int) (430 * SPU.getScreenRate(this));
        paramsGif.height = (int) (360 * SPU.getScreenRate(this));
        gif.setLayoutParams(paramsGif);
    }

    @OnClick({R.id.tv_operate})
    void click(View view) {
        switch (view.getId()) {
            case R.id.tv_operate:
                // The button label is the only on/off state: while it reads "结束培训" a tap
                // disconnects, and any other label makes a tap connect.
                if (tvOperate.getText().toString().equals("结束培训")) {
                    tvOperate.setText("开始培训");
                    if (mBleDevice != null) {
                        mBleManager.disconnect(mBleDevice);
                    }
                } else {
                    tvOperate.setText("结束培训");
                    if (mBleDevice != null) {
                        mBleManager.connect(mBleDevice, bleGattCallback);
                    }
                }
                break;
        }
    }

    /**
     * @param type 0 吹气，1 按压
     */
    private void setHeight(int value, View view, int type) {
        // Values of zero or less collapse the bar and make it transparent, and values from 1 to 10
        // map to 17 units per step (4 gives 68). Values above 10 leave the bar as it was.
        if (value <= 0) {
            Utils.setViewHeight(this, view, 0);
            view.setBackgroundColor(this.getResources().getColor(R.color.transparent, null));
        } else if (value <= 10) {
            Utils.setViewHeight(this, view, value * 17);
            // type 1 (press) and type 0 (blow) pick different colour resources.
            view.setBackgroundColor(this.getResources().getColor(type == 1 ? R.color.col_72A2FF : R.color.col_FBBD31, null));
        }
    }

    /**
     * The last values parsed for each bar; processingData compares each new reading with them to
     * detect a drop, and the timer tasks read them from the Timer thread.
     */
    int currentPress;
    int currentBlow;
    int directionPress = 0;
    int directionBlow = 0;

    private Timer pressTimer = new Timer();
    private Timer blowTimer = new Timer();

    /**
     * A cancelled java.util.Timer rejects new tasks, so each drop replaces the Timer and schedules
     * a fresh one-second PressTask. Repeated drops keep pushing the clear back. After onDestroy
     * sets the field to null, nothing is scheduled.
     */
    private void clearPress() {
        if (pressTimer != null) {
            pressTimer.cancel();
            pressTimer.purge();
            pressTimer = new Timer();
            pressTimer.schedule(new PressTask(), 1000);
        }
    }

    private void clearBlow() {
        if (blowTimer != null) {
            blowTimer.cancel();
            blowTimer.purge();
            blowTimer = new Timer();
            blowTimer.schedule(new BlowTask(), 1000);
        }
    }

    /**
     * Runs on the Timer's own thread, so the view change is posted to the UI thread; the bar is
     * cleared only if the last press reading is non-zero.
     */
    private class PressTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (viewPress == null) return;
                if (currentPress != 0) {
                    runOnUiThread(() -> {
                        setHeight(0, viewPress, 1);
                        pressTimer.cancel();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors PressTask for the blow bar and blowTimer.
     */
    private class BlowTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (viewBlow == null) return;
                if (currentBlow != 0) {
                    runOnUiThread(() -> {
                        setHeight(0, viewBlow, 0);
                        blowTimer.cancel();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initBLE() {
        // setReConnectCount asks the library for one automatic retry after 5000 ms, and
        // setOperateTimeout gives each operation 20 s.
        mBleManager = BleManager.getInstance();
        mBleManager.init(MyApplication.getInstance());
        mBleManager
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(20 * 1000);
        if (mBleDevice != null) {
            mBleManager.connect(mBleDevice, bleGattCallback);
        }
    }


    private void initLine() {
        // Nine placeholder rows. Both RecyclerViews share this one list, and onBindView binds
        // nothing, so every row simply shows item_hm_line.
        List<String> lines = new ArrayList<>();
        lines.add("");
        lines.add("");
        lines.add("");
        lines.add("");
        lines.add("");
        lines.add("");
        lines.add("");
        lines.add("");
        lines.add("");
        rvPressLine.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvPressLine.setAdapter(new CommonRecycleviewAdapter<String>(lines, this, R.layout.item_hm_line) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int pos) {

            }
        });
        rvBlowLine.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvBlowLine.setAdapter(new CommonRecycleviewAdapter<String>(lines, this, R.layout.item_hm_line) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int pos) {

            }
        });
    }

    private void getBanner() {
        // Entry 0 is spoken on connect and also matches page 0; entry 1 matches page 1.
        voice.add("站在病人背后，用两手臂环绕病人的腰部，一手握拳抵住肋骨下缘与肚脐之间，另一手抓住拳头快速向上挤压，形成一股冲击气流，将堵住气管、喉部的食物硬块等冲出；重复以上手法直到异物排出");
        voice.add("一手握拳抵于腹部肚脐稍上部位，另只手握在上面。靠在椅背、栏杆、水槽等地方，抵紧腹部快速而有力的反复推挤，直到有效。1.一手握拳并用大拇指的一侧顶住上腹部，在肋弓之下、肚脐之上；2.用另一只手抓住握拳的那只手，并迅速用例向上挤压；3.重复动作，直至导致窒息的物体排出");
        List<View> mViews = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        mViews.add(inflater.inflate(R.layout.item_heimlich_banner1, null));
        mViews.add(inflater.inflate(R.layout.item_heimlich_banner2, null));

        // Both page views are inflated once and then added or removed as they come into range, so
        // their state is kept when they are paged back in.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(mViews.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(mViews.get(position));
                return mViews.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reacts once per swipe, when settling starts. It flushes any speech in progress
                // and speaks the current page's text, but only when a device was resolved, and it
                // moves the selected dot.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (mBleDevice != null) {
                        tts.speak(voice.get(viewPager.getCurrentItem()), TextToSpeech.QUEUE_FLUSH, null, null);
                    }
                    dot1.setSelected(viewPager.getCurrentItem() == 0);
                    dot2.setSelected(viewPager.getCurrentItem() == 1);
                }
            }
        });
    }

    /**
     * Works on the hex text, two characters per byte, so hex indexes are halved to get byte
     * offsets. It extracts one packet, updates both bars, and recurses on the bytes after the next
     * marker while enough data remains. Only Resources.NotFoundException, which the colour lookups
     * in setHeight can throw, is caught here; other exceptions reach the notify callback.
     */
    private void processingData(byte[] bytes, String hexString) {

        try {

            if (bytes.length < 3) return;

            // The marker searches below find the packet header and trailer; each check returns if
            // a marker is missing or its two bytes are not adjacent, that is, two hex characters
            // apart.
            if (!hexString.contains("")) return; //是否包含包头

            int start_index = hexString.indexOf("");
            if (hexString.indexOf("", start_index + 1) == -1) {
                return;
            }

            int next_index = hexString.indexOf("", start_index + 1);
            if (next_index != start_index + 2) { //不相邻
                return;
            }

            if (hexString.indexOf("", start_index + 1) == -1) {
                return;
            }
            if (hexString.indexOf("", start_index + 1) == -1) {
                return;
            }
            if (hexString.indexOf("", start_index + 1) + 2 != hexString.indexOf("", start_index + 1)) { //不相邻
                return;
            }

            int hexStart = hexString.indexOf("");  //包头
            int hexEnd = hexString.indexOf("", start_index + 2);   //包尾
            // Copies from the header byte through the trailer byte inclusive; for example, a
            // header at hex 0 and a trailer at hex 14 give 8 bytes starting at byte 0.
            byte[] data = ByteUtils.getByteArr(bytes, hexStart / 2, (hexEnd - hexStart) / 2 + 1);

            //短包只关闭进度框
            if (hexString.length() == 12) {
                // A 12-character hex string is a 6-byte packet, which carries no readings and only
                // closes the connection progress dialog.
                OpenBleProgreessDialog.dismiss();
                return;
            }

            int mm_value;
            int pa_value;

            // Only packets longer than 6 bytes carry readings: byte 3 is the blow value and byte 4
            // the press value, masked to 0 to 255. Shorter packets reset both bars to zero.
            if (data.length > 3 + 3) {
                mm_value = data[3] & 0xff;
                pa_value = data[4] & 0xff;
            } else {
                mm_value = 0;
                pa_value = 0;
            }

            setHeight(mm_value, viewBlow, 0);
            setHeight(pa_value, viewPress, 1);

            // A falling reading, such as 7 after 9, restarts the one-second clear timer for that
            // bar; equal or rising readings do not touch the timer.
            if (pa_value >= currentPress) {
                directionPress = 1;
            } else {
                directionPress = 0;
                clearPress();
            }
            if (mm_value >= currentBlow) {
                directionBlow = 1;
            } else {
                directionBlow = 0;
                clearBlow();
            }
            currentPress = pa_value;
            currentBlow = mm_value;
            // Searches again from two characters past the first header hit, so the same header is
            // not found again.
            next_index = hexString.indexOf("", start_index + 2);

            // Stops unless at least 10 bytes remain from next_index. For example, a length of 40
            // and next_index 16 give 12 bytes, so the recursion takes 11 bytes starting at byte 9.
            if ((hexString.length() - next_index) / 2 < 10) return;
            byte[] nextBytes = ByteUtils.getByteArr(bytes, next_index / 2 + 1, bytes.length - next_index / 2 - 1);
            processingData(nextBytes, Tool._byteToHexString(nextBytes));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            try {
                if (isFinishing()) {
                    return;
                }
                // The progress dialog appears 500 ms later, so it is shown only after the
                // connection attempt is already under way.
                handler.postDelayed(() -> {
                    OpenBleProgreessDialog.show(HeimlichTrainAct.this, "");
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            // If the link still reports connected, an empty write is sent and the device is
            // disconnected; otherwise every device is dropped. Then, unless finishing, it
            // reconnects, so attempts repeat until a connect succeeds or the activity finishes.
            try {
                //连接失败，先断开再重新连接
                if (mBleDevice != null && mBleManager.isConnected(mBleDevice.getMac())) {
                    //断开
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                    mBleManager.disconnect(mBleDevice);
                } else {
                    mBleManager.disconnectAllDevice();
                }

                if (isFinishing()) {
                    return;
                }
                if (mBleDevice != null) {
                    mBleManager.connect(mBleDevice, bleGattCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            try {
                // A connection that completes while the activity is finishing is torn down after
                // 500 ms instead of being used.
                if (isFinishing()) {
                    //关闭连接
                    handler.postDelayed(() -> {
                        if (mBleDevice != null && mBleManager.isConnected(mBleDevice.getMac())) {
                            mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                            mBleManager.disconnect(mBleDevice);
                        } else {
                            mBleManager.disconnectAllDevice();
                        }
                    }, 500);
                    return;
                }
                tts.speak(voice.get(0), TextToSpeech.QUEUE_FLUSH, null, null);
                mBleDevice = bleDevice;
                OpenBleProgreessDialog.dismiss();
                // The steps are staggered by 500 ms so notifications are enabled on ReadUUID
                // before the empty write to WriteUUID is issued. Both posted steps read
                // mBleDevice, which was assigned just above.
                handler.postDelayed(() -> {
                    mBleManager.notify(mBleDevice, Config.MainServiceUUID, Config.ReadUUID, bleNotifyCallback);
                    handler.postDelayed(() -> {
                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                    }, 500);
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            // Every disconnect, including the ones this class starts, posts the same teardown 500
            // ms later: an empty write and a disconnect while still connected, otherwise
            // disconnecting all devices.
            try {
                //关闭连接
                handler.postDelayed(() -> {
                    if (mBleDevice != null && mBleManager.isConnected(mBleDevice.getMac())) {
                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                        mBleManager.disconnect(mBleDevice);
                    } else {
                        mBleManager.disconnectAllDevice();
                    }
                }, 500);
                if (isFinishing()) {
                    return;
                }
                OpenBleProgreessDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            Log.d("通知打开成功", "");
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            Log.d("通知打开失败", "");
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            Log.d("", "" + Tool.byteToHexString(data));
            // Both hex helpers are called: one result is only logged, and the other is the text
            // that processingData parses.
            processingData(data, Tool._byteToHexString(data));
        }
    };

    private BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            Log.d("", "");
        }

        @Override
        public void onWriteFailure(BleException exception) {
            Log.d("", "");
            ToastUtils.showShortToast("指令发送失败");
            try {
                // After a failed write the device is disconnected 500 ms later, which in turn runs
                // onDisConnected.
                handler.postDelayed(() -> {
                    mBleManager.disconnect(mBleDevice);
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers are cancelled and set to null so that clearPress and clearBlow, which check
        // for null, schedule nothing more. Speech is stopped and BLE is disconnected before the
        // manager and the dialog are released.
        unbinder.unbind();
        if (pressTimer != null) {
            pressTimer.cancel();
            pressTimer.purge();
            pressTimer = null;
        }
        if (blowTimer != null) {
            blowTimer.cancel();
            blowTimer.purge();
            blowTimer = null;
        }
        tts.shutdown();
        if (mBleManager != null) {
            mBleManager.disconnectAllDevice();
        }
        OpenBleProgreessDialog.destroy();
        mBleManager.destroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Asks for generic Chinese first, and switches to Simplified Chinese only when the
            // first call reports the language as usable.
            int result = tts.setLanguage(Locale.CHINESE);
            if (result != TextToSpeech.LANG_MISSING_DATA
                    && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
            }

        }
    }
}
