// Stand-in for a device: a Bluetooth ID-card reader named CVR-100B, bonded to this run's adapter, answering on the RFCOMM
// socket the app opens to it (Robolectric's ShadowBluetoothSocket streams), frame by frame from a background thread:
// AA AA AA 96 69, two length bytes, 00 00 status, data, XOR checksum of the bytes from the length on. SAM number, find
// (9F, or 80 with no card), select (90) and read (256-byte UCS-2LE text block, 1024-byte photo and fingerprint blocks;
// 41, read failed, with no card); other writes (aut, sleep, wake) get no answer. The card comes from a UTF-8 properties file that
// the person running it writes (name, sex 1/2, nation 01..56, birth yyyyMMdd, address, id, authority, from, to: yyyyMMdd
// or 长期), read again for every command; no file or no id there means no card. It keeps every frame the app wrote.
// Robolectric's device shadow leaves createInsecureRfcommSocketToServiceRecord (which the app calls) to the framework:
// register Link (@Config(shadows = CardReaderDevice.Link.class)) so the reader gets the socket made for it.
package standin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public class CardReaderDevice {
    public static final String NAME = "CVR-100B", ADDRESS = "00:0C:BF:10:0B:01";
    private static final byte[] HEAD = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
    // field widths of the text block, in bytes: name, sex, nation, birth, address, id, authority, from, to, reserved
    private static final String[] KEYS = {"name", "sex", "nation", "birth", "address", "id", "authority", "from", "to", ""};
    private static final int[] WIDTHS = {30, 2, 4, 16, 70, 36, 30, 16, 16, 36};
    private static volatile CardReaderDevice current;

    public final BluetoothDevice device;
    private final File card;
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());

    private CardReaderDevice(BluetoothDevice device, File card) {
        this.device = device;
        this.card = card;
    }

    /** Makes the reader known: Bluetooth on, CVR-100B among the bonded devices, the card read from cardFile. */
    public static CardReaderDevice install(File cardFile) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return current = new CardReaderDevice(device, cardFile);
    }

    /** The frames the app wrote, in order. */
    public List<byte[]> written() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    private void serve(BluetoothSocket socket) {
        Thread t = new Thread(() -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            boolean connected = false;
            try {
                InputStream fromApp = shadowOf(socket).getOutputStreamSink();
                while (current == this && (!connected || socket.isConnected())) {
                    connected |= socket.isConnected();
                    int n = fromApp.available();
                    if (n == 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    byte[] b = new byte[n];
                    in.write(b, 0, fromApp.read(b));
                    byte[] buf = in.toByteArray();
                    int off = 0;
                    while (off < buf.length) { // a frame by its length; anything else as it came
                        boolean framed = buf[off] == HEAD[0];
                        if (framed && buf.length - off < 7) break;
                        int len = framed ? ((buf[off + 5] & 0xFF) << 8 | buf[off + 6] & 0xFF) + 7 : buf.length - off;
                        if (buf.length - off < len) break;
                        byte[] frame = Arrays.copyOfRange(buf, off, off + len);
                        off += len;
                        written.add(frame);
                        byte[] answer = answer(frame);
                        if (answer != null) send(socket, answer);
                    }
                    in.reset();
                    in.write(buf, off, buf.length - off);
                }
            } catch (IOException | InterruptedException e) {
                // the app closed the socket
            }
        }, "CVR-100B");
        t.setDaemon(true);
        t.start();
    }

    private byte[] answer(byte[] f) throws IOException {
        if (f.length < 10 || !Arrays.equals(Arrays.copyOf(f, 5), HEAD)) return null;
        byte[] text = text();
        int cmd = (f[7] & 0xFF) << 8 | f[8] & 0xFF;
        switch (cmd) {
            case 0x12FF: // SAM number
                return frame(0x90, new byte[]{5, 0, 1, 0, 0x19, 0, 0, 0, 0x40, (byte) 0xE2, 1, 0, (byte) 0xD2, 4, 0, 0});
            case 0x2001: // find
                return text == null ? frame(0x80, new byte[0]) : frame(0x9F, new byte[4]);
            case 0x2002: // select
                return text == null ? frame(0x80, new byte[0]) : frame(0x90, new byte[8]);
            case 0x3010: // read text, photo and fingerprint
                if (text == null) return frame(0x41, new byte[0]);
                byte[] data = new byte[6 + 256 + 1024 + 1024];
                System.arraycopy(new byte[]{1, 0, 4, 0, 4, 0}, 0, data, 0, 6);
                System.arraycopy(text, 0, data, 6, 256);
                return frame(0x90, data);
            default:
                return null;
        }
    }

    /** The card's 256-byte text block, or null when the file holds no card. */
    private byte[] text() throws IOException {
        Properties p = new Properties();
        if (card.isFile()) {
            try (Reader r = Files.newBufferedReader(card.toPath(), StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        if (p.getProperty("id", "").trim().isEmpty()) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < KEYS.length; i++) {
            byte[] field = new byte[WIDTHS[i]];
            for (int j = 0; j < field.length; j += 2) field[j] = ' ';
            byte[] value = p.getProperty(KEYS[i], "").trim().getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(value, 0, field, 0, Math.min(value.length, field.length));
            out.write(field);
        }
        return out.toByteArray();
    }

    private static byte[] frame(int status, byte[] data) {
        int len = 3 + data.length + 1;
        byte[] f = new byte[len + 7];
        System.arraycopy(HEAD, 0, f, 0, 5);
        f[5] = (byte) (len >> 8);
        f[6] = (byte) len;
        f[9] = (byte) status;
        System.arraycopy(data, 0, f, 10, data.length);
        for (int i = 5; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    /** Writes in pieces that fit the socket's pipe (1024 bytes), so the app reads them as they come. */
    private static void send(BluetoothSocket socket, byte[] answer) throws IOException, InterruptedException {
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        InputStream appSide = socket.getInputStream();
        for (int off = 0; off < answer.length; ) {
            int n = Math.min(answer.length - off, 1024 - appSide.available());
            if (n <= 0) {
                Thread.sleep(2);
                continue;
            }
            toApp.write(answer, off, n);
            off += n;
        }
    }

    /** Robolectric's device shadow, handing the RFCOMM socket the app opens to the reader to it. */
    @Implements(BluetoothDevice.class)
    public static class Link extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice self;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = reflector(Framework.class, self).createInsecureRfcommSocketToServiceRecord(uuid);
            CardReaderDevice reader = current;
            if (reader != null && reader.device.getAddress().equals(self.getAddress())) reader.serve(socket);
            return socket;
        }
    }

    @ForType(BluetoothDevice.class)
    interface Framework {
        @Direct
        BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException;
    }
}
