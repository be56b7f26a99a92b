// Stand-in for a device: a BLE manikin (NBee- CPR, NB10- Heimlich, NB- trauma, NB11-/NB12- other) with service FFF0, notify
// characteristic FFF1 (CCCD 2902) and write characteristic FFF2, answering android.bluetooth through Robolectric's shadows.
// A scan finds it (add it before the scan starts), the app connects to it, and it sends notification frames (each behind its
// head): from code (send) or, while notifications are on, one hex frame per line of a file (frames) that the person running it
// writes, one line every 100 ms; blank lines and lines starting with # are skipped. It keeps every write of the app (written)
// and passes each one to a hook (onWrite), which may answer. A CPR manikin (NBee-) answers the app's 0x03 instruct naming it
// (0x03, then its MAC's 6 bytes; sent after a reconnect when it stayed silent) by sending that instruct back.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

@SuppressWarnings("deprecation")
public class Manikin {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name, mac;
    private final List<byte[]> written = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private byte[] head = new byte[0];
    private Consumer<byte[]> onWrite;
    private File frames;
    private int fed;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;

    private Manikin(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** Makes a manikin known to this run's Bluetooth adapter (which must be on): named device, scan result, GATT server. */
    public static Manikin add(String name, String mac, int rssi) {
        Manikin m = new Manikin(name, mac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(m::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
        return m;
    }

    /** The start command's manikins: one per prefix, frames from dir/NAME.txt, writes logged to dir/NAME.txt.written. */
    public static List<Manikin> addDefaults(File dir) {
        String[] names = {"NBee-0001", "NB10-0001", "NB-0001", "NB11-0001", "NB12-0001"};
        List<Manikin> all = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Manikin m = add(names[i], "A0:B1:C2:D3:E4:0" + (i + 1), -50 - i).frames(new File(dir, names[i] + ".txt"));
            all.add(i == 0 ? m.head(6) : m);
        }
        return all;
    }

    /** Every notification starts with this many bytes (zeros) before the frame; a CPR manikin has 6. */
    public Manikin head(int bytes) {
        head = new byte[bytes];
        return this;
    }

    /** Reads frames from this file while notifications are on; lines already sent stay sent. */
    public Manikin frames(File file) {
        frames = file;
        return this;
    }

    /** Called on the main thread with each write of the app, after it is kept; the hook may send an answer. */
    public Manikin onWrite(Consumer<byte[]> hook) {
        onWrite = hook;
        return this;
    }

    /** Sends each frame as one notification behind the head; false (nothing sent) unless connected with notifications on. */
    public boolean send(byte[]... frameList) {
        if (!notifying) return false;
        for (byte[] frame : frameList) {
            byte[] value = Arrays.copyOf(head, head.length + frame.length);
            System.arraycopy(frame, 0, value, head.length, frame.length);
            notify.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
        }
        return true;
    }

    public boolean sendHex(String... hexFrames) {
        byte[][] list = new byte[hexFrames.length][];
        for (int i = 0; i < hexFrames.length; i++) list[i] = bytes(hexFrames[i]);
        return send(list);
    }

    /** Every write of the app so far, oldest first. */
    public List<byte[]> written() {
        return new ArrayList<>(written);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    public boolean isNotifying() {
        return notifying;
    }

    public static byte[] bytes(String hex) {
        hex = hex.replaceAll("\\s", "");
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    private void connected(BluetoothGatt g) {
        main.removeCallbacks(tick);
        gatt = g;
        notifying = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt s = shadowOf(g);
        s.addDiscoverableService(service);
        s.allowCharacteristicNotification(notify);
        s.setGattCallback(new Server(s.getGattCallback()));
        main.postDelayed(() -> {   // a link takes a moment to come up, as a real one does
            if (gatt == g) s.notifyConnection(mac);
        }, 800);
    }

    private void tick() {
        if (!notifying || frames == null) return;
        List<String> lines = new ArrayList<>();
        try {
            if (frames.exists()) {
                for (String line : Files.readAllLines(frames.toPath())) {
                    if (!line.trim().isEmpty() && !line.trim().startsWith("#")) lines.add(line);
                }
            }
        } catch (IOException ignored) {
            // read again on the next tick
        }
        try {
            if (fed < lines.size()) sendHex(lines.get(fed++));
        } catch (NumberFormatException e) {
            // not a hex frame: skipped
        }
        main.postDelayed(tick, 100);
    }

    /** The app's GATT callback as the shadow calls it, with the manikin's side of each event first. */
    private final class Server extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Server(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g == gatt && newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
                main.removeCallbacks(tick);
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g == gatt && CCCD.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                main.removeCallbacks(tick);
                if (notifying && frames != null) main.postDelayed(tick, 100);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            written.add(value);
            if (frames != null) {
                try {
                    Files.write(new File(frames.getPath() + ".written").toPath(), (hex(value) + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException ignored) {
                    // the log is for the person running it; the write itself is kept above
                }
            }
            app.onCharacteristicWrite(g, ch, status);
            if (onWrite != null) onWrite.accept(value);
            if (name.startsWith("NBee-") && hex(value).equals("03" + mac.replace(":", ""))) main.post(() -> send(value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            app.onCharacteristicChanged(g, ch, value);
        }
    }
}
