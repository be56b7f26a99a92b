/*
 * Exercises the saved-device screens. Setup registers five manikins with different name prefixes
 * and turns on Bluetooth with location granted. The tests then scan for devices, save them into
 * groups, rename and delete them, and pick one from a practice or exam tile. Saved groups live in
 * SPU and are read back after each change. Group index i serves tile i + 1, and a pick starts that
 * tile's screen with the device in the bleData extra. The test moves between screens with next,
 * with backTo, or by setting d.current.
 */
package com.welrara.teacheronething;

import static com.welrara.teacheronething.AppDriver.startedClass;
import static com.welrara.teacheronething.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welrara.teacheronething.activity.AddBleAct;
import com.welrara.teacheronething.activity.BleConfiguredAct;
import com.welrara.teacheronething.activity.ExamTypeAct;
import com.welrara.teacheronething.activity.HeimlichTrainAct;
import com.welrara.teacheronething.activity.OperationDeskAct;
import com.welrara.teacheronething.activity.PracticeTypeAct;
import com.welrara.teacheronething.activity.StudentListAct;
import com.welrara.teacheronething.activity.TraumaCareTrainAct;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.utils.SPU;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Manikin;

/** Jobs J17–J18: configured devices (add by scanning, rename, delete) and picking one, with stand-in manikins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void manikins() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Five name prefixes let the scan's filter be checked: the scan leaves out the last one.
        Manikin.add("NBee-0101", "A0:00:00:00:01:01", -41);
        Manikin.add("NBee-0102", "A0:00:00:00:01:02", -42);
        Manikin.add("NB10-0103", "A0:00:00:00:01:03", -43);
        Manikin.add("NB-0104", "A0:00:00:00:01:04", -44);
        Manikin.add("XYZ-0105", "A0:00:00:00:01:05", -45);
    }

    @Test
    public void devicesFoundByAScanAreSavedRenamedDeletedAndPicked() {
        // Undoes the setup's Bluetooth and permission, so the configured screen must prompt for
        // both.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver d = AppDriver.loggedIn("teacher01");
        d.until(() -> d.rows(R.id.rv_class) == 10);
        // Taps the row whose title matches; the loop goes on through all ten rows without stopping
        // at the match.
        for (int i = 0; i < 10; i++) {
            View row = d.row(R.id.rv_class, i);
            if ("社区急救普及培训".equals(((TextView) row.findViewById(R.id.tv_class_name)).getText().toString())) d.waitAndTap(row);
        }
        assertEquals(OperationDeskAct.class, startedClass());
        d.next();
        // Row 2 of the operation desk opens the practice menu, kept as practice for the pick at
        // the end.
        d.waitAndTap(d.row(R.id.rv_content, 2).findViewById(R.id.tv_title2));
        Activity practice = d.next().current;
        // tv_base_sub is the header action; on the practice menu it opens the configured-device
        // list.
        d.waitAndTap(d.view(R.id.tv_base_sub));
        Activity configured = d.next().current;

        // Bluetooth off: the prompt turns it on; no location permission: asked once, then the settings page
        assertEquals("新增", d.text(R.id.tv_base_sub));
        assertEquals("当前设备蓝牙关闭，是否打开以扫描附近蓝牙设备？", d.text(R.id.tv_content));
        d.click(R.id.tv_open);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Without permission, the first tap requests it; the next tap, still without a grant,
        // shows a dialog whose tv_open leads to the app's settings page.
        d.waitAndTap(d.view(R.id.tv_base_sub));
        assertTrue(Arrays.asList(shadowOf(configured).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        d.waitAndTap(d.view(R.id.tv_base_sub));
        d.click(R.id.tv_open);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // Once the permission is granted, the same action opens the scan screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        d.waitAndTap(d.view(R.id.tv_base_sub));
        assertEquals(AddBleAct.class, startedClass());

        // the scan lists the manikins of known prefixes; two CPR manikins are saved into slot 0
        d.next();
        // Four rows from five manikins: XYZ-0105 is not listed.
        assertEquals(4, d.rows(R.id.rv_ble));
        // Saving with nothing selected is refused with a toast.
        d.click(R.id.tv_base_sub);
        assertEquals("请选择设备", toast());
        d.waitAndTap(named(d, R.id.rv_ble, "NBee-0101"));
        d.waitAndTap(named(d, R.id.rv_ble, "NBee-0102"));
        d.click(R.id.tv_base_sub);
        assertEquals("操作成功~", toast());
        assertTrue(d.current.isFinishing());
        // The scan screen finished itself; the list below is resumed by hand and shows one group
        // holding both devices.
        backTo(d, configured);
        assertEquals(1, d.rows(R.id.rv_ble));
        assertEquals("心肺复苏", ((TextView) d.row(R.id.rv_ble, 0).findViewById(R.id.tv_ble_type)).getText().toString());
        assertEquals(Arrays.asList("NBee-0101", "NBee-0102"), names(SPU.getBleList(app).get(0)));

        // rename the second: the prefix stays, a name in use is refused
        d.device(0, 1).findViewById(R.id.iv_ble_rename).performClick();
        assertEquals("NBee-", d.text(R.id.tv_name));
        assertEquals("0102", d.text(R.id.et_name));
        // 0101 would rebuild the name NBee-0101, which is already saved, so it is refused and the
        // dialog stays open.
        d.type(R.id.et_name, "0101").click(R.id.tv_rename);
        assertEquals("这个设备名已存在", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        d.type(R.id.et_name, "Lab").click(R.id.tv_rename);
        assertEquals("操作成功~", toast());
        assertEquals("NBee-Lab", ((TextView) d.device(0, 1).findViewById(R.id.tv_ble_name)).getText().toString());
        assertEquals(Arrays.asList("NBee-0101", "NBee-Lab"), names(SPU.getBleList(app).get(0)));

        // delete the first by a long press
        d.device(0, 0).performLongClick();
        d.settle();
        assertEquals("是否删除NBee-0101？", d.text(R.id.tv_content));
        d.click(R.id.tv_sure);
        assertEquals("删除成功~", toast());
        assertEquals(Arrays.asList("NBee-Lab"), names(SPU.getBleList(app).get(0)));

        // pick it for the CPR practice: on to the student list with bleData
        d.current = practice;
        d.waitAndTap(d.view(R.id.img1));
        d.next();
        // Only NBee-Lab is left, at group 0 row 0; its MAC shows that the rename kept the device's
        // address.
        d.waitAndTap(d.device(0, 0));
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals(StudentListAct.class, startedClass());
        ConfiguredBleBean.BleBean ble = (ConfiguredBleBean.BleBean) started.getSerializableExtra("bleData");
        assertEquals("A0:00:00:00:01:02 NBee-Lab", ble.getBleMac() + " " + ble.getBleName());
        assertEquals("心肺复苏", started.getStringExtra("title"));
        assertEquals(2, started.getIntExtra("type", 0));
        assertEquals("106", started.getStringExtra("id"));
    }

    @Test
    public void withNothingSavedATileOffersConfigurationAndTheScanOpensAtOnce() {
        // Nothing is saved, so the tile offers configuration instead of a device list, and
        // BleConfiguredAct then starts the scan at once.
        AppDriver d = AppDriver.start(PracticeTypeAct.class, course("107")).settle();
        d.click(R.id.img2);
        d.waitAndTap(d.view(R.id.tv_equip));
        d.next();
        assertTrue(d.current instanceof BleConfiguredAct);
        assertEquals(AddBleAct.class, startedClass());
    }

    @Test
    public void pickModeTakesOnlyTheTilesGroupAndLeadsToItsScreen() {
        // One device in each of the first three groups, one for each tile.
        List<ConfiguredBleBean> saved = SPU.getBleList(app);
        saved.get(0).getList().add(new ConfiguredBleBean.BleBean("-41", "NBee-0101", "A0:00:00:00:01:01", ""));
        saved.get(1).getList().add(new ConfiguredBleBean.BleBean("-43", "NB10-0103", "A0:00:00:00:01:03", ""));
        saved.get(2).getList().add(new ConfiguredBleBean.BleBean("-44", "NB-0104", "A0:00:00:00:01:04", ""));
        SPU.setBleList(app, saved);
        Class<?>[] screens = {StudentListAct.class, HeimlichTrainAct.class, TraumaCareTrainAct.class};
        // Worked example for type 3: the wrong group is 3 % 3 = 0 and tapping it starts nothing;
        // group 2 starts TraumaCareTrainAct.
        for (int type = 1; type <= 3; type++) {
            AppDriver d = AppDriver.start(PracticeTypeAct.class, course("107")).settle();
            d.waitAndTap(d.view(new int[]{R.id.img1, R.id.img2, R.id.img3}[type - 1]));
            d.next();
            // In pick mode the header action is empty and all three groups are listed.
            assertEquals("", d.text(R.id.tv_base_sub));
            assertEquals(3, d.rows(R.id.rv_ble));
            d.waitAndTap(d.device(type % 3, 0));
            assertNull(startedClass());
            d.waitAndTap(d.device(type - 1, 0));
            assertEquals(screens[type - 1], startedClass());
            // getNextStartedActivity consumes the start, so the next round's assertNull begins
            // clean.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(saved.get(type - 1).getList().get(0).getBleMac(), ((ConfiguredBleBean.BleBean) started.getSerializableExtra("bleData")).getBleMac());
        }

        // The exam menu's first type also picks from group 0, and the start it makes carries
        // isExam and the course id.
        AppDriver exam = AppDriver.start(ExamTypeAct.class, course("107")).settle();
        exam.waitAndTap(exam.view(R.id.layout_type1));
        exam.next();
        exam.waitAndTap(exam.device(0, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StudentListAct.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isExam", false));
        assertEquals("107", started.getStringExtra("id"));
    }

    private static Bundle course(String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        return b;
    }

    /** The screen on top has finished: it is destroyed and the one below resumes. */
    private static void backTo(AppDriver d, Activity below) {
        // Robolectric does not move the screen below through its lifecycle when the top one
        // finishes. So pause, destroy and resume are called through Instrumentation, and settle
        // runs whatever the resumed screen posts.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(d.current);
        i.callActivityOnDestroy(d.current);
        i.callActivityOnResume(below);
        d.current = below;
        d.settle();
    }

    private static View named(AppDriver d, int list, String name) {
        // Searches the list by device name and fails with that name when no row matches.
        for (int i = 0; i < d.rows(list); i++) {
            View row = d.row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_ble_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> names(ConfiguredBleBean group) {
        // Names in saved order, used to check what SPU holds after each change.
        List<String> names = new ArrayList<>();
        for (ConfiguredBleBean.BleBean b : group.getList()) names.add(b.getBleName());
        return names;
    }
}
