/*
 * Robolectric tests of the personal centre, each starting from a logged-in course list and moving
 * through the app with AppDriver. They check toasts, started activities, values read through SPU,
 * and the accounts held in the shared AppDriver.SERVER state. Password and signature changes
 * persist in that server state across tests. The last test therefore sets teacher04's signUrl back
 * to empty so that teacher04 starts unsigned again.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.startedClass;
import static com.welrara.teacheronething.AppDriver.stroke;
import static com.welrara.teacheronething.AppDriver.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welrara.teacheronething.activity.LoginAct;
import com.welrara.teacheronething.activity.PersonalAct;
import com.welrara.teacheronething.activity.SignatureAct;
import com.welrara.teacheronething.activity.VersionLogAct;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.widget.SignView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

/** Jobs J4–J6: the personal centre's password change, log-out, e-signature and version log. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /** From the course list's personal button to PersonalAct. */
    private static AppDriver personal(String account) {
        // next() moves the driver onto the activity the click started, and the instanceof check
        // fails at once if the button opened any other screen.
        AppDriver d = AppDriver.loggedIn(account).click(R.id.tv_personal).next();
        assertTrue(d.current instanceof PersonalAct);
        return d;
    }

    /**
     * Reads the account straight from the server's JSON state; findFirst().get() throws
     * NoSuchElementException when no account has this username, so a wrong name fails the test
     * instead of yielding null.
     */
    private static JsonObject account(String name) {
        return AppDriver.SERVER.state().getAsJsonArray("accounts").asList().stream().map(a -> a.getAsJsonObject())
                .filter(a -> a.get("username").getAsString().equals(name)).findFirst().get();
    }

    @Test
    public void passwordChangeThenOnlyTheNewPasswordLogsIn() {
        // The password change stays in the server state, so every later log-in as teacher03 in the
        // same run needs the new password.
        AppDriver d = personal("teacher03").click(R.id.tv_modify_pass);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second new password lacks the final '!', so the mismatch toast comes from the client
        // before any request and is read without waiting.
        d.type(R.id.et_old, "654321").type(R.id.et_new1, "Abc12345!").type(R.id.et_new2, "Abc12345");
        d.click(R.id.tv_sure);
        assertEquals("请确认两次输入的新密码一致", toast());
        // With matching new passwords the old one, 654321, is wrong; the refusal arrives
        // asynchronously, hence until, and no screen may be started.
        d.type(R.id.et_new2, "Abc12345!").click(R.id.tv_sure).until(() -> "原密码错误".equals(toast()));
        assertNull(startedClass());
        // The correct old password succeeds: the user is sent to LoginAct, the dialog closes and
        // the stored token becomes the empty string.
        d.type(R.id.et_old, "123456").click(R.id.tv_sure).until(() -> startedClass() == LoginAct.class);
        assertEquals("修改密码成功", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", SPU.getToken(d.current));

        // Two fresh launches show that the old password is now refused and that only the new one
        // reaches MainActivity.
        AppDriver.launch().type(R.id.et_account, "teacher03").type(R.id.et_password, "123456").click(R.id.tv_login)
                .until(() -> "账号或密码错误".equals(toast()));
        AppDriver.launch().type(R.id.et_account, "teacher03").type(R.id.et_password, "Abc12345!").click(R.id.tv_login)
                .until(() -> startedClass() == MainActivity.class);
    }

    @Test
    public void logOutClearsTheTokenAndReturnsToLogIn() {
        // Both the LoginAct start and the emptied token are visible right after the click, with no
        // wait.
        AppDriver d = personal("teacher04").click(R.id.tv_logout);
        assertEquals(LoginAct.class, startedClass());
        assertEquals("", SPU.getToken(d.current));
    }

    @Test
    public void signatureIsDrawnUploadedRegisteredAndShown() throws Exception {
        AppDriver d = personal("teacher04").click(R.id.tv_signature).next();
        assertTrue(d.current instanceof SignatureAct);
        SignView pad = d.view(R.id.sign);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // Submitting an untouched pad is refused with the empty-content toast.
        d.click(R.id.tv_submit);
        assertEquals("上传内容不能为空", toast());
        // stroke takes x,y pairs, here three points; clearing the pad must make it count as empty
        // again.
        stroke(pad, 40, 40, 80, 60, 120, 50);
        d.click(R.id.tv_clear).click(R.id.tv_submit);
        assertEquals("上传内容不能为空", toast());

        // A four-point stroke uploads; success hides the pad and shows the saved signature image
        // instead.
        stroke(pad, 40, 40, 80, 60, 120, 50, 160, 90);
        d.click(R.id.tv_submit).until(() -> "保存成功".equals(toast()));
        ImageView shown = d.view(R.id.old_signature);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.GONE, pad.getVisibility());
        // The server's signUrl for the account and the sign name stored locally must be the same
        // URL.
        String url = account("teacher04").get("signUrl").getAsString();
        assertEquals(url, SPU.getSignName(d.current));
        // The uploaded file has to begin with the JPEG start-of-image marker 0xFF 0xD8.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(in.readAllBytes(), 2));
        }
        // The image view gets its drawable only after a later load, so this waits for it.
        d.until(() -> shown.getDrawable() != null);

        // Blanking the local sign name and logging in again shows that the URL is fetched back
        // from the server into SPU.
        SPU.setSignName(d.current, "");
        AppDriver main = AppDriver.loggedIn("teacher04");
        main.until(() -> url.equals(SPU.getSignName(main.current)));
    }

    @Test
    public void groupOneIsRefusedTheSignature() {
        // teacher02 is stopped at the button itself: a toast appears and no screen is started.
        AppDriver d = personal("teacher02").click(R.id.tv_signature);
        assertEquals("前先完成师资培训", toast());
        assertNull(startedClass());
    }

    @Test
    public void versionLogPagesAndMarksTheInstalledVersion() {
        AppDriver d = personal("teacher04").click(R.id.tv_logger).next();
        assertTrue(d.current instanceof VersionLogAct);
        // Eleven log entries at ten per page give ten rows on page 1 and one row on page 2, as the
        // total line states.
        d.until(() -> d.rows(R.id.rv_number) == 10);
        assertEquals("共11条　10条/页　当前页数", d.text(R.id.tv_total));
        for (int i = 0; i < 10; i++) {
            View row = d.row(R.id.rv_number, i);
            String version = ((TextView) row.findViewById(R.id.tv_version)).getText().toString();
            // Only row 0, the installed V1.0.0, carries the current-version suffix and the
            // selected log icon.
            assertEquals(i == 0, version.equals("V1.0.0(当前版本)"));
            assertEquals(i == 0, version.contains("当前版本"));
            assertEquals(i == 0, row.findViewById(R.id.iv_log).isSelected());
        }
        // After paging, the single remaining entry, V0.9.0, is unmarked.
        d.click(R.id.tv_next).until(() -> d.rows(R.id.rv_number) == 1);
        assertEquals("2", d.text(R.id.tv_page));
        View row = d.row(R.id.rv_number, 0);
        assertEquals("V0.9.0", ((TextView) row.findViewById(R.id.tv_version)).getText().toString());
        assertFalse(row.findViewById(R.id.iv_log).isSelected());
    }

    @Test
    public void signatureScreenLeftOrRecreatedBeforeItsAnswersDoesNotCrash() {
        // The screen is built by hand from the intent the click queued, so the test owns its
        // ActivityController and can finish, destroy and recreate it.
        AppDriver d = personal("teacher04").click(R.id.tv_signature);
        assertEquals(SignatureAct.class, startedClass());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SignatureAct> screen = Robolectric.buildActivity(SignatureAct.class, intent).setup();
        d.current = screen.get();
        stroke(d.view(R.id.sign), 40, 40, 80, 60, 120, 50, 160, 90);
        d.click(R.id.tv_submit).until(() -> "保存成功".equals(toast()));
        // Back within three seconds of the submit; the button's timer then finds the screen gone.
        screen.get().finish();
        // After destroy, idling the main looper for three seconds runs the delayed work left by
        // the submit; the test passes only if nothing throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        SPU.setSignName(d.current, "");
        synchronized (AppDriver.SERVER) {   // the saved signature's URL comes once the screen was recreated
            screen = Robolectric.buildActivity(SignatureAct.class, intent).setup();
            screen.recreate();
        }
        d.current = screen.get();
        // The recreated screen must still show the saved signature once the server's answer lands.
        d.until(() -> d.view(R.id.old_signature).getVisibility() == View.VISIBLE);
        synchronized (AppDriver.SERVER) {   // teacher04 has no signature again, as the other tests expect
            account("teacher04").addProperty("signUrl", "");
        }
    }
}
