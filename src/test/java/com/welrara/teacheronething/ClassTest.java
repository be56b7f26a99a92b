/*
 * Runs the app under Robolectric through course 101's operation desk, its registration list and
 * its sign-in screen. It checks both what the screens show and what the in-process SERVER records.
 * AppDriver logs in, starts or follows activities and polls with until. Most navigating taps go
 * through gap so that the app's double-tap guard does not drop them. setSwitch drives the
 * open/close switch and waits until the view state settles. The row helpers lay out a RecyclerView
 * before reading its view holders. Server state is read only while holding the SERVER lock.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.SERVER;
import static com.welrara.teacheronething.AppDriver.startedClass;
import static com.welrara.teacheronething.AppDriver.text;
import static com.welrara.teacheronething.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welrara.teacheronething.activity.ApplyListAct;
import com.welrara.teacheronething.activity.ExamTypeAct;
import com.welrara.teacheronething.activity.OperationDeskAct;
import com.welrara.teacheronething.activity.PracticeTypeAct;
import com.welrara.teacheronething.activity.ReadCardAct;
import com.welrara.teacheronething.activity.SignInAct;
import com.welrara.teacheronething.activity.fragment.SignInStudentFra;
import com.welrara.teacheronething.activity.fragment.SignInTeacherFra;
import com.welrara.teacheronething.utils.QrCodeUtils;
import com.welrara.teacheronething.utils.SPU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;

/** Jobs J7–J9 on course 101: operation desk, registration list, sign-in with the QR code. */
@RunWith(RobolectricTestRunner.class)
public class ClassTest {
    /**
     * KEYS and COURSE are parallel arrays: KEYS[i] names the intent extra that carries COURSE[i].
     * open and assertCourse both depend on the two arrays having the same length and order.
     */
    private static final String[] KEYS = {"id", "headmaster", "typeCoding", "startTime", "endTime"};
    /**
     * The course list is scanned for this title to locate course 101's row.
     */
    private static final String COURSE_TITLE = "2026年第四期救护员培训班";
    private static final String[] COURSE = {"101", "王建国", "救护员（初级）", "2026-12-10 08:30", "2026-12-25 17:30"};

