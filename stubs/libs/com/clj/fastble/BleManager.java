// Stand-in for FastBle's BleManager (com.clj.fastble), not served by Maven Central: a BLE central over android.bluetooth.
// connect: connectGatt, then discoverServices; success once services are found. A failed or timed-out attempt
// (operate timeout) is retried setReConnectCount times, then onConnectFail. notify: setCharacteristicNotification and
// the CCCD (0x2902) written with ENABLE_NOTIFICATION_VALUE. write: one characteristic write of the bytes given (empty
// too). scan: BluetoothLeScanner for SCAN_TIME ms. GATT events are posted to the main thread; every callback runs there.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long SCAN_TIME = 10000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Conn> conns = new HashMap<>();
    private Application context;
    private boolean log;
    private int reconnectCount;
    private long reconnectInterval;
    private long operateTimeout = 5000;
    private Scan scan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reconnectCount = count;
        reconnectInterval = interval;
        return this;
    }

    public BleManager setOperateTimeout(long millis) {
        operateTimeout = millis;
        return this;
    }

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)), callback);
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        Conn old = conns.remove(device.getMac());
        if (old != null) old.close();
        Conn c = new Conn(device, callback);
        conns.put(device.getMac(), c);
        main.post(callback::onStartConnect);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            c.retries = 0;
            main.post(() -> {
                if (!c.closed) c.attemptFailed("Bluetooth is off");
            });
        } else {
            c.attempt();
        }
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        Conn c = connected(device);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(service, characteristic);
        BluetoothGattDescriptor cccd = ch == null ? null : ch.getDescriptor(CCCD);
        if (cccd == null || !c.gatt.setCharacteristicNotification(ch, true)) {
            main.post(() -> callback.onNotifyFailure(new BleException("notify: not connected, or no such characteristic/CCCD")));
            return;
        }
        Op op = c.start(null, callback, ch.getUuid(), null);
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!c.gatt.writeDescriptor(cccd)) main.post(() -> c.finish(op, false));
    }

    public void write(BleDevice device, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        Conn c = connected(device);
        BluetoothGattCharacteristic ch = c == null ? null : c.find(service, characteristic);
        if (ch == null) {
            main.post(() -> callback.onWriteFailure(new BleException("write: not connected, or no such characteristic")));
            return;
        }
        // Sends the data as one characteristic write and reports onWriteSuccess(1, 1, data) once,
        // unlike FastBle, whose write splits data longer than 20 bytes into packets and reports
        // each packet, and which fails null or empty data with onWriteFailure instead of writing
        // it.
        Op op = c.start(callback, null, ch.getUuid(), data);
        ch.setValue(data);
        if (!c.gatt.writeCharacteristic(ch)) main.post(() -> c.finish(op, false));
    }

    public boolean isConnected(BleDevice device) {
        return isConnected(device.getMac());
    }

    public boolean isConnected(String mac) {
        Conn c = conns.get(mac);
        return c != null && c.connected;
    }

    /** Closes the link; onDisConnected(true, ...) follows if it was connected. */
    public void disconnect(BleDevice device) {
        Conn c = conns.remove(device.getMac());
        if (c == null) return;
        boolean wasConnected = c.connected;
        BluetoothGatt gatt = c.gatt;
        c.close();
        log("disconnect " + device.getMac());
        if (wasConnected) main.post(() -> c.callback.onDisConnected(true, c.device, gatt, BluetoothGatt.GATT_SUCCESS));
    }

    public void disconnectAllDevice() {
        for (Conn c : new ArrayList<>(conns.values())) disconnect(c.device);
    }

    /** Closes every link and scan, and drops every callback still pending. */
    public void destroy() {
        for (Conn c : conns.values()) c.close();
        conns.clear();
        if (scan != null) scan.stop();
        main.removeCallbacksAndMessages(null);
    }

    /** Stops a running scan without reporting it. */
    public void cancelScan() {
        // Stops the scan without calling onScanFinished, unlike FastBle, whose cancelScan still
        // ends with onScanFinished and the devices found so far.
        if (scan != null) scan.stop();
    }

    public void scan(BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null || scan != null) {
            main.post(() -> callback.onScanStarted(false));
            return;
        }
        scan = new Scan(scanner, callback);
        main.post(() -> callback.onScanStarted(true));
        scanner.startScan(scan);
        main.postDelayed(scan, SCAN_TIME);
    }

    private Conn connected(BleDevice device) {
        Conn c = device == null ? null : conns.get(device.getMac());
        return c != null && c.connected ? c : null;
    }

    private void log(String msg) {
        if (log) Log.d("FastBle", msg);
    }

    /** One pending notify set-up or write; run() is its timeout. */
    private static final class Op implements Runnable {
        final Conn conn;
        final BleWriteCallback write;
        final BleNotifyCallback notify;
        final UUID characteristic;
        final byte[] data;

        Op(Conn conn, BleWriteCallback write, BleNotifyCallback notify, UUID characteristic, byte[] data) {
            this.conn = conn;
            this.write = write;
            this.notify = notify;
            this.characteristic = characteristic;
            this.data = data;
        }

        @Override
        public void run() {
            conn.finish(this, false);
        }
    }

    private final class Conn {
        final BleDevice device;
        final BleGattCallback callback;
        final ArrayList<Op> ops = new ArrayList<>();
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final Runnable timeout = () -> attemptFailed("connect timeout");
        final Runnable retry = this::attempt;
        BluetoothGatt gatt;
        boolean connected, closed;
        int retries = reconnectCount;

        final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                main.post(() -> {
                    if (closed || g != gatt) return;
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!connected && !g.discoverServices()) attemptFailed("discoverServices refused");
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        if (!connected) {
                            attemptFailed("connect failed, status " + status);
                            return;
                        }
                        conns.remove(device.getMac());
                        close();
                        log("disconnected " + device.getMac() + " status " + status);
                        callback.onDisConnected(false, device, g, status);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> {
                    if (closed || g != gatt || connected) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        attemptFailed("service discovery failed, status " + status);
                        return;
                    }
                    main.removeCallbacks(timeout);
                    connected = true;
                    log("connected " + device.getMac());
                    callback.onConnectSuccess(device, g, status);
                });
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                main.post(() -> {
                    if (g == gatt) finishFirst(true, status == BluetoothGatt.GATT_SUCCESS);
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                main.post(() -> {
                    if (g == gatt) finishFirst(false, status == BluetoothGatt.GATT_SUCCESS);
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
                changed(g, ch.getUuid(), value.clone());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
                changed(g, ch.getUuid(), ch.getValue() == null ? new byte[0] : ch.getValue().clone());
            }
        };

        Conn(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void attempt() {
            log("connecting " + device.getMac());
            // Each attempt times out after the operate timeout (5000 ms unless set), unlike
            // FastBle, which times out a connection by its separate connect-over-time setting,
            // 10000 ms by default.
            main.postDelayed(timeout, operateTimeout);
            gatt = device.getDevice().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }

        void attemptFailed(String why) {
            main.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            log("connect attempt failed " + device.getMac() + ": " + why);
            if (retries > 0) {
                retries--;
                main.postDelayed(retry, reconnectInterval);
            } else {
                conns.remove(device.getMac());
                closed = true;
                callback.onConnectFail(device, new BleException(why));
            }
        }

        BluetoothGattCharacteristic find(String service, String characteristic) {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        }

        Op start(BleWriteCallback write, BleNotifyCallback notify, UUID characteristic, byte[] data) {
            Op op = new Op(this, write, notify, characteristic, data);
            ops.add(op);
            main.postDelayed(op, operateTimeout);
            return op;
        }

        void finishFirst(boolean notifyOp, boolean ok) {
            for (Op op : ops) {
                if ((op.notify != null) == notifyOp) {
                    finish(op, ok);
                    return;
                }
            }
        }

        void finish(Op op, boolean ok) {
            if (!ops.remove(op)) return;
            main.removeCallbacks(op);
            if (op.notify != null) {
                if (ok) notifies.put(op.characteristic, op.notify);
                if (ok) op.notify.onNotifySuccess();
                else op.notify.onNotifyFailure(new BleException("notify set-up failed or timed out"));
            } else {
                if (ok) op.write.onWriteSuccess(1, 1, op.data);
                else op.write.onWriteFailure(new BleException("write failed or timed out"));
            }
        }

        void changed(BluetoothGatt g, UUID characteristic, byte[] value) {
            main.post(() -> {
                BleNotifyCallback cb = notifies.get(characteristic);
                if (!closed && g == gatt && cb != null) cb.onCharacteristicChanged(value);
            });
        }

        void close() {
            closed = true;
            connected = false;
            main.removeCallbacks(timeout);
            main.removeCallbacks(retry);
            for (Op op : ops) main.removeCallbacks(op);
            ops.clear();
            notifies.clear();
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }
    }

    private final class Scan extends ScanCallback implements Runnable {
        final BluetoothLeScanner scanner;
        final BleScanCallback callback;
        final Map<String, BleDevice> found = new LinkedHashMap<>();

        Scan(BluetoothLeScanner scanner, BleScanCallback callback) {
            this.scanner = scanner;
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            main.post(() -> {
                String mac = result.getDevice().getAddress();
                if (scan != this || found.containsKey(mac)) return;
                BleDevice d = new BleDevice(result.getDevice(), result.getRssi());
                found.put(mac, d);
                callback.onScanning(d);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            main.post(this);
        }

        /** Time is up (or the scan failed): stop and report what was found. */
        @Override
        public void run() {
            if (scan != this) return;
            stop();
            callback.onScanFinished(new ArrayList<>(found.values()));
        }

        void stop() {
            scan = null;
            main.removeCallbacks(this);
            scanner.stopScan(this);
        }
    }
}
