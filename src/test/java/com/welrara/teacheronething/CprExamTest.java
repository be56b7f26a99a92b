/*
 * Runs the CPR exam screen against two simulated BLE manikins, a and b. Each manikin takes 20-byte
 * frames and records every command the app writes. The tests check the live counts, the computed
 * score and key check, and the sheet the server stores. They also cover reconnecting a manikin
 * that falls silent, swapping to the other device, dropping truncated frames, and retrying a
 * failed submit. Before each test, taps are re-enabled, a static dialog is cleared, Bluetooth and
 * location are enabled, and both devices are added to the first saved device group.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.background;
import static com.welrara.teacheronething.AppDriver.sheets;
import static com.welrara.teacheronething.AppDriver.tap;
import static com.welrara.teacheronething.AppDriver.text;
import static com.welrara.teacheronething.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonObject;
import com.welrara.teacheronething.activity.BleConfiguredAct;
import com.welrara.teacheronething.activity.CprAutoExamAct;
import com.welrara.teacheronething.activity.CprExamFormAct;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.dialog.OpenBleProgreessDialog;
import com.welrara.teacheronething.utils.SPU;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.Manikin;

/** Job J20: the CPR exam with a manikin on course 110, its device swap and the reconnect of a silent manikin. */
@RunWith(RobolectricTestRunner.class)
public class CprExamTest {
    /**
     * Addresses of a and b. exam(A) starts the exam on a.
     */
    private static final String A = "A0:00:00:00:11:01", B = "A0:00:00:00:11:02";
    private Manikin a, b;

    @Before
    public void manikins() throws ReflectiveOperationException {
        // Sets ButterKnife's static debounce flag back to true, so taps work even if an earlier
        // test left the flag off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        OpenBleProgreessDialog.destroy(); // a static dialog left from another test's window
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Bluetooth must be on and location granted before the app scans.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a = Manikin.add("NBee-1101", A, -40).head(6);
        b = Manikin.add("NBee-1102", B, -41).head(6);
        // Adds both devices to the first saved group with the same name, address and signal value
        // they advertise. get(0) needs at least one saved group.
        List<ConfiguredBleBean> saved = SPU.getBleList(app);
        saved.get(0).getList().add(new ConfiguredBleBean.BleBean("-40", "NBee-1101", A, ""));
        saved.get(0).getList().add(new ConfiguredBleBean.BleBean("-41", "NBee-1102", B, ""));
        SPU.setBleList(app, saved);
    }

