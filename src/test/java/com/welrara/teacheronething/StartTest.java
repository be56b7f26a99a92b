/*
 * Drives the app through Robolectric with AppDriver from the log-in screen onto the course list:
 * empty-field and wrong-password toasts, paging, search by Enter, the category and time filters,
 * the page-number dialog, the forced password change and a 401 answer sending the user back to
 * log-in. Each test starts its own chain of screens with AppDriver.launch or AppDriver.loggedIn,
 * and uses until to poll for server answers that arrive later. The last test holds
 * AppDriver.SERVER while building and recreating the course list.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.startedClass;
import static com.welrara.teacheronething.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.welrara.teacheronething.activity.LoginAct;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.widget.GunLunListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J1–J3: log-in, the course list, the forced password change, a 401 back to log-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPassword() {
        // With both fields empty the account check comes first, so only its toast shows.
        AppDriver d = AppDriver.launch().click(R.id.tv_login);
        assertEquals("请输入账号", toast());
        // The driver keeps acting on the same screen, so the account typed here stays for the
        // later clicks.
        d.type(R.id.et_account, "teacher01").click(R.id.tv_login);
        assertEquals("请输入密码", toast());
        // A wrong password is known only after the server answers, so the toast is polled with
        // until rather than read at once.
        d.type(R.id.et_password, "654321").click(R.id.tv_login).until(() -> "账号或密码错误".equals(toast()));
        // No activity was started, so the app stays on log-in.
        assertNull(startedClass());
    }

    @Test
    public void courseListPagesSearchesAndFilters() {
        // 11 courses at 10 per page give a first page of 10 rows and a second page of 1.
        AppDriver d = AppDriver.loggedIn("teacher01");
        assertTrue(d.current instanceof MainActivity);
        d.until(() -> d.rows(R.id.rv_class) == 10);
        assertEquals("共11条　10条/页　当前页数", d.text(R.id.tv_total));
        d.click(R.id.tv_next).until(() -> d.rows(R.id.rv_class) == 1);
        assertEquals("2", d.text(R.id.tv_page));

        d.type(R.id.et_class, "复训");
        // Typing alone does not search; the Enter key-up on the field sends the query, and the
        // result starts again at page 1.
        d.view(R.id.et_class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        d.until(() -> d.rows(R.id.rv_class) == 2);
        assertEquals("1", d.text(R.id.tv_page));

        // The search text is cleared first so that only the filter narrows the list; tv_worker
        // opens the 工作人员 choices and row 1 of rv_type picks the level shown in tv_operate.
        d.type(R.id.et_class, "").click(R.id.tv_filter).click(R.id.tv_worker);
        d.row(R.id.rv_type, 1).findViewById(R.id.tv_type).performClick();
        d.click(R.id.tv_sure).until(() -> d.rows(R.id.rv_class) == 1);
        assertEquals("工作人员：一级救护师", d.text(R.id.tv_operate));
        View row = d.row(R.id.rv_class, 0);
        assertEquals("一级救护师复训班", ((android.widget.TextView) row.findViewById(R.id.tv_class_name)).getText().toString());
    }

    @Test
    public void pageNumberDialogAndTimeRangeFilter() {
        AppDriver d = AppDriver.loggedIn("teacher01");
        d.until(() -> d.rows(R.id.rv_class) == 10);
        // The list has 2 pages, so page 3 is refused with a toast; page 2 then loads its single
        // row.
        d.click(R.id.tv_pages).type(R.id.et_number, "3").click(R.id.tv_rename);
        assertEquals("请输入正确页数", toast());
        d.type(R.id.et_number, "2").click(R.id.tv_rename).until(() -> d.rows(R.id.rv_class) == 1);

        // layout_start opens the time picker, whose wheels set the start and end months.
        d.click(R.id.tv_filter).click(R.id.layout_start);
        wheel(d, R.id.lv_month, 4);   // 05月: the row under the first visible one
        wheel(d, R.id.lv_month_end, 7);   // 08月
        // The first tv_sure closes the picker and fills tv_start_time; the second applies the
        // filter, which leaves 3 courses.
        d.click(R.id.tv_sure);
        assertTrue(d.text(R.id.tv_start_time).startsWith("2026-05-01 "));
        d.click(R.id.tv_sure).until(() -> d.rows(R.id.rv_class) == 3);
        assertTrue(d.text(R.id.tv_operate).startsWith("授课师资：2026-05-01 "));
    }

    /** Scrolls a time wheel so that its first visible row is the given one, and lets it come to rest. */
    private static void wheel(AppDriver d, int id, int first) {
        GunLunListView wheel = d.view(id);
        // Scrolls 8 px at a time, upward while the target lies above the first visible row and
        // downward otherwise; the loop ends only when the target is first.
        while (wheel.getFirstVisiblePosition() != first) {
            wheel.scrollListBy(first < wheel.getFirstVisiblePosition() ? -8 : 8);
        }
        // scrollListBy moves the list without a touch gesture, so the idle scroll state is passed
        // to the wheel directly to let it settle.
        wheel.onScrollStateChanged(wheel, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void resetPasswordMustBeChangedThenTheNewOneLogsIn() {
        // newteacher has a reset password, so the change-password dialog shows as soon as the
        // log-in completes.
        AppDriver d = AppDriver.loggedIn("newteacher");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        d.type(R.id.et_old, "123456").type(R.id.et_new1, "Abc12345!").type(R.id.et_new2, "Abc12345!");
        // A successful change returns to LoginAct and clears the reset flag that SPU stores.
        d.click(R.id.tv_sure).until(() -> startedClass() == LoginAct.class);
        assertTrue(!SPU.isResetPassword(d.current));

        // A fresh launch with the new password reaches MainActivity, so the server kept the
        // change.
        AppDriver again = AppDriver.launch().type(R.id.et_account, "newteacher").type(R.id.et_password, "Abc12345!").click(R.id.tv_login);
        again.until(() -> startedClass() == MainActivity.class);
    }

    @Test
    public void anAnswerOf401ReturnsToLogIn() {
        AppDriver d = AppDriver.loggedIn("teacher01");
        // With the stored token replaced, the next request, a search by Enter, is answered with
        // 401.
        SPU.putToken(d.current, "expired");
        d.view(R.id.et_class).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        d.until(() -> startedClass() == LoginAct.class);
    }

    @Test
    public void theCourseListRecreatedBeforeItsFirstAnswerShowsTheList() {
        // Logs in by hand instead of with loggedIn, so that the intent starting MainActivity can
        // be taken and the activity built here.
        AppDriver d = AppDriver.launch().type(R.id.et_account, "teacher01").type(R.id.et_password, "123456").click(R.id.tv_login);
        d.until(() -> startedClass() == MainActivity.class);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> list;
        synchronized (AppDriver.SERVER) {   // the server answers once the screen was recreated, as after a configuration change
            list = Robolectric.buildActivity(MainActivity.class, intent).setup();
            list.recreate();
        }
        // The driver is pointed at the recreated activity, so the rows must appear in the new
        // instance and not only in the destroyed one.
        d.current = list.get();
        d.until(() -> d.rows(R.id.rv_class) == 10);
        assertEquals("共11条　10条/页　当前页数", d.text(R.id.tv_total));
    }
}
