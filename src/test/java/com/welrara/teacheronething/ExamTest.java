/*
 * Covers the exam menu, ExamTypeAct, and the theory exam list with its search and score dialog. It
 * also covers the trial lecture sheets for practice and exam, with their signature rules and
 * attempt limit. Tests reach a screen either through the course list and operation desk, or by
 * building the activity directly with course extras. They check both the screen and the server's
 * JSON state, read while holding AppDriver.SERVER's monitor. nap comes before opening a screen
 * because of a 500 ms wall-clock guard, and back hands a finished sheet's result to its list by
 * hand.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.startedClass;
import static com.welrara.teacheronething.AppDriver.text;
import static com.welrara.teacheronething.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welrara.teacheronething.activity.BleConfiguredAct;
import com.welrara.teacheronething.activity.ExamTypeAct;
import com.welrara.teacheronething.activity.PracticeTypeAct;
import com.welrara.teacheronething.activity.StudentListAct;
import com.welrara.teacheronething.activity.TheoryExamAct;
import com.welrara.teacheronething.activity.TrialClassAct;
import com.welrara.teacheronething.activity.TrialExamAct;
import com.welrara.teacheronething.utils.SPU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs J11–J13: exam menu, theory exam and trial lecture, on courses 104 and 105 of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    @Test
    public void examMenuAndTheoryScoreFromTheStart() {
        // Row 3 of the operation desk leads to the exam menu.
        AppDriver d = desk("二级救护师培训班", 3);
        assertTrue(d.current instanceof ExamTypeAct);
        // The menu has loaded once its tiles are shown and the switch state has arrived.
        d.until(() -> d.view(R.id.layout_type4).isShown() && d.view(R.id.tv_close).isSelected());
        assertTrue(d.view(R.id.layout_type1).isShown() && d.view(R.id.layout_type3).isShown());
        assertFalse(d.view(R.id.layout_type2).isShown());

        // While the exam is closed, the theory exam tile only shows a toast.
        d.click(R.id.layout_type3);
        assertEquals("请先开启考试", toast());
        assertNull(startedClass());
        // Opening the exam is stored on the server as examOpen 1.
        d.click(R.id.iv_switch).until(() -> d.view(R.id.iv_switch).isSelected());
        assertEquals(1, course("104").get("examOpen").getAsInt());

        nap();
        // layout_type1 asks about hardware: tv_equip goes to the device list and tv_no_hardware
        // straight to the student list. popStarted consumes each start, so every check sees only
        // its own.
        d.click(R.id.layout_type1).click(R.id.tv_equip);
        assertEquals(BleConfiguredAct.class, popStarted());
        nap();
        d.click(R.id.tv_no_hardware).click(R.id.layout_type1);
        assertEquals(StudentListAct.class, popStarted());

        nap();
        d.click(R.id.layout_type3).next();
        assertTrue(d.current instanceof TheoryExamAct);
        d.until(() -> d.rows(R.id.rv_number) == 3);
        // Picks the first page-size choice, which the total label then reads as 5 per page.
        d.click(R.id.tv_total);
        d.row(R.id.rv_page_num, 0).performClick();
        d.until(() -> d.text(R.id.tv_total).startsWith("共3条　5条/页")).settle();
        d.type(R.id.et_number, "8901");
        // Enter on the search field runs the search; a number fragment and a name fragment each
        // narrow the list.
        d.view(R.id.et_number).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        d.until(() -> d.rows(R.id.rv_number) == 1);
        assertEquals("黄强", text(d.row(R.id.rv_number, 0), R.id.tv_name));
        d.type(R.id.et_number, "赵");
        d.view(R.id.et_number).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        d.until(() -> "赵敏".equals(text(d.row(R.id.rv_number, 0), R.id.tv_name)));
        // This student already has a score shown for review.
        assertTrue(d.row(R.id.rv_number, 0).findViewById(R.id.tv_review_score).isShown());

        d.row(R.id.rv_number, 0).findViewById(R.id.layout_score).performClick();
        // 100.5 is refused with a toast, and the dialog stays open for another try.
        d.settle().type(R.id.et_number, "100.5").click(R.id.tv_rename);
        assertEquals("请输入正确分值", toast());
        // The field keeps one decimal: 95.55 becomes 95.5 as it is typed.
        d.type(R.id.et_number, "95.55");
        assertEquals("95.5", d.text(R.id.et_number));
        d.click(R.id.tv_rename).until(() -> "95.5分".equals(text(d.row(R.id.rv_number, 0), R.id.tv_score)));
        assertTrue(d.row(R.id.rv_number, 0).findViewById(R.id.tv_score).isShown());
        // The server keeps the score under the student's id inside the course's theory object.
        assertEquals(95.5, course("104").getAsJsonObject("theory").get("2007").getAsDouble(), 0);
    }

    @Test
    public void trialLectureSheetFromTheStartIsSavedAndShown() {
        AppDriver d = desk("三级救护师培训班", 3);
        // This course shows only tiles 3 and 4.
        d.until(() -> d.view(R.id.layout_type4).isShown() && d.view(R.id.layout_type3).isShown());
        assertFalse(d.view(R.id.layout_type1).isShown() || d.view(R.id.layout_type2).isShown());
        nap();
        d.click(R.id.layout_type4).next();
        Activity list = d.current;
        assertEquals("试讲考试", d.text(R.id.tv));
        d.until(() -> d.rows(R.id.rv_number) == 2);
        // Rows can come in any order, so rows are found by name with rowOf.
        int row = d.rowOf("徐婷");
        TextView start = d.row(R.id.rv_number, row).findViewById(R.id.tv_start_exam);
        assertEquals("开始考试", start.getText().toString());
        d.waitAndTap(start);
        // Kept so back can hand the sheet's result to the list.
        Intent started = peek();
        d.next();

        // A new sheet: seven rows at their maximum, total 100; each row takes at most its maximum, pass at 70.
        assertEquals(7, d.rows(R.id.rv_content));
        assertEquals("100", cell(d, 6));
        assertEquals("合格", d.text(R.id.tv_result));
        // 26 is over row 1's maximum and is refused; cancel closes the dialog.
        score(d, 1, "26");
        assertEquals("请输入正确分值", toast());
        d.click(R.id.tv_cancel);
        // Lowering row 1 to 10 and row 3 to 5 takes 30 points off, from 100 to 70, which still
        // passes.
        score(d, 1, "10");
        score(d, 3, "5");
        assertEquals("70", cell(d, 6));
        assertEquals("合格", d.text(R.id.tv_result));
        // 14.5 in row 5 takes off half a point more, giving 69.5, which fails; 15 brings the total
        // back to 70.
        score(d, 5, "14.5");
        assertEquals("69.5", d.text(R.id.tv_score));
        assertEquals("不合格", d.text(R.id.tv_result));
        score(d, 5, "15");
        assertEquals("合格", d.text(R.id.tv_result));

        d.sign();
        assertTrue(((ImageView) d.view(R.id.iv_signature)).getDrawable() != null);
        // Storing the sheet disables submit, so this waits for the server's answer.
        d.click(R.id.tv_submit).until(() -> !d.view(R.id.tv_submit).isEnabled());
        // User 2011 with isExam 1: the exam sheet just stored.
        JsonObject sheet = lastSheet("2011", 1);
        assertEquals(70, sheet.get("point").getAsDouble(), 0);
        assertEquals(1, sheet.get("state").getAsInt());
        assertEquals(5, sheet.get("demo").getAsDouble(), 0);
        // The sheet carries the sign name held in SPU, and that name is not empty here.
        assertEquals(SPU.getSignName(d.current), sheet.get("signName").getAsString());
        assertFalse(SPU.getSignName(d.current).isEmpty());

        back(d, list, started);
        // Back on the list, the row's button reads 考核表 and its score is shown.
        d.until(() -> "考核表".equals(text(d.row(R.id.rv_number, d.rowOf("徐婷")), R.id.tv_start_exam)));
        View done = d.row(R.id.rv_number, d.rowOf("徐婷"));
        assertEquals("分数：70", text(done, R.id.tv_score));
        assertTrue(done.findViewById(R.id.iv_state).isShown());
        // A finished sheet opens read-only in TrialClassAct, with the stored scores, today's date,
        // no submit button and a locked signature.
        d.waitAndTap(done.findViewById(R.id.tv_start_exam)).next();
        assertTrue(d.current instanceof TrialClassAct);
        d.until(() -> "70".equals(d.text(R.id.tv_score)));
        assertEquals("10 10 15 5 15 15 70", cells(d));
        assertEquals("合格", d.text(R.id.tv_result));
        assertEquals("考核日期：" + LocalDate.now(), d.text(R.id.tv_date));
        assertFalse(d.view(R.id.tv_submit).isShown() || d.view(R.id.iv_signature).isEnabled());
    }

    @Test
    public void practiceSheetNeedsASignatureAndUploadsTheDrawnOne() {
        AppDriver d = loggedIn();
        // No stored signature, so a drawn one is required.
        SPU.setSignName(d.current, "");
        d.current = Robolectric.buildActivity(PracticeTypeAct.class, AppDriver.intent(courseExtras("105"))).setup().get();
        nap();
        d.click(R.id.img4).next();
        assertEquals("试讲练习", d.text(R.id.tv));
        d.until(() -> d.rows(R.id.rv_number) == 2);
        View row = d.row(R.id.rv_number, d.rowOf("孙浩"));
        // Practice rows have no start-exam button; the whole row opens the sheet.
        assertFalse(row.findViewById(R.id.tv_start_exam).isShown());
        d.waitAndTap(row).next();

        int before = sheets("2012", 0).size();
        d.click(R.id.tv_submit);
        assertEquals("请先添加老师签名", toast());
        // Confirming an empty signature pad is refused too; cancel closes the pad and nothing is
        // stored.
        d.click(R.id.iv_signature).click(R.id.tv_sure);
        assertEquals("请先添加老师签名", toast());
        d.click(R.id.tv_cancel);
        assertEquals(before, sheets("2012", 0).size());
        d.sign();
        assertTrue(((ImageView) d.view(R.id.iv_signature)).getDrawable() != null);
        // The drawn signature is uploaded first; its URL goes into the sheet and replaces the
        // stored sign name.
        d.click(R.id.tv_submit).until(() -> sheets("2012", 0).size() == before + 1);
        String url = lastSheet("2012", 0).get("signName").getAsString();
        assertTrue(url.startsWith(AppDriver.SERVER.url() + "/oss/file/"));
        assertEquals(url, SPU.getSignName(d.current));
    }

    @Test
    public void examAttemptsStopAtTheCoursesExamNum() {
        AppDriver d = loggedIn();
        // A stored signature lets the sheet be submitted without drawing.
        SPU.setSignName(d.current, AppDriver.SERVER.url() + "/oss/file/saved.png");
        Bundle extras = courseExtras("105");
        extras.putInt("isExam", 1);
        Activity list = d.current = Robolectric.buildActivity(TrialExamAct.class, AppDriver.intent(extras)).setup().get();
        int limit = course("105").get("examNum").getAsInt();
        // The loop starts from the sheets already stored for this student, so it stops at examNum
        // however many exist.
        for (int i = sheets("2012", 1).size(); i < limit; i++) {
            d.until(() -> d.rows(R.id.rv_number) == 2);
            d.waitAndTap(d.row(R.id.rv_number, d.rowOf("孙浩")));
            Intent started = peek();
            // Submits the sheet unchanged; a disabled submit button marks it as stored.
            d.next().click(R.id.tv_submit).until(() -> !d.view(R.id.tv_submit).isEnabled());
            back(d, list, started);
        }
        assertEquals(limit, sheets("2012", 1).size());
        nap();
        d.until(() -> "考核表".equals(text(d.row(R.id.rv_number, d.rowOf("孙浩")), R.id.tv_start_exam)));
        // At the limit, tapping the row shows a toast and opens nothing.
        d.row(R.id.rv_number, d.rowOf("孙浩")).performClick();
        d.settle();
        assertEquals("已超过考试次数", toast());
        assertNull(startedClass());
    }

    @Test
    public void examMenuRecreatedWhileTheSwitchCallIsOutShowsTheServersState() {
        AppDriver d = loggedIn();
        ActivityController<ExamTypeAct> menu = Robolectric.buildActivity(ExamTypeAct.class, AppDriver.intent(courseExtras("104"))).setup();
        d.current = menu.get();
        d.until(() -> d.view(R.id.layout_type3).isShown()).settle();
        boolean open = d.view(R.id.iv_switch).isSelected();
        // The switch call goes out and the menu is recreated before the reply arrives; the new
        // instance must show the server's flipped state.
        d.view(R.id.iv_switch).performClick();
        menu.recreate();
        d.current = menu.get();
        d.until(() -> d.view(R.id.layout_type3).isShown() && d.view(R.id.iv_switch).isSelected() != open);
        assertEquals(open ? 0 : 1, course("104").get("examOpen").getAsInt());
        // Flips the switch back, so the course ends in the state it started in.
        d.click(R.id.iv_switch).until(() -> d.view(R.id.iv_switch).isSelected() == open);
    }

    @Test
    public void aSignatureDrawnOverTheStoredOneIsUploadedWithTheSheet() {
        AppDriver d = loggedIn();
        String stored = AppDriver.SERVER.url() + "/oss/file/saved.png";
        SPU.setSignName(d.current, stored);
        d.current = Robolectric.buildActivity(PracticeTypeAct.class, AppDriver.intent(courseExtras("105"))).setup().get();
        nap();
        d.click(R.id.img4).next();
        d.until(() -> d.rows(R.id.rv_number) == 2);
        d.waitAndTap(d.row(R.id.rv_number, d.rowOf("孙浩"))).next();
        int before = sheets("2012", 0).size();
        d.sign();
        d.click(R.id.tv_submit).until(() -> sheets("2012", 0).size() == before + 1);
        String url = lastSheet("2012", 0).get("signName").getAsString();
        // A new drawing is uploaded as a new file rather than reusing the stored URL.
        assertTrue(url.startsWith(AppDriver.SERVER.url() + "/oss/file/") && !url.equals(stored));
        assertEquals(url, SPU.getSignName(d.current));
    }

    // ---- helpers ----

    /** Logs in, opens the course with this title and taps the operation desk's row. */
    private static AppDriver desk(String title, int operation) {
        AppDriver d = loggedIn();
        int i = 0;
        while (!title.equals(text(d.row(R.id.rv_class, i), R.id.tv_class_name))) i++;
        d.waitAndTap(d.row(R.id.rv_class, i)).next();
        return d.waitAndTap(d.row(R.id.rv_content, operation).findViewById(R.id.tv_title2)).next();
    }

    /** Logged in (the token), with the course list's own calls answered. */
    private static AppDriver loggedIn() {
        AppDriver d = AppDriver.loggedIn("teacher01");
        // Waits for the course list to fill, then settles any remaining work.
        return d.until(() -> d.rows(R.id.rv_class) > 0).settle();
    }

    private static Bundle courseExtras(String id) {
        // Extras shared by the screens built directly; only id changes between tests.
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("headmaster", "陈晓燕");
        b.putString("typeCoding", "三级救护师");
        b.putString("startTime", "2026-09-14 08:30");
        b.putString("endTime", "2026-09-20 17:30");
        return b;
    }

    /** Types a score into a trial sheet row through InputScoreDialog. */
    private static void score(AppDriver d, int row, String value) {
        // tv4 opens the score dialog for that row; et_number and tv_rename are the dialog's field
        // and its confirm button.
        d.row(R.id.rv_content, row).findViewById(R.id.tv4).performClick();
        d.settle().type(R.id.et_number, value).click(R.id.tv_rename);
    }

    /** Finishes the sheet screen and hands its result to the list that started it, as the system does. */
    private static void back(AppDriver d, Activity list, Intent started) {
        Activity sheet = d.current;
        // The result code is read before finish and passed on with null data.
        int code = shadowOf(sheet).getResultCode();
        sheet.finish();
        shadowOf(list).receiveResult(started, code, null);
        d.current = list;
        d.settle();
    }

    private static Intent peek() {
        // Peeks without consuming, so startedClass and next still see the same start.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static Class<?> popStarted() {
        // Reads the class of the next start, then consumes that start.
        Class<?> c = startedClass();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return c;
    }

    private static String cell(AppDriver d, int row) {
        return text(d.row(R.id.rv_content, row), R.id.tv4);
    }

    private static String cells(AppDriver d) {
        StringBuilder s = new StringBuilder();
        // Cells are joined by single spaces, for example 10 10 15 5 15 15 70 for the graded sheet.
        for (int i = 0; i < d.rows(R.id.rv_content); i++) s.append(i > 0 ? " " : "").append(cell(d, i));
        return s.toString();
    }

    private static JsonObject course(String id) {
        synchronized (AppDriver.SERVER) {
            // Holds the SERVER monitor while going through its courses, and throws an
            // AssertionError if no course has this id.
            for (var c : AppDriver.SERVER.state().getAsJsonArray("courses")) if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject();
        }
        throw new AssertionError("no course " + id);
    }

    private static List<JsonObject> sheets(String userId, int isExam) {
        synchronized (AppDriver.SERVER) {
            // Trial sheets (kind sj) of course 105 for this student and mode, collected into a
            // list while the monitor is held.
            return AppDriver.SERVER.state().getAsJsonArray("sheets").asList().stream().map(e -> e.getAsJsonObject())
                    .filter(s -> s.get("kind").getAsString().equals("sj") && s.get("courseId").getAsString().equals("105")
                            && s.get("userId").getAsString().equals(userId) && s.get("isExam").getAsInt() == isExam)
                    .collect(Collectors.toList());
        }
    }

    private static JsonObject lastSheet(String userId, int isExam) {
        List<JsonObject> all = sheets(userId, isExam);
        // The last match in the server's array order; with no match, get(-1) throws.
        return all.get(all.size() - 1);
    }

    /** DoubleClickUtils lets a screen open only 500 ms (wall time) after the last one. */
    private static void nap() {
        try {
            // 550 ms clears the 500 ms guard with a small margin; an interrupt is restored rather
            // than swallowed.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
