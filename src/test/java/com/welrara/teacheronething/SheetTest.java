/*
 * Robolectric tests of the exam sheets. They walk from the course list to a course's exam menu,
 * score CPR and trauma sheets by tapping marks, then sign and submit them. The saved sheets are
 * read back from the server state with sheets(kind, courseId, userId), and the student list rows
 * and read-only form screens are checked against them. examMenu and traumaExam handle navigation,
 * and pick chooses a student on the trauma exam. Some tests add sheets to the shared SERVER state
 * directly, always while holding its lock.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.background;
import static com.welrara.teacheronething.AppDriver.image;
import static com.welrara.teacheronething.AppDriver.sheets;
import static com.welrara.teacheronething.AppDriver.startedClass;
import static com.welrara.teacheronething.AppDriver.tap;
import static com.welrara.teacheronething.AppDriver.text;
import static com.welrara.teacheronething.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrara.teacheronething.activity.CprExamFormAct;
import com.welrara.teacheronething.activity.CprManualExamAct;
import com.welrara.teacheronething.activity.FractureOfLimbsFormAct;
import com.welrara.teacheronething.activity.OutOfBloodAct;
import com.welrara.teacheronething.activity.OutOfBloodFormAct;
import com.welrara.teacheronething.activity.TraumaCareExamAct;
import com.welrara.teacheronething.activity.fragment.TraumaRescueLeftFra;
import com.welrara.teacheronething.activity.fragment.TraumaRescueRightFra;
import com.welrara.teacheronething.utils.SPU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs J14–J16: the exam student list, the CPR exam without hardware, the trauma exams and their saved forms. */
@RunWith(RobolectricTestRunner.class)
public class SheetTest {
    /**
     * The six header marks of the CPR sheet; two tests tap all of them on the way to a total of
     * 21.
     */
    private static final int[] HEAD = {R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4, R.id.tv_res5, R.id.tv_res6};