    @Test
    public void fromTheCourseListTheDeskOpensEachOperationRegistrationAndSignIn() {
        AppDriver d = AppDriver.loggedIn("teacher01");
        d.until(() -> d.rows(R.id.rv_class) > 0);
        int pos = 0;
        while (!COURSE_TITLE.equals(text(d.row(R.id.rv_class, pos), R.id.tv_class_name))) pos++;
        // gap first, so this tap comes more than 500 ms after any earlier navigating tap.
        gap(d).row(R.id.rv_class, pos).performClick();
        d.next();
        assertTrue(d.current instanceof OperationDeskAct);

        // Indexed by the desk row position. Slot 1 is null because row 1 (sign-in) is opened later
        // from the saved desk handle. Rows 2 and 3 have their intents consumed inside the loop.
        // Row 0 is visited last and its intent is left queued, so the next call opens the
        // registration list.
        Class<?>[] screens = {ApplyListAct.class, null, PracticeTypeAct.class, ExamTypeAct.class};
        for (int i : new int[]{2, 3, 0}) {
            gap(d).row(R.id.rv_content, i).findViewById(R.id.tv_title2).performClick();
            assertEquals(screens[i], startedClass());
            // peek checks the course extras without removing the intent from the queue.
            assertCourse(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            // Consumes the intents for rows 2 and 3, so the next iteration's startedClass and peek
            // see the intent its own tap produced.
            if (i > 0) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Keeps a second driver on the OperationDeskAct instance so the test can return to the
        // desk after d moves to the list.
        AppDriver desk = new AppDriver();
        desk.current = d.current;
        d.next();
        assertEquals("报名列表", d.text(R.id.tv_base_title));
        setSwitch(d, false);
        // With registration closed, the tap must give only a toast and start no activity.
        gap(d).click(R.id.tv_click);
        assertEquals("请先开启报名", toast());
        assertNull(startedClass());
        setSwitch(d, true);
        // The switch writes through to the server: course 101 now has registerOpen set to 1.
        assertEquals(1, course().get("registerOpen").getAsInt());
        gap(d).click(R.id.tv_click);
        // Once registration is open, the same tap starts ReadCardAct for course 101 with type 2.
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadCardAct.class.getName(), card.getComponent().getClassName());
        assertEquals("101", card.getStringExtra("courseId"));
        assertEquals(2, card.getIntExtra("type", -1));
        // Finishing the list leaves the desk handle as the live screen again.
        d.current.finish();

        gap(desk).row(R.id.rv_content, 1).findViewById(R.id.tv_title2).performClick();
        desk.next();
        assertTrue(desk.current instanceof SignInAct);
        assertEquals("王建国", desk.text(R.id.tv_teacher));
        assertEquals("救护员（初级）", desk.text(R.id.tv_type));
        assertEquals("开班时间：2026-12-10 08:30—2026-12-25 17:30", desk.text(R.id.tv_date));
        // Turned on and then off so the final state comes from a real toggle. The server's
        // signOpen must then read 0.
        setSwitch(desk, true);
        setSwitch(desk, false);
        assertEquals(0, course().get("signOpen").getAsInt());
    }

    @Test
    public void registrationListPagesSearchesByNameAndIdNumberAndShowsStates() {
        AppDriver d = open(ApplyListAct.class);
        // 15 registrations at 10 per page gives a full first page and 5 rows on page 2.
        d.until(() -> d.rows(R.id.rv_student) == 10);
        assertEquals("共15条　10条/页　当前页数", d.text(R.id.tv_total));
        d.click(R.id.tv_next).until(() -> d.rows(R.id.rv_student) == 5);
        assertEquals("2", d.text(R.id.tv_page));
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < 5; i++) states.append(text(d.row(R.id.rv_student, i), R.id.tv_state)).append(' ');
        // States of the five rows on page 2, in list order.
        assertEquals("已通过 已通过 待审核 待审核 未通过 ", states.toString());

        // A search jumps back to page 1.
        search(d, R.id.et_number, "王芳").until(() -> d.rows(R.id.rv_student) == 1);
        assertEquals("1", d.text(R.id.tv_page));
        assertEquals("身份证:310104199505203456\n电话:13800010003", text(d.row(R.id.rv_student, 0), R.id.tv_number));
        // Polls on the name rather than the count, because the count is already 1 from the
        // previous search. The prefix of an ID number is enough to match.
        search(d, R.id.et_number, "1101051998").until(() -> "郑凯".equals(text(d.row(R.id.rv_student, 0), R.id.tv_name)));
        assertEquals(1, d.rows(R.id.rv_student));
        // No match shows the empty view and hides the paging bar.
        search(d, R.id.et_number, "无此人").until(() -> d.view(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.view(R.id.layout_page).getVisibility());
    }

    @Test
    public void qrCodeRefusedWithoutNetworkOrWhileClosedElseShownRenewedAndListReloadedOnClose() throws Exception {
        AppDriver d = open(SignInAct.class);
        setSwitch(d, false);
        d.click(R.id.tv_qr_code);
        assertEquals("请先开启签到", toast());
        // The current network is saved so it can be restored after the offline case.
        ConnectivityManager cm = d.current.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network and sign-in open, the QR tap must toast and open no dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        setSwitch(d, true);
        d.click(R.id.tv_qr_code);
        assertEquals("设备网络不可用", toast());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The payload time must fall between this moment and the end of the first decode.
        long before = new Date().getTime();
        d.click(R.id.tv_qr_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap first = qr(d);
        long time = payloadTime(first);
        assertTrue(time >= before && time <= new Date().getTime());
        // The 5 ms sleep makes the wall clock move, so a new code carries a strictly later time.
        // The idleFor then runs ten seconds of main-looper tasks, in which the code is expected to
        // be redrawn as a new bitmap.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Bitmap second = qr(d);
        assertNotSame(first, second);
        assertTrue(payloadTime(second) > time);

        View student = d.fragment(SignInStudentFra.class);
        d.until(() -> rows(student) == 10);
        int row = find(student, "吴刚");
        assertEquals("未签到", text(row(student, row), R.id.tv_status));
        // A sign-in posted outside the app, as a scan would make it, while the QR dialog is still
        // up.
        post(d, "{\"courseId\":\"101\",\"type\":0,\"idNumber\":\"210102199008260123\"}");
        // Cancelling the dialog must reload the student list, so the row found earlier turns to
        // signed once.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        d.until(() -> "已签到1次".equals(text(row(student, row), R.id.tv_status)));
    }

    @Test
    public void studentListPagesSearchesAndManualSignInChangesTheCount() {
        AppDriver d = open(SignInAct.class);
        setSwitch(d, true);
        View student = d.fragment(SignInStudentFra.class);
        d.until(() -> rows(student) == 10);
        // 12 students: 10 on page 1 and 2 on page 2.
        assertEquals("共12条　10条/页　当前页数", text(student, R.id.tv_total));
        student.findViewById(R.id.tv_next).performClick();
        d.until(() -> rows(student) == 2);
        assertEquals("2", text(student, R.id.tv_page));

        search(student, "赵敏");
        d.until(() -> rows(student) == 1 && "赵敏".equals(text(row(student, 0), R.id.tv_name)));
        // Matches on the end of an ID number, which contains an X.
        search(student, "123X");
        d.until(() -> rows(student) == 1 && "徐婷".equals(text(row(student, 0), R.id.tv_name)));
        // An empty search restores the full first page.
        search(student, "");
        d.until(() -> rows(student) == 10);
        int row = find(student, "张伟");
        assertEquals("未签到", text(row(student, row), R.id.tv_status));
        // Waits out the tap guard before the status tap that signs the student in manually.
        gap(d);
        row(student, row).findViewById(R.id.tv_status).performClick();
        // The polled text comes from the server's count after the reload.
        d.until(() -> "已签到3次".equals(text(row(student, row), R.id.tv_status)));
    }

    @Test
    public void teacherListSearchesOnTheDeviceAndManualSignInChangesTheState() {
        AppDriver d = open(SignInAct.class);
        setSwitch(d, true);
        d.click(R.id.tv_teacher_page);
        View teacher = d.fragment(SignInTeacherFra.class);
        assertEquals(View.VISIBLE, teacher.getVisibility());
        d.until(() -> rows(teacher) == 3);
        search(teacher, "陈");
        // Teacher filtering happens on the device: after one settle the count is already final,
        // and the search that follows is asserted without waiting at all.
        d.settle();
        assertEquals(1, rows(teacher));
        assertEquals("陈晓燕", text(row(teacher, 0), R.id.tv_name));
        search(teacher, "1101");
        assertEquals(2, rows(teacher));
        search(teacher, "王建国");
        assertEquals("未签到", text(row(teacher, 0), R.id.tv_status));
        gap(d);
        row(teacher, 0).findViewById(R.id.tv_status).performClick();
        // The manual sign-in reloads the full three-row list, so the row is looked up again by
        // name.
        d.until(() -> rows(teacher) == 3);
        int row = find(teacher, "王建国");
        d.until(() -> "已签到".equals(text(row(teacher, row), R.id.tv_status)));
    }

    @Test
    public void aManualSignInAnsweredAfterTheScreenClosedIsKeptAndTouchesNoView() {
        AppDriver.loggedIn("teacher01");
        Bundle extras = new Bundle();
        for (int i = 0; i < KEYS.length; i++) extras.putString(KEYS[i], COURSE[i]);
        // Built through an ActivityController so the test can destroy the activity while a request
        // is still in flight.
        ActivityController<SignInAct> signIn = Robolectric.buildActivity(SignInAct.class, AppDriver.intent(extras)).setup();
        AppDriver d = new AppDriver();
        d.current = signIn.get();
        setSwitch(d.settle(), true);
        View student = d.fragment(SignInStudentFra.class);
        d.until(() -> rows(student) == 10);
        int row = find(student, "周丽");
        assertEquals("未签到", text(row(student, row), R.id.tv_status));
        gap(d);
        row(student, row).findViewById(R.id.tv_status).performClick();
        // The screen is destroyed right after the tap, before the answer is handled.
        signIn.pause().stop().destroy();
        // Two settles let the answer arrive after the destroy. The server must still hold the
        // sign-in, and the late answer must not crash on the destroyed views.
        d.settle().settle();
        synchronized (SERVER) {
            assertTrue(SERVER.state().getAsJsonArray("signs").toString().contains("370102199606189012"));
        }
    }

    // ---- helpers ----

    private static AppDriver open(Class<?> screen) {
        // Logs in first so the screen started next has a token. asSubclass throws
        // ClassCastException for a class that is not an Activity.
        AppDriver.loggedIn("teacher01");
        Bundle extras = new Bundle();
        for (int i = 0; i < KEYS.length; i++) extras.putString(KEYS[i], COURSE[i]);
        // Starts the screen with the course extras in KEYS order.
        return AppDriver.start(screen.asSubclass(Activity.class), extras).settle();
    }

    private static void assertCourse(Intent intent) {
        for (int i = 0; i < KEYS.length; i++) assertEquals(COURSE[i], intent.getStringExtra(KEYS[i]));
    }

    private static JsonObject course() {
        // Holds the SERVER lock while reading state. get() throws NoSuchElementException if course
        // 101 is absent.
        synchronized (SERVER) {
            return SERVER.state().getAsJsonArray("courses").asList().stream().map(e -> e.getAsJsonObject())
                    .filter(c -> c.get("id").getAsString().equals("101")).findFirst().get();
        }
    }

    /** Lets DoubleClickUtils' 500 ms pass before the next navigating tap. */
    private static AppDriver gap(AppDriver d) {
        // The looper idle runs tasks posted with delays, and the real sleep lets wall-clock time
        // pass as well. Together they put more than 500 ms on both clocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        return d;
    }

    private static void setSwitch(AppDriver d, boolean open) {
        // Waits until the screen has loaded the switch state, shown by either iv_switch or
        // tv_close being selected.
        d.until(() -> d.view(R.id.iv_switch).isSelected() || d.view(R.id.tv_close).isSelected());
        // Clicks only when the state differs, so asking for the current state is a no-op.
        if (d.view(R.id.iv_switch).isSelected() != open) d.click(R.id.iv_switch);
        // Returns only when both iv_switch and tv_open show the requested state.
        d.until(() -> d.view(R.id.iv_switch).isSelected() == open && d.view(R.id.tv_open).isSelected() == open);
    }

    private static AppDriver search(AppDriver d, int id, String text) {
        d.type(id, text);
        // Search fires on the Enter key-up event, not on text change.
        d.view(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return d.settle();
    }

    /**
     * Does not wait; each caller polls or settles afterwards.
     */
    private static void search(View fragment, String text) {
        EditText et = fragment.findViewById(R.id.et_number);
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static int rows(View fragment) {
        // Counts adapter items, not laid-out children, so rows beyond the screen are included.
        return ((RecyclerView) fragment.findViewById(R.id.rv_sign_in)).getAdapter().getItemCount();
    }

    private static View row(View fragment, int position) {
        RecyclerView list = fragment.findViewById(R.id.rv_sign_in);
        // A fixed 1280×4000 layout creates view holders for all rows on the page. Without it,
        // findViewHolderForAdapterPosition returns null and the next call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int find(View fragment, String name) {
        // Linear scan by name, throwing AssertionError if no row matches.
        for (int i = 0; i < rows(fragment); i++) if (name.equals(text(row(fragment, i), R.id.tv_name))) return i;
        throw new AssertionError("no row " + name);
    }

    private static Bitmap qr(AppDriver d) {
        return ((BitmapDrawable) ((ImageView) d.view(R.id.iv_qr_mac)).getDrawable()).getBitmap();
    }

    private static long payloadTime(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Reads the bitmap pixels and decodes them with the ZXing QR reader. The decoded text is
        // Base64 of a JSON payload.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        String json = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        // Asserts that QrCodeUtils.encrypt gives exactly that Base64 text for the decoded JSON.
        assertEquals(text, QrCodeUtils.encrypt(json));
        JsonObject payload = JsonParser.parseString(json).getAsJsonObject();
        // pxStr must carry the course ID.
        assertEquals("101", payload.get("pxStr").getAsString());
        return payload.get("time").getAsLong();  // QrCodeBean's time, from getNetTime
    }

    /** A sign-in that reaches the server from elsewhere while the QR code shows (a scan). */
    private static void post(AppDriver d, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.url() + "/jhpx/padCourse/idCardPadSign").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Sends the app's stored token so the server accepts the call.
        c.setRequestProperty("Authorization", SPU.getToken(d.current));
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The server's reply must report code 0.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
    }
}
