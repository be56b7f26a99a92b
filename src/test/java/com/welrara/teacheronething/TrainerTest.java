/*
 * Practises trauma care and the Heimlich manoeuvre end to end with Manikin devices from the
 * standin package. Each full test feeds a manikin frames from a temporary file and saves it in one
 * slot of the stored Bluetooth list. It then walks from log-in through the course and its
 * operation desk to 练习, picks the device and checks what the training screen shows as frames
 * arrive. The Before method enables the adapter and grants fine location for every test. settle
 * and until wait for the screen to catch up, and the main looper is advanced by hand where the
 * screen's own timers matter.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.image;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welrara.teacheronething.activity.HeimlichTrainAct;
import com.welrara.teacheronething.activity.TraumaCareTrainAct;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.widget.DragProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;
import standin.Manikin;

/** Jobs J21–J22: trauma-care and Heimlich practice with stand-in devices, from the course list on. */
@RunWith(RobolectricTestRunner.class)
public class TrainerTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bluetooth() {
        // Every test starts with the adapter enabled and fine location granted.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void traumaPracticeShowsScenarioValueAndResultAndSetsTheVolume() throws Exception {
        File frames = File.createTempFile("nb-", ".txt");
        Files.write(frames.toPath(), Arrays.asList("# scenario 03, value 0125, pass", "A55A0A03000000012500"));
        Manikin m = Manikin.add("NB-0901", "A0:00:00:00:09:03", -44).frames(frames);
        // Saving the manikin in slot 2 here, and in slot 1 in the Heimlich test, is what lets
        // device(0, 0) on the next screen pick it.
        save(2, "NB-0901", m.mac);
        AppDriver d = practice();
        d.waitAndTap(d.view(R.id.img3));
        // next moves the driver to the activity the previous tap started, here the device list and
        // then the training screen.
        d.waitAndTap(d.next().device(0, 0));
        assertTrue(d.next().current instanceof TraumaCareTrainAct);
        // The result is polled because it appears only after connecting and receiving the first
        // frame.
        d.until(() -> "合格".equals(d.text(R.id.tv_result)));
        assertScenario(d, "腹部左侧被匕首扎伤", R.mipmap.img03, R.mipmap.img_big03);
        assertEquals("0125", d.text(R.id.tv_kg));
        // sendHex returns true while the manikin is connected; settle then lets the frame reach
        // the screen before the checks.
        assertTrue(m.sendHex("A55A0A07000000009801"));
        d.settle();
        // Scenario 07 has no big picture, so iv_model_big falls back to the white background.
        assertScenario(d, "右小腿中段闭合性骨折", R.mipmap.img07, R.drawable.bg_white_15dp);
        assertEquals("0098 不合格", d.text(R.id.tv_kg) + " " + d.text(R.id.tv_result));
        m.sendHex("A55A0A0A000000005500"); // an unknown scenario clears title and pictures, value and result still show
        d.settle();
        assertScenario(d, "", R.drawable.bg_white_15dp, R.drawable.bg_white_15dp);
        assertEquals("0055 合格", d.text(R.id.tv_kg) + " " + d.text(R.id.tv_result));