    @Test
    public void cprExamWithoutHardwareIsScoredSignedSavedAndShownBack() {
        // layout_type1 appears only after the exam menu has loaded, and tv_no_hardware chooses the
        // manual CPR path.
        AppDriver d = examMenu("一级救护师培训班（第二期）");
        d.until(() -> d.view(R.id.layout_type1).getVisibility() == View.VISIBLE).click(R.id.tv_no_hardware);
        d.open(d.view(R.id.layout_type1));
        // Kept so that back(list) can later return to this student list.
        Activity list = d.current;
        d.until(() -> d.rows(R.id.rv_number) == 4);
        // The row index found by name is reused after the list reloads, which relies on the order
        // staying the same.
        int row = d.rowOf("李娜");
        assertEquals("开始考试", text(d.row(R.id.rv_number, row), R.id.tv_start_exam));
        assertEquals(View.GONE, d.row(R.id.rv_number, row).findViewById(R.id.iv_state).getVisibility());

        d.open(d.row(R.id.rv_number, row).findViewById(R.id.tv_start_exam));
        assertTrue(d.current instanceof CprManualExamAct);
        // A fresh manual sheet starts at 12 and fails.
        assertEquals("12 不合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result));
        // Six header taps plus one tap on bottom row 0 and two on bottom row 1 make nine steps,
        // taking 12 to 21, which passes; the form later shows 2 for bottom row 1.
        for (int id : HEAD) tap(d.view(id));
        tap(d.row(R.id.rv_form_bottom, 0).findViewById(R.id.tv_result));
        tap(d.row(R.id.rv_form_bottom, 1).findViewById(R.id.tv_result));
        tap(d.row(R.id.rv_form_bottom, 1).findViewById(R.id.tv_result));
        assertEquals("21 合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result));
        d.click(R.id.tv_submit);
        // A teacher signature is required before the sheet can be submitted.
        assertEquals("请先添加老师签名", toast());
        d.sign(d.current.findViewById(R.id.iv_signature));
        // until waits for both the signature upload and the saving of the xffs sheet for course
        // 103, user 2002.
        d.click(R.id.tv_submit).until(() -> sheets("xffs", "103", "2002").size() == 1);
        JsonObject sheet = sheets("xffs", "103", "2002").get(0);
        // The saved sheet has point 21, state 1, six press-place flags of 1 and electrode 2.
        assertEquals("21 1 1,1,1,1,1,1 2", sheet.get("point").getAsInt() + " " + sheet.get("state") + " " + sheet.get("pressPlaceState").getAsString() + " " + sheet.get("electrode"));
        // The signature is saved as a URL under the server's /oss/file/ path, so the image is
        // uploaded before the sheet.
        assertTrue(sheet.get("signName").getAsString().startsWith(AppDriver.SERVER.url() + "/oss/file/"));

        d.back(list);
        // Back on the list, the row's button changes to the form label, and the row shows the
        // score and the pass icon.
        d.until(() -> "考核表".equals(text(d.row(R.id.rv_number, row), R.id.tv_start_exam)));
        View r = d.row(R.id.rv_number, row);
        assertEquals("分数：21", text(r, R.id.tv_score));
        assertEquals(R.mipmap.img_exam_state_pass, image(r.findViewById(R.id.iv_state)));

        d.open(r.findViewById(R.id.tv_start_exam));
        assertTrue(d.current instanceof CprExamFormAct);
        // The read-only form loads asynchronously, so this waits for the score before checking the
        // rest.
        d.until(() -> "21".equals(d.score(R.id.tv_score)));
        assertEquals("合格 重点考核全部合格 1", d.score(R.id.tv_result) + " " + d.text(R.id.tv_key_check) + " " + d.text(R.id.tv_res6));
        assertEquals("2", text(d.row(R.id.rv_form_center, 4), R.id.tv_result));
        assertEquals(R.mipmap.img_dui, background(d.row(R.id.rv_form_center, 4).findViewById(R.id.iv_cycle1)));
        assertEquals("2", text(d.row(R.id.rv_form_bottom, 1), R.id.tv_result));
        // The shown date is the date part of createDate, i.e. everything before the first space.
        assertEquals("考核日期：" + sheet.get("createDate").getAsString().split(" ")[0], d.text(R.id.tv_date));
    }

    @Test
    public void cprPassNeedsThreeOfFiveCyclesOnEveryKeyRowAndATotalOf21() {
        // Starts CprManualExamAct directly with courseId 103 and userId 2004, skipping the
        // navigation.
        Bundle b = new Bundle();
        b.putString("courseId", "103");
        b.putString("userId", "2004");
        AppDriver d = AppDriver.start(CprManualExamAct.class, b);
        for (int id : HEAD) tap(d.view(id));
        // The header taps plus bottom rows 0, 2 and 3 reach 21 again.
        for (int i : new int[]{0, 2, 3}) tap(d.row(R.id.rv_form_bottom, i).findViewById(R.id.tv_result));
        assertEquals("21 合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result));
        // Tapping three cycles on key row 1 keeps the score at 21 but fails the key check;
        // re-tapping cycle 3 makes the row pass again.
        for (int c : new int[]{R.id.layout_cycle1, R.id.layout_cycle2, R.id.layout_cycle3}) tap(d.row(R.id.rv_form_center, 1).findViewById(c));
        assertEquals("21 不合格 重点考核不合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result) + " " + d.text(R.id.tv_key_check));
        tap(d.row(R.id.rv_form_center, 1).findViewById(R.id.layout_cycle3));
        assertEquals("合格", d.score(R.id.tv_result));

        // Untapping bottom row 3 drops the total to 20, which fails even though every key row
        // passes, so both rules must hold for a pass.
        tap(d.row(R.id.rv_form_bottom, 3).findViewById(R.id.tv_result));
        assertEquals("20 不合格 重点考核全部合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result) + " " + d.text(R.id.tv_key_check));
    }

    @Test
    public void traumaExamScoresBothSheetsOfAPickedStudentAndShowsThemBack() {
        AppDriver d = traumaExam("一级救护师培训班（第二期）");
        Activity trauma = d.current;
        assertTrue(trauma instanceof TraumaCareExamAct);
        // Both fragments' root views are fetched once; the right one stays hidden until the
        // fracture tab is chosen.
        View left = d.fragment(TraumaRescueLeftFra.class), right = d.fragment(TraumaRescueRightFra.class);
        // Submitting before any student is picked is refused.
        tap(left.findViewById(R.id.tv_submit));
        assertEquals("请先选择学员", toast());

        d.open(d.view(R.id.tv_change_stu));
        // The student list opened from the bleeding tab carries the bleeding title.
        assertEquals("外出血救护", d.text(R.id.tv_base_title));
        d.until(() -> d.rows(R.id.rv_number) == 4);
        d.row(R.id.rv_number, d.rowOf("王芳")).performClick();
        d.back(trauma);
        assertEquals("王芳", d.text(R.id.tv_name));
        // A fresh bleeding sheet starts at 10 and passes.
        assertEquals("10 合格", text(left, R.id.tv_score) + " " + text(left, R.id.tv_result));
        // One tap on key row 2 fails the key check, and a second tap restores it.
        tap(d.row(R.id.rv_form, 2).findViewById(R.id.layout_res));
        assertEquals("不合格 重点考核不合格", text(left, R.id.tv_result) + " " + text(left, R.id.tv_key_check));
        tap(d.row(R.id.rv_form, 2).findViewById(R.id.layout_res));
        // Four header taps take 10 to 6, which fails; re-tapping tv_res4 gives one point back, and
        // the sheet is saved with point 7 and passes.
        for (int id : new int[]{R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4}) tap(left.findViewById(id));
        assertEquals("6 不合格", text(left, R.id.tv_score) + " " + text(left, R.id.tv_result));
        tap(left.findViewById(R.id.tv_res4));
        assertEquals("合格", text(left, R.id.tv_result));
        d.sign(left.findViewById(R.id.iv_signature));
        tap(left.findViewById(R.id.tv_submit));
        d.until(() -> sheets("csjh", "103", "2003").size() == 1);
        JsonObject bleeding = sheets("csjh", "103", "2003").get(0);
        // The saved bleeding sheet has type 0, point 7 and state 1.
        assertEquals("0 7 1", bleeding.get("type") + " " + bleeding.get("point").getAsInt() + " " + bleeding.get("state"));

        // The fracture tab shows the right-hand fragment.
        d.click(R.id.tv_broken_limbs);
        assertTrue(right.isShown());
        // A single tap on layout1 leaves the score at 10 but fails the sheet; it is saved with
        // type 1, fixLength 0 and state 0.
        tap(right.findViewById(R.id.layout1));
        assertEquals("10 不合格", text(right, R.id.tv_score) + " " + text(right, R.id.tv_result));
        d.sign(right.findViewById(R.id.iv_signature));
        tap(right.findViewById(R.id.tv_submit));
        d.until(() -> sheets("csjh", "103", "2003").size() == 2);
        JsonObject fracture = sheets("csjh", "103", "2003").get(1);
        assertEquals("1 0 0", fracture.get("type") + " " + fracture.get("fixLength") + " " + fracture.get("state"));

        d.open(d.view(R.id.tv_change_stu));
        // Opened from the fracture tab, the list title follows that tab.
        assertEquals("四肢骨折救护", d.text(R.id.tv_base_title));
        d.until(() -> d.rows(R.id.rv_number) == 4);
        View r = d.row(R.id.rv_number, d.rowOf("王芳"));
        // The row now reflects the latest sheet: form label, score 10 and the fail icon.
        assertEquals("考核表 分数：10", text(r, R.id.tv_start_exam) + " " + text(r, R.id.tv_score));
        assertEquals(R.mipmap.img_exam_state_unpass, image(r.findViewById(R.id.iv_state)));
        d.open(r.findViewById(R.id.tv_start_exam));
        assertTrue(d.current instanceof FractureOfLimbsFormAct);
        d.until(() -> "不合格".equals(d.score(R.id.tv_result)));
        assertEquals("10 重点考核不合格", d.score(R.id.tv_score) + " " + d.text(R.id.tv_key_check));
        // On the saved fracture form, iv_res8 shows a cross and iv_res11 a tick.
        assertEquals(R.mipmap.img_cuo, background(d.view(R.id.iv_res8)));
        assertEquals(R.mipmap.img_dui, background(d.view(R.id.iv_res11)));
    }

    @Test
    public void juniorCourseBleedingExamCountsAttemptsAndShowsTheLastSheet() {
        AppDriver d = traumaExam("2026年第三期救护员培训班");
        Activity list = d.current;
        assertEquals("外出血救护", d.text(R.id.tv_base_title));
        // This junior course lists three students.
        d.until(() -> d.rows(R.id.rv_number) == 3);
        int row = d.rowOf("黄强");

        d.open(d.row(R.id.rv_number, row).findViewById(R.id.tv_start_exam));
        assertTrue(d.current instanceof OutOfBloodAct);
        assertEquals("黄强", d.text(R.id.tv_name));
        // Tapping form row 5 fails the sheet at 10.
        tap(d.row(R.id.rv_form, 5).findViewById(R.id.layout_res));
        assertEquals("10 不合格", d.score(R.id.tv_score) + " " + d.score(R.id.tv_result));
        d.sign(d.current.findViewById(R.id.iv_signature));
        d.click(R.id.tv_submit).until(() -> sheets("csjh", "108", "2008").size() == 1);
        d.back(list);
        d.until(() -> "考核表".equals(text(d.row(R.id.rv_number, row), R.id.tv_start_exam)));
        assertEquals(R.mipmap.img_exam_state_unpass, image(d.row(R.id.rv_number, row).findViewById(R.id.iv_state)));

        // Clicking the row itself starts a second attempt; submitting it untouched saves a sheet
        // that passes.
        d.open(d.row(R.id.rv_number, row));
        d.click(R.id.tv_submit).until(() -> sheets("csjh", "108", "2008").size() == 2);
        d.back(list);
        // After the second attempt the row shows the passed icon.
        d.until(() -> image(d.row(R.id.rv_number, row).findViewById(R.id.iv_state)) == R.mipmap.img_exam_state_passed);

        // A third attempt from the row is refused with a toast and starts nothing, while
        // tv_start_exam still opens the read-only form of the last sheet.
        tap(d.row(R.id.rv_number, row));
        assertEquals("已超过考试次数", toast());
        assertNull(startedClass());
        d.open(d.row(R.id.rv_number, row).findViewById(R.id.tv_start_exam));
        assertTrue(d.current instanceof OutOfBloodFormAct);
        d.until(() -> "合格".equals(d.score(R.id.tv_result)));
        assertEquals("10", d.score(R.id.tv_score));
        // That last sheet passed at 10, with a tick on row 5 and 2 on row 4.
        assertEquals(R.mipmap.img_dui, image(d.row(R.id.rv_form, 5).findViewById(R.id.iv_res)));
        assertEquals("2", text(d.row(R.id.rv_form, 4), R.id.tv_res));
    }

    @Test
    public void cprAndBleedingSheetsUploadTheDrawingMadeThereAndTakeASubmitAgainAfterAFailedCall() {
        AppDriver.loggedIn("teacher01");
        // A stored sign name is set first; each saved sheet must carry a fresh upload URL, not
        // this one.
        String stored = AppDriver.SERVER.url() + "/oss/file/saved.png";
        SPU.setSignName(RuntimeEnvironment.getApplication(), stored);
        // Each run is {kind, courseId, userId}: one CPR sheet and one junior bleeding sheet.
        String[][] runs = {{"xffs", "103", "2004"}, {"csjh", "108", "2010"}};
        for (String[] run : runs) {
            Bundle b = new Bundle();
            b.putString("courseId", run[1]);
            b.putString("userId", run[2]);
            AppDriver d = AppDriver.start(run[0].equals("xffs") ? CprManualExamAct.class : OutOfBloodAct.class, b).settle();
            // The sheet count is taken after settle, so any saving triggered by opening the screen
            // is not counted.
            int before = sheets(run[0], run[1], run[2]).size();
            d.sign(d.current.findViewById(R.id.iv_signature));
            // failOnce spends one submit on a failure of the given call, first the upload and then
            // the sheet save; neither may leave a sheet saved.
            for (String call : new String[]{"POST /oss/file/upload", "POST /jhpx/padCourseResultNew/" + run[0]}) d.failOnce(d.view(R.id.tv_submit), call);
            assertEquals(before, sheets(run[0], run[1], run[2]).size());
            // A plain submit afterwards must save exactly one new sheet.
            d.click(R.id.tv_submit).until(() -> sheets(run[0], run[1], run[2]).size() == before + 1);
            String url = sheets(run[0], run[1], run[2]).get(before).get("signName").getAsString();
            assertTrue(url.startsWith(AppDriver.SERVER.url() + "/oss/file/") && !url.equals(stored));
        }
    }

    @Test
    public void aStudentPickedOnTheBleedingTabWithNoBleedingAttemptsLeftGetsTheFractureSheet() {
        List<JsonObject> used = new ArrayList<>();
        // Two passing bleeding exam sheets for user 2004 on course 103 are added under the server
        // lock so that this student has no bleeding attempts left.
        synchronized (AppDriver.SERVER) {
            for (int i = 1; i <= 2; i++) {
                JsonObject s = new JsonObject();
                // Ids 990001 and 990002 keep the two entries distinct.
                s.addProperty("id", 990000 + i);
                s.addProperty("kind", "csjh");
                s.addProperty("courseId", "103");
                s.addProperty("userId", "2004");
                s.addProperty("type", 0);
                s.addProperty("isExam", 1);
                s.addProperty("point", 10);
                s.addProperty("state", 1);
                AppDriver.SERVER.state().getAsJsonArray("sheets").add(s);
                used.add(s);
            }
        }
        try {
            AppDriver d = traumaExam("一级救护师培训班（第二期）");
            Activity trauma = d.current;
            View left = d.fragment(TraumaRescueLeftFra.class), right = d.fragment(TraumaRescueRightFra.class);
            // Picking that student from the bleeding tab switches to the fracture tab: the right
            // fragment is shown and the fracture tab is selected.
            pick(d, trauma, "刘洋");
            assertEquals("刘洋", d.text(R.id.tv_name));
            assertTrue(right.isShown() && !left.isShown());
            assertTrue(d.view(R.id.tv_broken_limbs).isSelected() && !d.view(R.id.tv_external_bleeding).isSelected());
        } finally { // 刘洋's bleeding attempts come back for the other trauma tests
            synchronized (AppDriver.SERVER) {
                for (JsonObject s : used) AppDriver.SERVER.state().getAsJsonArray("sheets").remove(s);
            }
        }
    }

    @Test
    public void traumaSheetsAreSubmittedAgainAfterAFailedCallAndForTheNextStudent() {
        AppDriver d = traumaExam("一级救护师培训班（第二期）");
        Activity trauma = d.current;
        View left = d.fragment(TraumaRescueLeftFra.class), right = d.fragment(TraumaRescueRightFra.class);
        pick(d, trauma, "杨磊");
        int before = sheets("csjh", "103", "2006").size();
        // Four header taps give 6, which fails on the total while every key item passes; the sheet
        // is saved with keyProject 1 and state 0.
        for (int id : new int[]{R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4}) tap(left.findViewById(id));
        assertEquals("6 不合格 重点考核全部合格", text(left, R.id.tv_score) + " " + text(left, R.id.tv_result) + " " + text(left, R.id.tv_key_check));
        d.sign(left.findViewById(R.id.iv_signature));
        // Two failOnce calls use up one failing submit each; the tap after them must save exactly
        // one sheet.
        d.failOnce(left.findViewById(R.id.tv_submit), "POST /oss/file/upload");
        d.failOnce(left.findViewById(R.id.tv_submit), "POST /jhpx/padCourseResultNew/csjh");
        tap(left.findViewById(R.id.tv_submit));
        d.until(() -> sheets("csjh", "103", "2006").size() == before + 1);
        JsonObject bleeding = sheets("csjh", "103", "2006").get(before);
        assertEquals("0 6 1 0", bleeding.get("type") + " " + bleeding.get("point").getAsInt() + " " + bleeding.get("keyProject") + " " + bleeding.get("state"));

        d.click(R.id.tv_broken_limbs);
        d.sign(right.findViewById(R.id.iv_signature));
        d.failOnce(right.findViewById(R.id.tv_submit), "POST /oss/file/upload");
        d.failOnce(right.findViewById(R.id.tv_submit), "POST /jhpx/padCourseResultNew/csjh");
        tap(right.findViewById(R.id.tv_submit));
        // The fracture sheet goes through the same two failures before one save.
        d.until(() -> sheets("csjh", "103", "2006").size() == before + 2);

        // the next student's sheets take marks and are submitted
        pick(d, trauma, "刘洋");
        // No new signature is drawn for this student, yet both submits save, so the signature
        // carries over to the next student.
        int next = sheets("csjh", "103", "2004").size();
        assertTrue(right.isShown());
        tap(right.findViewById(R.id.tv_res1));
        // One header tap on a fresh sheet takes 10 to 9, which still passes; the same holds on
        // both tabs.
        assertEquals("9 合格", text(right, R.id.tv_score) + " " + text(right, R.id.tv_result));
        tap(right.findViewById(R.id.tv_submit));
        d.until(() -> sheets("csjh", "103", "2004").size() == next + 1);
        d.click(R.id.tv_external_bleeding);
        tap(left.findViewById(R.id.tv_res1));
        assertEquals("9 合格", text(left, R.id.tv_score) + " " + text(left, R.id.tv_result));
        tap(left.findViewById(R.id.tv_submit));
        d.until(() -> sheets("csjh", "103", "2004").size() == next + 2);
    }

    @Test
    public void aSignatureUploadAnsweredAfterTheTraumaExamClosedTouchesNoView() {
        // Each loop builds the exam by hand with id 103 and typeCoding 11, picks a student, signs,
        // submits, and destroys the screen at once.
        AppDriver.loggedIn("teacher01");
        Bundle b = new Bundle();
        b.putString("id", "103");
        b.putString("typeCoding", "11");
        AppDriver d = new AppDriver();
        for (int tab : new int[]{R.id.tv_external_bleeding, R.id.tv_broken_limbs}) {
            ActivityController<TraumaCareExamAct> exam = Robolectric.buildActivity(TraumaCareExamAct.class, AppDriver.intent(b)).setup();
            d.current = exam.get();
            pick(d, exam.get(), "李娜");
            d.click(tab);
            View sheet = d.fragment(tab == R.id.tv_external_bleeding ? TraumaRescueLeftFra.class : TraumaRescueRightFra.class);
            d.sign(sheet.findViewById(R.id.iv_signature));
            sheet.findViewById(R.id.tv_submit).performClick();
            exam.pause().stop().destroy();
            // Settling twice after destroy lets the upload answer arrive with no view left;
            // nothing may throw and no sheet for user 2002 may be saved.
            d.settle().settle();
        }
        assertEquals(0, sheets("csjh", "103", "2002").size());
    }

    /** Picks this student for the trauma exam from its student list. */
    private static void pick(AppDriver d, Activity trauma, String name) {
        // Opens the student list, waits for its four rows, clicks the named row and returns to the
        // given exam screen.
        d.open(d.view(R.id.tv_change_stu));
        d.until(() -> d.rows(R.id.rv_number) == 4);
        d.row(R.id.rv_number, d.rowOf(name)).performClick();
        d.back(trauma);
    }

    @Test
    public void aCprSheetSavedWithoutItsPressAndBlowStatesShowsThemAsZeros() {
        // a sheet another client saved for 杨磊: press place state empty, the other states absent
        JsonObject saved = JsonParser.parseString("{\"id\": 5001, \"kind\": \"xffs\", \"isExam\": 1, \"courseId\": \"103\", \"userId\": \"2006\","
                + " \"pressPlaceState\": \"\", \"examine\": 1, \"point\": 9, \"state\": 0, \"createDate\": \"2026-12-14 09:00:00\"}").getAsJsonObject();
        // Added under the server lock, like every other direct change to the server state.
        synchronized (AppDriver.SERVER) {
            AppDriver.SERVER.state().getAsJsonArray("sheets").add(saved);
        }
        AppDriver d = examMenu("一级救护师培训班（第二期）");
        d.until(() -> d.view(R.id.layout_type1).getVisibility() == View.VISIBLE).click(R.id.tv_no_hardware);
        d.open(d.view(R.id.layout_type1));
        d.until(() -> d.rows(R.id.rv_number) == 4);
        View r = d.row(R.id.rv_number, d.rowOf("杨磊"));
        assertEquals("考核表", text(r, R.id.tv_start_exam));
        d.open(r.findViewById(R.id.tv_start_exam));
        assertTrue(d.current instanceof CprExamFormAct);
        // The stored point 9 and state 0 show as 9 and a fail.
        d.until(() -> "9".equals(d.score(R.id.tv_score)));
        assertEquals("不合格", d.score(R.id.tv_result));
        // The missing states read as zero: key rows 0 to 3, 5 and 6 show crosses on cycles 1 and
        // 5, and row 5 shows 0, while row 4 shows 1.
        for (int row : new int[]{0, 1, 2, 3, 5, 6}) {
            assertEquals(R.mipmap.img_cuo, background(d.row(R.id.rv_form_center, row).findViewById(R.id.iv_cycle1)));
            assertEquals(R.mipmap.img_cuo, background(d.row(R.id.rv_form_center, row).findViewById(R.id.iv_cycle5)));
        }
        assertEquals("0", text(d.row(R.id.rv_form_center, 5), R.id.tv_result));
        assertEquals("1", text(d.row(R.id.rv_form_center, 4), R.id.tv_result));
    }

    /** Logs in, opens the course with this title and its exam menu. */
    private static AppDriver examMenu(String title) {
        AppDriver d = AppDriver.loggedIn("teacher01");
        // The course list shows ten courses, which are scanned in order until the title matches.
        d.until(() -> d.rows(R.id.rv_class) == 10);
        int i = 0;
        while (!title.equals(text(d.row(R.id.rv_class, i), R.id.tv_class_name))) i++;
        d.open(d.row(R.id.rv_class, i));
        // tv_title2 in row 3 of the course content opens the exam menu.
        return d.open(d.row(R.id.rv_content, 3).findViewById(R.id.tv_title2));
    }

    /** Logs in and opens the trauma exam (layout_type2) of the course with this title from its exam menu. */
    private static AppDriver traumaExam(String title) {
        AppDriver d = examMenu(title);
        // layout_type2 appears only after the exam menu has loaded.
        d.until(() -> d.view(R.id.layout_type2).getVisibility() == View.VISIBLE);
        return d.open(d.view(R.id.layout_type2));
    }
}
