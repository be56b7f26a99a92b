/*
 * Drives the CPR practice screen, CprTrainAct, against Manikin objects that answer over shadowed
 * Bluetooth. Each test opens a session and pushes hex frames, either with sendHex or, for manikin
 * a, by appending lines to a temp file. It then checks the live counters, the grading sheet rows
 * and the sheets the server stored. Setup saves both manikins into saved group 0 so the device
 * pickers list them. a.written() counts the commands the app wrote to a, one for each session
 * start or end. Tests that leave the progress dialog open rely on the @After hook to clear it.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.background;
import static com.welrara.teacheronething.AppDriver.sheets;
import static com.welrara.teacheronething.AppDriver.startedClass;
import static com.welrara.teacheronething.AppDriver.text;
import static com.welrara.teacheronething.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welrara.teacheronething.activity.BleConfiguredAct;
import com.welrara.teacheronething.activity.CprTrainAct;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.dialog.OpenBleProgreessDialog;
import com.welrara.teacheronething.utils.SPU;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;

import standin.Manikin;

/** Job J19 on course 107: CPR practice with a stand-in manikin (frames behind a 6-byte head), sheet, submit, device swap. */
@RunWith(RobolectricTestRunner.class)
public class CprTrainTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * a serves every session unless the swap test moves it to b; b only receives commands once the
     * app connects to it.
     */
    private Manikin a, b;
    /**
     * Lines appended to this file reach the app as frames from a, through feed.
     */
    private File file;

    @Before
    public void manikins() throws Exception {
        // Bluetooth is on and location is granted up front, so opening a device list or a session
        // meets no prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh temp file per test, so a starts with no queued frames.
        file = File.createTempFile("nbee", ".txt");
        file.deleteOnExit();
        // Only a gets the file; b has no frame source apart from sendHex.
        a = Manikin.add("NBee-0301", "A0:00:00:00:03:01", -40).head(6).frames(file);
        b = Manikin.add("NBee-0302", "A0:00:00:00:03:02", -41).head(6);
        // Group 0 is the one the CPR tile picks from, so a becomes device(0, 0) and b device(0,
        // 1), in the order they are added.
        List<ConfiguredBleBean> saved = SPU.getBleList(app);
        saved.get(0).getList().add(bean(a));
        saved.get(0).getList().add(bean(b));
        SPU.setBleList(app, saved);
    }

    /** The app drops its one progress dialog when CprTrainAct is destroyed; these tests leave it open. */
    @After
    public void release() {
        OpenBleProgreessDialog.destroy();
    }

    @Test
    public void practiceFromTheStartShowsFramesFillsTheSheetAndSavesIt() throws Exception {
        // Walks the whole path: course list, operation desk, practice menu, device pick, student
        // list, session.
        AppDriver d = AppDriver.loggedIn("teacher01");
        d.until(() -> d.rows(R.id.rv_class) == 10);
        int i = 0;
        while (!"CPR+AED专项培训".equals(text(d.row(R.id.rv_class, i), R.id.tv_class_name))) i++;
        d.waitAndTap(d.row(R.id.rv_class, i));
        d.next();
        // Row 2 of the operation desk opens the practice menu, and img1 is the CPR tile.
        d.waitAndTap(d.row(R.id.rv_content, 2).findViewById(R.id.tv_title2));
        d.next();
        d.waitAndTap(d.view(R.id.img1));
        d.next();
        // device(0, 0) is manikin a, saved first in setup.
        d.waitAndTap(d.device(0, 0));
        Activity list = d.next().current;
        d.until(() -> d.rows(R.id.rv_number) == 2);
        // The two student rows can come in either order, so the row is chosen by the student's
        // name.
        int row = text(d.row(R.id.rv_number, 0), R.id.tv_name).equals("杨磊") ? 0 : 1;
        d.waitAndTap(d.row(R.id.rv_number, row));
        // Peeked, not consumed: the same Intent is later handed back to the list with
        // receiveResult.
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals(CprTrainAct.class, startedClass());
        Activity train = d.next().current;
        // The session has started once a is notifying and has received exactly one command.
        d.until(() -> a.isNotifying() && a.written().size() == 1);
        // While a session runs the operate button reads 结束培训; when idle it reads 开始培训.
        assertEquals("结束培训", d.text(R.id.tv_operate));

        // frames written to the manikin's file show live: 0x11 compression and ventilation, 0x12/0x14 the counts
        feed(d, f(0x11, 12, 29), () -> "70mm".equals(d.text(R.id.tv_press_num)));
        feed(d, f(0x11, 13, 5), () -> "500ml".equals(d.text(R.id.tv_blow_num)));
        // The volume frame carried byte 12 as 0, which puts the depth label back to 0mm.
        assertEquals("0mm", d.text(R.id.tv_press_num));
        // In a 0x12 frame byte 7 shows as the compression count; in a 0x14 frame byte 16 shows as
        // the ventilation count.
        feed(d, f(0x12, 7, 30), () -> "30".equals(d.text(R.id.tv_press)));
        feed(d, f(0x14, 16, 2), () -> "2".equals(d.text(R.id.tv_blow)));
        // parts 3 and 4 fill the sheet and end the session
        feed(d, f(0x13), () -> true);
        feed(d, f(0x17, 16, 1), () -> "开始培训".equals(d.text(R.id.tv_operate)));
        // Ending the session wrote the second command.
        assertEquals(2, a.written().size());

        d.click(R.id.tv_auto_grading);
        // Grading swaps the operate button for the sheet.
        assertTrue(d.view(R.id.rv_form_center).isShown() && !d.view(R.id.tv_operate).isShown());
        assertEquals("重点考核全部合格", d.text(R.id.tv_key_check));
        assertEquals("4 不合格", score(d));
        // Counted before submitting, so the new sheet is the one at index before.
        int before = sheets("xffs", "107", "2006").size();
        d.sign();
        d.click(R.id.tv_submit).until(() -> sheets("xffs", "107", "2006").size() == before + 1);
        JsonObject sheet = sheets("xffs", "107", "2006").get(before);
        // isExam is 0 because the screen was reached from the practice menu.
        assertEquals(0, sheet.get("isExam").getAsInt());
        assertEquals("1,1,1,1,1,1 1,1,1,1,1,1 1,1,1,1,1,1 1,1,1,1,1,1 1,1,1,1,0,4", sheet.get("pressPlaceState").getAsString() + " "
                + sheet.get("pressRateState").getAsString() + " " + sheet.get("pressDeepnessState").getAsString() + " "
                + sheet.get("pressRecoverState").getAsString() + " " + sheet.get("pressBlowState").getAsString());
        assertEquals(4, sheet.get("point").getAsInt());
        assertEquals(0, sheet.get("state").getAsInt());
        assertFalse(sheet.get("signName").getAsString().isEmpty());
        // tv_train goes from the sheet back to the session view.
        d.click(R.id.tv_train);
        assertTrue(d.view(R.id.tv_operate).isShown() && !d.view(R.id.rv_form_center).isShown());

        // back on the list, which reloads (with the search text typed meanwhile)
        assertEquals(1003, shadowOf(train).getResultCode());
        ((TextView) list.findViewById(R.id.et_number)).setText("杨");
        // Finishing and receiveResult are done by hand because no system back stack moves these
        // activities.
        train.finish();
        shadowOf(list).receiveResult(started, 1003, null);
        d.current = list;
        d.until(() -> d.rows(R.id.rv_number) == 1);
    }

    @Test
    public void aShortFrameIsDroppedAndTheFirstCompressionStartsThe210SecondCountdown() {
        // open waits for the session start, so the frames sent next reach a running session.
        AppDriver d = open("2007");
        // 30 hex characters are 15 bytes, short of the 20-byte frame; sendHex succeeds, but the
        // app drops the frame and the counter stays empty.
        assertTrue(a.sendHex(f(0x12, 7, 30).substring(0, 30)));
        d.settle();
        assertEquals("", d.text(R.id.tv_press));
        a.sendHex(f(0x12, 7, 30));
        d.settle();
        assertEquals("30", d.text(R.id.tv_press));

        // A frame with only the volume byte set starts no countdown: 215 seconds later the session
        // still runs.
        a.sendHex(f(0x11, 13, 3));
        d.settle();
        idle(215);
        assertEquals("结束培训", d.text(R.id.tv_operate));
        // The first compression starts the 210-second countdown: the session still runs at 209 s
        // and has ended by 211 s, with the end command as the second write.
        a.sendHex(f(0x11, 12, 10));
        idle(209);
        assertEquals("结束培训", d.text(R.id.tv_operate));
        idle(2);
        assertEquals("开始培训", d.text(R.id.tv_operate));
        assertEquals(2, a.written().size());
    }

    @Test
    public void cycleDataFillTheRowsKeyRowsPassAtThreeOfFiveAndTheSheetAt21() {
        AppDriver d = open("2007");
        // Ending and starting again writes two more commands, three with the opening one.
        d.click(R.id.tv_operate);
        assertEquals("开始培训", d.text(R.id.tv_operate));
        d.click(R.id.tv_operate);
        assertEquals("结束培训", d.text(R.id.tv_operate));
        assertEquals(3, a.written().size());

        // part 3: position 1..5, rate 1..5, depth 1..3; part 4: depth 4..5, recoil 1..5, ventilation 1..5 (0 = passed)
        a.sendHex(f(0x13, 7, 1, 9, 1, 15, 1), f(0x17, 6, 1, 11, 2, 12, 1, 13, 1, 14, 1, 15, 1, 16, 1));
        d.settle().click(R.id.tv_auto_grading);
        // Row 0 reads 11010: three of five cycles pass, which is enough for a key row. Row 3 shows
        // that any nonzero value, here 2, fails a cycle.
        assertEquals("11010 1", cells(d, 0));
        assertEquals("11111 1", cells(d, 1));
        assertEquals("01110 1", cells(d, 2));
        assertEquals("11110 1", cells(d, 3));
        // Row 6 is ventilation with all five cycles failed; its result is text, read as 0.
        assertEquals("00000 0", cells(d, 6));
        assertEquals("重点考核全部合格", d.text(R.id.tv_key_check));
        assertEquals("25 合格", score(d));
        // Each of res1 to res4 lowers the score by one, from 25 to 21, still a pass; res5 takes it
        // to 20, which fails.
        for (int id : new int[]{R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4}) d.click(id);
        assertEquals("21 合格", score(d));
        d.click(R.id.tv_res5);
        assertEquals("20 不合格", score(d));

        // a new session clears the sheet; a key row with two of five cycles fails it at any score
        d.click(R.id.tv_train).click(R.id.tv_operate);
        // Position cycles 2, 3 and 5 fail, leaving two of five, so the key check fails and the
        // sheet fails even at a score of 30.
        a.sendHex(f(0x13, 6, 1, 7, 1, 9, 1), f(0x17));
        d.settle().click(R.id.tv_auto_grading);
        assertEquals("10010 0", cells(d, 0));
        assertEquals("重点考核不合格", d.text(R.id.tv_key_check));
        assertEquals("30 不合格", score(d));
    }

    @Test
    public void theDeviceSwapRefusesTheDeviceInUseAndReconnectsToThePickedOne() {
        AppDriver d = open("2007");
        // Right after a compression the swap button is disabled; after 31 seconds of looper time
        // it is enabled.
        a.sendHex(f(0x12, 7, 30));
        d.settle();
        assertFalse(d.view(R.id.tv_change).isEnabled());
        idle(31);
        assertTrue(d.view(R.id.tv_change).isEnabled());
        Activity train = d.current;
        // Peeked so the same Intent can carry the picker's result back to train.
        d.waitAndTap(d.view(R.id.tv_change));
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals(BleConfiguredAct.class, startedClass());
        d.next();
        // Tapping a, the manikin in use, only shows a toast and keeps the picker open.
        d.waitAndTap(d.device(0, 0));
        assertEquals("该设备已被选择", toast());
        assertFalse(d.current.isFinishing());
        // Picking b finishes the picker with result 1002 and a result Intent, which are passed on
        // to train the way the system would.
        d.waitAndTap(d.device(0, 1));
        assertTrue(d.current.isFinishing());
        assertEquals(1002, shadowOf(d.current).getResultCode());
        shadowOf(train).receiveResult(started, 1002, shadowOf(d.current).getResultIntent());
        d.current = train;
        // train connects to b, starts a session there with one command, and lets go of a.
        d.until(() -> b.isNotifying() && b.written().size() == 1);
        assertFalse(a.isConnected());
        b.sendHex(f(0x12, 7, 40));
        d.settle();
        assertEquals("40", d.text(R.id.tv_press));
    }

    @Test
    public void cutCycleFramesAreDroppedAndTheStartReconnectsAManikinThatDroppedTheLink() throws Exception {
        AppDriver d = open("2007");
        // part 3 frames of 16 and 17 bytes and a part 4 frame of 16 bytes are dropped; the session runs on
        a.sendHex(f(0x13, 7, 1).substring(0, 32), f(0x13, 7, 1).substring(0, 34), f(0x13, 7, 1), f(0x17).substring(0, 32));
        d.settle();
        assertEquals("结束培训", d.text(R.id.tv_operate));
        // No frame got through, and no end command was written.
        assertEquals(1, a.written().size());

        // the manikin drops the link; the next start connects to it again and starts the session
        Field gatt = Manikin.class.getDeclaredField("gatt");
        gatt.setAccessible(true);
        shadowOf((BluetoothGatt) gatt.get(a)).notifyDisconnection(a.mac);
        d.settle();
        // The screen shows the session as ended once the link drops.
        assertEquals("开始培训", d.text(R.id.tv_operate));
        // A start on a dropped link connects again first: connected, notifying, and the second
        // command written.
        d.click(R.id.tv_operate).until(() -> a.isConnected() && a.isNotifying() && a.written().size() == 2);
        d.settle();
        assertEquals("结束培训", d.text(R.id.tv_operate));
        a.sendHex(f(0x12, 7, 30));
        d.settle();
        assertEquals("30", d.text(R.id.tv_press));
    }

    @Test
    public void aFailedSubmitCanBeRetriedTheKeyFlagFollowsTheKeyRowsAndANewSessionWantsANewSignature() {
        // Only the login is needed here; the activity is built with an ActivityController so the
        // test can destroy it later.
        AppDriver.loggedIn("teacher01");
        Bundle extras = new Bundle();
        extras.putSerializable("bleData", bean(a));
        extras.putString("courseId", "107");
        extras.putString("userId", "2007");
        ActivityController<CprTrainAct> train = Robolectric.buildActivity(CprTrainAct.class, AppDriver.intent(extras)).setup();
        AppDriver d = new AppDriver();
        d.current = train.get();
        d.until(() -> a.isNotifying() && a.written().size() == 1);
        // Empty part 3 and part 4 frames count every cycle as passed.
        a.sendHex(f(0x13), f(0x17));
        d.settle().click(R.id.tv_auto_grading);
        assertEquals("重点考核全部合格 5 不合格", d.text(R.id.tv_key_check) + " " + score(d));

        // the signature upload, then the score, fail once each; submit comes back for a retry
        d.sign();
        int before = sheets("xffs", "107", "2007").size();
        // failOnce makes the named server call fail once during that tap; each of the two taps
        // fails a different step, and neither stores a sheet.
        d.failOnce(d.view(R.id.tv_submit), "POST /oss/file/upload").failOnce(d.view(R.id.tv_submit), "POST /jhpx/padCourseResultNew/xffs");
        assertEquals(before, sheets("xffs", "107", "2007").size());
        // The third tap gets through both the upload and the score post.
        d.click(R.id.tv_submit).until(() -> sheets("xffs", "107", "2007").size() == before + 1);
        JsonObject sheet = sheets("xffs", "107", "2007").get(before);
        // keyProject 1 follows the key rows all passing, and state 0 follows the failing score.
        assertEquals("1 0 5", sheet.get("keyProject").getAsInt() + " " + sheet.get("state") + " " + sheet.get("point").getAsInt());

        // a new session clears the drawn signature, so submitting asks for a new one
        d.click(R.id.tv_train).click(R.id.tv_operate);
        assertNull(((ImageView) d.view(R.id.iv_signature)).getDrawable());
        a.sendHex(f(0x13), f(0x17));
        d.settle().click(R.id.tv_auto_grading).click(R.id.tv_submit);
        assertEquals("请先添加老师签名", toast());

        // the screen closes while the signature uploads; the late answer touches nothing
        d.sign();
        // performClick without settling, so the upload is still under way when the activity is
        // destroyed.
        d.view(R.id.tv_submit).performClick();
        train.pause().stop().destroy();
        // Two settles give the late reply time to arrive; the count must stay at before + 1.
        d.settle().settle();
        assertEquals(before + 1, sheets("xffs", "107", "2007").size());
    }

    /**
     * Opens CprTrainAct directly with a's bean, course 107 and the given student, and returns once
     * the session has started.
     */
    private AppDriver open(String userId) {
        Bundle extras = new Bundle();
        extras.putSerializable("bleData", bean(a));
        extras.putString("courseId", "107");
        extras.putString("userId", userId);
        return AppDriver.start(CprTrainAct.class, extras).until(() -> a.isNotifying() && a.written().size() == 1);
    }

    private static ConfiguredBleBean.BleBean bean(Manikin m) {
        // The signal text is fixed at -40, whatever the manikin's own value.
        return new ConfiguredBleBean.BleBean("-40", m.name, m.mac, "");
    }

    /** A 20-byte frame of this type (byte 4) with the given (index, value) pairs. */
    private static String f(int type, int... at) {
        byte[] frame = new byte[20];
        frame[4] = (byte) type;
        for (int i = 0; i < at.length; i += 2) frame[at[i]] = (byte) at[i + 1];
        return Manikin.hex(frame);
    }

    private void feed(AppDriver d, String line, java.util.function.BooleanSupplier shown) throws Exception {
        // Appends one line per frame to a's file, then waits until the condition holds.
        Files.write(file.toPath(), (line + "\n").getBytes(), StandardOpenOption.APPEND);
        d.until(shown);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by that many seconds, running any delayed work that
        // falls due, such as the session countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Cycles 1–5 of a sheet row (1 tick, 0 cross) and its result. */
    private static String cells(AppDriver d, int row) {
        View v = d.row(R.id.rv_form_center, row);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.iv_cycle1, R.id.iv_cycle2, R.id.iv_cycle3, R.id.iv_cycle4, R.id.iv_cycle5}) {
            // A cycle counts as 1 only when its background is img_dui; any other background counts
            // as 0.
            s.append(background(v.findViewById(id)) == R.mipmap.img_dui ? 1 : 0);
        }
        // Rows 0 to 3 show their result as an image and later rows as text; the nested ternary
        // picks the right one for each row.
        return s + " " + (row < 4 ? background(v.findViewById(R.id.iv_result)) == R.mipmap.img_dui ? "1" : "0" : text(v, R.id.tv_result));
    }

    private static String score(AppDriver d) {
        return d.score(R.id.tv_score) + " " + d.score(R.id.tv_result);
    }
}