        // the slider, dragged to its middle and to its start, sets the media volume on the stream's 0–15 scale
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Runs a second of main-looper work before the drags, which use the slider's width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DragProgressView dp = d.view(R.id.dp);
        // Pressing at half the width gives half of the 0–15 scale: 7.5, which ends up as 7.
        drag(dp, MotionEvent.ACTION_DOWN, dp.getWidth() / 2f);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // x = -40 lies left of the track, so the slider goes to its start and the volume to 0.
        drag(dp, MotionEvent.ACTION_MOVE, -40);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // 结束培训 clears the screen and disconnects; 开始培训 connects again
        d.click(R.id.tv_operate);
        assertEquals("开始培训", d.text(R.id.tv_operate));
        // The four texts are joined, so a single assertion checks that all of them are empty.
        assertEquals("", d.text(R.id.tv_mode_title) + d.text(R.id.tv_model) + d.text(R.id.tv_kg) + d.text(R.id.tv_result));
        assertEquals(R.drawable.bg_white_15dp, image(d.view(R.id.iv_model)));
        assertFalse(m.isConnected());
        // Once disconnected, the manikin cannot deliver a frame and sendHex returns false.
        assertFalse(m.sendHex("A55A0A01000000003000"));
        // Waits until notifications are on again, since a frame sent before that would not reach
        // the app.
        d.click(R.id.tv_operate).until(m::isNotifying);
        assertEquals("结束培训", d.text(R.id.tv_operate));
        m.sendHex("A55A0A01000000003000");
        d.settle();
        assertScenario(d, "头顶部右侧出血", R.mipmap.img01, R.mipmap.img_big01);
    }

    @Test
    public void heimlichPracticeShowsPagesSpeaksAndConnects() throws Exception {
        File frames = File.createTempFile("nb10", ".txt");
        Files.write(frames.toPath(), Arrays.asList("A55A060506FB", "A55A060201FB"));
        Manikin m = Manikin.add("NB10-0901", "A0:00:00:00:09:02", -43).frames(frames);
        save(1, "NB10-0901", m.mac);
        AppDriver d = practice();
        d.waitAndTap(d.view(R.id.img2));
        d.waitAndTap(d.next().device(0, 0));
        assertTrue(d.next().current instanceof HeimlichTrainAct);
        assertNotNull(((GifImageView) d.view(R.id.gif)).getDrawable());
        // Each bar list has 9 rows; the pager shows its first page, so only dot1 is selected.
        assertEquals(9, d.rows(R.id.rv_press_line));
        assertEquals(9, d.rows(R.id.rv_blow_line));
        assertTrue(d.view(R.id.dot1).isSelected());
        assertFalse(d.view(R.id.dot2).isSelected());

        // on connecting: the first page's guidance is spoken, notifications go on and the (blank) start command is written
        d.until(() -> m.written().size() == 1);
        assertTrue(m.isNotifying());
        assertArrayEquals(new byte[0], m.written().get(0));
        // Only one utterance so far, the first page's guidance, spoken once on connecting.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals(1, spoken.size());
        assertTrue(spoken.get(0).startsWith("站在病人背后"));

        // the frames reach the screen; with its packet markers blank no frame passes as a packet, so the bars stay empty
        d.until(() -> ShadowLog.getLogsForTag("").stream().anyMatch(l -> l.msg.equals("A5 5A 06 02 01 FB")));
        assertEquals(0, d.view(R.id.view_press).getLayoutParams().height);
        assertEquals(0, d.view(R.id.view_blow).getLayoutParams().height);

        // the second page: its guidance is spoken and its dot lit
        ViewPager pager = d.view(R.id.view_pager);
        // A right-to-left drag over 90 ms turns to the next page; settle lets the page change and
        // its speech run.
        swipe(pager);
        d.settle();
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("一手握拳抵于腹部肚脐稍上部位"));
        assertTrue(d.view(R.id.dot2).isSelected());
        assertFalse(d.view(R.id.dot1).isSelected());

        d.click(R.id.tv_operate);
        assertEquals("开始培训", d.text(R.id.tv_operate));
        assertFalse(m.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen's own 500 ms close after a disconnect
        // The second connection writes the start command again, giving 2 writes, and speaks the
        // first page's guidance again.
        d.click(R.id.tv_operate).until(() -> m.written().size() == 2);
        assertEquals("结束培训", d.text(R.id.tv_operate));
        assertTrue(m.isNotifying());
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("站在病人背后"));
    }

    @Test
    public void traumaPracticeWithItsManikinOffSaysTheConnectionFailed() {
        Bundle extras = new Bundle();
        // No Manikin is added at this address, so every connection attempt fails.
        extras.putSerializable("bleData", new ConfiguredBleBean.BleBean("-44", "NB-0902", "A0:00:00:00:09:04", ""));
        AppDriver d = AppDriver.start(TraumaCareTrainAct.class, extras);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46)); // 20 s attempt, 5 s pause, 20 s retry
        assertEquals("连接失败，请稍候", AppDriver.toast());
        // The button keeps its 结束培训 label after both attempts fail.
        assertEquals("结束培训", d.text(R.id.tv_operate));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, as on a device
    public void aVolumeSliderBuiltInCodeDrawsTheProgressSetBeforeItsLayout() {
        // The empty Bundle gives the screen no device; the activity serves only as the Context for
        // a slider made in code.
        AppDriver d = AppDriver.start(TraumaCareTrainAct.class, new Bundle());
        DragProgressView dp = new DragProgressView(d.current);
        // Progress is set before measure and layout, so the drawing must use the value kept from
        // before the view had a size.
        dp.setProgress(50);
        // Width exactly 400, height left to the view's own measurement.
        dp.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dp.layout(0, 0, 400, dp.getMeasuredHeight());
        Bitmap shown = Bitmap.createBitmap(400, dp.getHeight(), Bitmap.Config.ARGB_8888);
        dp.draw(new Canvas(shown));
        // the track runs from 10 to 390 px: half of it, up to the thumb at 200, is filled
        assertEquals(d.current.getColor(R.color.col_1684fc), shown.getPixel(100, shown.getHeight() / 2));
        // x = 100 lies inside the filled half and x = 300 beyond the thumb, both on the middle
        // row.
        assertEquals(d.current.getColor(R.color.col_e8e8e8), shown.getPixel(300, shown.getHeight() / 2));
    }

    /** Log-in, the course 校园急救普及课 found by its name, its operation desk, 练习. */
    private static AppDriver practice() {
        // After the first page loads, the named course is searched by Enter until it is the only
        // row, then opened; on the operation desk, row 2's tv_title2 is the practice entry.
        AppDriver d = AppDriver.loggedIn("teacher01");
        d.until(() -> d.rows(R.id.rv_class) == 10);
        d.type(R.id.et_class, "校园急救普及课");
        d.view(R.id.et_class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        d.until(() -> d.rows(R.id.rv_class) == 1);
        d.waitAndTap(d.row(R.id.rv_class, 0));
        d.next().waitAndTap(d.row(R.id.rv_content, 2).findViewById(R.id.tv_title2));
        // Returns a driver for the activity that the last tap started.
        return d.next();
    }

    private void save(int slot, String name, String mac) {
        // Reads the saved slots, appends the device to the given one and writes the whole list
        // back; the slot must already exist, or get throws.
        List<ConfiguredBleBean> saved = SPU.getBleList(app);
        saved.get(slot).getList().add(new ConfiguredBleBean.BleBean("-44", name, mac, ""));
        SPU.setBleList(app, saved);
    }

    private static void assertScenario(AppDriver d, String title, int small, int big) {
        // The title must show in both tv_mode_title and tv_model, and each picture is compared by
        // the resource id that image reports for it.
        assertEquals(title, d.text(R.id.tv_mode_title));
        assertEquals(title, d.text(R.id.tv_model));
        assertEquals(small, image(d.view(R.id.iv_model)));
        assertEquals(big, image(d.view(R.id.iv_model_big)));
    }

    private static void drag(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // One event per call, with down time and event time equal, so a press and a later move
        // need separate calls.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    /** A finger moved from right to left across the view. */
    private static void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Starts at 90% of the width and moves 10% per step over 8 steps of 10 ms each, then lifts
        // at 10% 90 ms after the press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, v.getWidth() * (0.9f - 0.1f * i), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, v.getWidth() * 0.1f, y, 0));
    }
}