    @Test
    public void examWithAManikinFromTheStartFillsSignsSavesAndShowsTheSheet() {
        AppDriver d = AppDriver.loggedIn("teacher01");
        // Finds the course row by title, opens it, and then opens desk row 3.
        d.until(() -> d.rows(R.id.rv_class) == 10);
        int c = 0;
        while (!"一级救护师复训班".equals(text(d.row(R.id.rv_class, c), R.id.tv_class_name))) c++;
        d.open(d.row(R.id.rv_class, c));
        d.open(d.row(R.id.rv_content, 3).findViewById(R.id.tv_title2));
        // Waits until the exam type layout is visible and the switch has loaded in the closed
        // state, then opens it.
        d.until(() -> d.view(R.id.layout_type1).isShown() && d.view(R.id.tv_close).isSelected());
        d.click(R.id.iv_switch).until(() -> d.view(R.id.iv_switch).isSelected());
        d.open(d.view(R.id.layout_type1));
        assertTrue(d.current instanceof BleConfiguredAct);
        // Picks device 0 of group 0, which is manikin a.
        d.open(d.device(0, 0));
        // The student list is kept so the test can return to it after the exam.
        Activity list = d.current;
        d.until(() -> d.rows(R.id.rv_number) == 2);
        int row = d.rowOf("李娜");
        d.open(d.row(R.id.rv_number, row).findViewById(R.id.tv_start_exam));
        assertTrue(d.current instanceof CprAutoExamAct);
        assertEquals("李娜", d.text(R.id.tv_name));

        // connected to the picked manikin, notifying, the start command written (a blank in the code)
        d.until(() -> a.isNotifying() && a.written().size() == 1);
        // The start command is a zero-length write.
        assertEquals(0, a.written().get(0).length);
        // Type 0x12 puts 30 at byte 7 and type 0x14 puts 2 at byte 16, which yields the displayed
        // 30 and 2. The 8-byte frame must leave these counts unchanged.
        a.send(frame(0x11, 12, 1), frame(0x12, 6, 0, 30), frame(0x14, 16, 2), new byte[]{0, 0, 0, 0, 0x12, 0, 0, 99});
        d.settle();
        assertEquals("30 2", d.text(R.id.tv_press) + " " + d.text(R.id.tv_blow));

        // part 3: position wrong in cycles 1 and 2 (3 of 5 still pass); part 4: one ventilation cycle wrong; then the stop
        a.send(frame(0x13, 5, 1, 2), frame(0x17, 15, 1));
        d.settle();
        // The 0x17 frame makes the app write a second command, the stop.
        assertEquals(2, a.written().size());
        assertEquals("4 不合格 重点考核全部合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result) + " " + d.text(R.id.tv_key_check));
        assertEquals(R.mipmap.img_cuo, background(d.row(R.id.rv_form_center, 0).findViewById(R.id.iv_cycle2)));
        assertEquals(R.mipmap.img_dui, background(d.row(R.id.rv_form_center, 0).findViewById(R.id.iv_result)));
        assertEquals("4", text(d.row(R.id.rv_form_center, 6), R.id.tv_result));

        // the teacher's toggles: 6 + 2 + 5 + 4 + 4 = 21 passes, 20 does not
        for (int id : new int[]{R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4, R.id.tv_res5, R.id.tv_res6}) tap(d.view(id));
        tap(d.row(R.id.rv_form_center, 4).findViewById(R.id.layout_cycle1));
        for (int id : new int[]{R.id.layout_cycle1, R.id.layout_cycle2, R.id.layout_cycle3, R.id.layout_cycle4, R.id.layout_cycle5})
            tap(d.row(R.id.rv_form_center, 5).findViewById(id));
        for (int i = 0; i < 4; i++) tap(d.row(R.id.rv_form_bottom, i).findViewById(R.id.tv_result));
        assertEquals("21 合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result));
        tap(d.row(R.id.rv_form_bottom, 0).findViewById(R.id.tv_result));
        assertEquals("20 不合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result));
        tap(d.row(R.id.rv_form_bottom, 0).findViewById(R.id.tv_result));

        d.sign(d.view(R.id.iv_signature));
        // Polls the server until one xffs sheet for course 110 and user 2002 exists.
        d.click(R.id.tv_submit).until(() -> sheets("xffs", "110", "2002").size() == 1);
        JsonObject sheet = sheets("xffs", "110", "2002").get(0);
        // Checks the stored fields in a single string: exam flag, points, state, key project, the
        // six press-position marks, the six press-blow marks, and examine.
        assertEquals("1 21 1 1 0,0,1,1,1,1 1,1,1,0,1,4 2", sheet.get("isExam") + " " + sheet.get("point").getAsInt() + " " + sheet.get("state")
                + " " + sheet.get("keyProject") + " " + sheet.get("pressPlaceState").getAsString() + " " + sheet.get("pressBlowState").getAsString()
                + " " + sheet.get("examine"));
        // After a submit the app disconnects from the manikin.
        d.until(() -> !a.isConnected());

        d.back(list);
        // Back on the list, the row's button now reads 考核表 and shows the pass icon. Opening it
        // shows the saved sheet in CprExamFormAct.
        d.until(() -> "考核表".equals(text(d.row(R.id.rv_number, row), R.id.tv_start_exam)));
        assertEquals(R.mipmap.img_exam_state_pass, shadowOf(((ImageView) d.row(R.id.rv_number, row).findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId());
        d.open(d.row(R.id.rv_number, row).findViewById(R.id.tv_start_exam));
        assertTrue(d.current instanceof CprExamFormAct);
        d.until(() -> "21".equals(d.score(R.id.tv_score)));
        assertEquals("合格 重点考核全部合格", d.score(R.id.tv_result) + " " + d.text(R.id.tv_key_check));
        assertEquals(R.mipmap.img_cuo, background(d.row(R.id.rv_form_center, 6).findViewById(R.id.iv_cycle4)));
    }

    @Test
    public void aManikinSilentAfterTheStartIsReconnectedWithThe03InstructAndCountsOn() {
        AppDriver d = exam(A);
        d.until(() -> a.isNotifying() && a.written().size() == 1);
        // More than 5 s of main-looper time with no data must make the app drop the connection and
        // reconnect.
        idle(5100);
        assertFalse(a.isConnected());
        d.until(() -> a.written().size() == 2);
        // The second write is the 03 instruct followed by the six bytes of address A.
        assertEquals("03A00000001101", Manikin.hex(a.written().get(1)));
        d.settle();
        // Log tag and message are matched exactly as the app writes them.
        assertTrue(ShadowLog.getLogsForTag("qqqqq").stream().anyMatch(l -> l.msg.equals("无效数据长度7")));

        // after the reconnect the press count comes in 0x12 and the ventilations in 0x11; rate wrong in three cycles fails the key row
        a.send(frame(0x12, 6, 0, 25), frame(0x11, 16, 3), frame(0x13, 10, 1, 1, 1), frame(0x17, 5));
        d.settle();
        assertEquals("25 3", d.text(R.id.tv_press) + " " + d.text(R.id.tv_blow));
        assertEquals("重点考核不合格", d.text(R.id.tv_key_check));
        assertEquals(R.mipmap.img_cuo, background(d.row(R.id.rv_form_center, 1).findViewById(R.id.iv_result)));
    }

    @Test
    public void theSwapRefusesTheDeviceInUseAndReconnectsToThePickedOne() {
        AppDriver d = exam(A);
        Activity exam = d.current;
        d.until(() -> a.isNotifying() && a.written().size() == 1);
        a.send(frame(0x12, 6, 0, 12));
        d.settle();
        // The swap button stays disabled once data has arrived, and becomes enabled after 31 s of
        // looper time.
        assertFalse(d.view(R.id.tv_change).isEnabled());
        idle(31000);
        assertTrue(d.view(R.id.tv_change).isEnabled());

        d.open(d.view(R.id.tv_change));
        assertTrue(d.current instanceof BleConfiguredAct);
        // Device 0 is the one in use, so the picker refuses it with a toast and stays open.
        d.device(0, 0).performClick();
        assertEquals("该设备已被选择", toast());
        // Picking device 1 (manikin b) closes the picker.
        d.device(0, 1).performClick();
        assertTrue(d.current.isFinishing());
        d.back(exam);
        // Returning writes a stop to a and disconnects it. The counts reset to 0 and tv_res1 to 1
        // before b connects and receives its own start.
        assertEquals(2, a.written().size());
        assertFalse(a.isConnected());
        assertEquals("0 1", d.text(R.id.tv_press) + " " + d.text(R.id.tv_res1));
        d.until(() -> b.isNotifying() && b.written().size() == 1);
        b.send(frame(0x12, 6, 0, 8));
        d.settle();
        assertEquals("8", d.text(R.id.tv_press));
    }

    @Test
    public void cutFramesAreDroppedASwapDropsTheDrawingAndAFailedSubmitCanBeRetriedWithTheNewDrawing() {
        AppDriver.loggedIn("teacher01");
        String stored = AppDriver.SERVER.url() + "/oss/file/saved.png";
        SPU.setSignName(RuntimeEnvironment.getApplication(), stored);
        AppDriver d = exam(A);
        Activity exam = d.current;
        d.until(() -> a.isNotifying() && a.written().size() == 1);
        // part 3 frames of 16 and 17 bytes and a part 4 frame of 16 bytes are dropped
        a.send(Arrays.copyOf(frame(0x13, 5, 1), 16), Arrays.copyOf(frame(0x13, 5, 1), 17), frame(0x13, 5, 1), Arrays.copyOf(frame(0x17, 15, 1), 16));
        d.settle();
        assertEquals(1, a.written().size());

        // a drawing, then a swap of the manikin: the sheet starts again without it, and the stored signature is sent
        d.sign(d.view(R.id.iv_signature));
        idle(31000);
        // After the swap the sheet restarts without the drawing. The submit that follows therefore
        // sends the stored signature URL.
        d.open(d.view(R.id.tv_change));
        d.device(0, 1).performClick();
        d.back(exam);
        d.until(() -> b.isNotifying() && b.written().size() == 1);
        b.send(frame(0x12, 6, 0, 1));
        d.click(R.id.tv_submit).until(() -> sheets("xffs", "110", "2012").size() == 1);
        assertEquals(stored, sheets("xffs", "110", "2012").get(0).get("signName").getAsString());

        // a new sheet: the drawing made there is uploaded in place of the stored one, and each failed call lets the teacher submit again
        AppDriver e = exam(A);
        // Manikin a has now seen three writes: the first start, the stop at the swap, and this new
        // start.
        e.until(() -> a.isNotifying() && a.written().size() == 3);
        a.send(frame(0x12, 6, 0, 1));
        e.sign(e.view(R.id.iv_signature));
        // Fails the upload once and then the sheet call once. Neither failure adds a sheet, and
        // each one leaves submit available.
        e.failOnce(e.view(R.id.tv_submit), "POST /oss/file/upload").failOnce(e.view(R.id.tv_submit), "POST /jhpx/padCourseResultNew/xffs");
        assertEquals(1, sheets("xffs", "110", "2012").size());
        e.click(R.id.tv_submit).until(() -> sheets("xffs", "110", "2012").size() == 2);
        String url = sheets("xffs", "110", "2012").get(1).get("signName").getAsString();
        // The third submit uploads the new drawing, so the URL is a fresh file under /oss/file/
        // and not the stored one.
        assertTrue(url.startsWith(AppDriver.SERVER.url() + "/oss/file/") && !url.equals(stored));
    }

    /** CprAutoExamAct opened as StudentListAct opens it, for 孙浩 of course 110. */
    private static AppDriver exam(String mac) {
        Bundle b = new Bundle();
        // Sets the extras StudentListAct passes: device, course and user.
        b.putSerializable("bleData", new ConfiguredBleBean.BleBean("-40", "NBee", mac, ""));
        b.putString("courseId", "110");
        b.putString("userId", "2012");
        b.putString("userName", "孙浩");
        return AppDriver.start(CprAutoExamAct.class, b).settle();
    }

    /** A 20-byte frame: its type at byte 4, values from byte at. */
    private static byte[] frame(int type, int at, int... values) {
        // Values are cast to byte, so only their low 8 bits are kept. at plus the number of values
        // must be at most 20, or the loop throws ArrayIndexOutOfBoundsException.
        byte[] f = new byte[20];
        f[4] = (byte) type;
        for (int i = 0; i < values.length; i++) f[at + i] = (byte) values[i];
        return f;
    }

    private static void idle(long ms) {
        // Advances only the main looper's clock, not real time, so it drives the app's delayed
        // timeouts without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
