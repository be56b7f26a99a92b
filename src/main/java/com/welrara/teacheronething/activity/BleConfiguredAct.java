/*
 * Shows the saved Bluetooth devices grouped by device kind, as an outer list of groups that each
 * hold an inner list of devices, and lets the user add, rename, delete or pick one. Two lists are
 * kept: configuredBleList backs the display, while originalBleList is the fixed-slot list that SPU
 * saves, and renames and deletes are applied to both. Intent extras choose the mode: with
 * isBleConfig the list can be edited; otherwise a tap either hands the device back to the caller
 * (isChange) or opens the training screen for the current type. Paths that need the radio go
 * through checkOpenBle first, and onResume reloads both lists from SPU.
 */
package com.welrara.teacheronething.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.dialog.DeleteDialog;
import com.welrara.teacheronething.dialog.OpenBleDialog;
import com.welrara.teacheronething.dialog.RenameBleDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;

import java.util.List;

/**
 * @descrip 已配置蓝牙列表
 */
public class BleConfiguredAct extends BaseActivity {
    /**
     * Set by ButterKnife.bind in onCreate, so it is null before that call and after onDestroy
     * unbinds it.
     */
    @BindView(R.id.rv_ble)
    RecyclerView rvBle;
    private Unbinder unbinder;
    /**
     * This is the default system adapter, and checkOpenBle uses it without a null check.
     */
    private BluetoothAdapter bleAdapter;
    private CommonRecycleviewAdapter<ConfiguredBleBean> mAdapter;
    /**
     * isBleConfig true means edit mode (add, rename, delete) and false means selection mode.
     * checkLocation records that the runtime location request has already been made once.
     */
    private boolean isBleConfig = true, isExam = false, isChange = false, checkLocation;
    /**
     * configuredBleList is the list handed to mAdapter, so it must be refilled in place rather
     * than replaced. originalBleList is indexed by fixed group slots 0 to 3 and is the list
     * written back through SPU.setBleList.
     */
    private List<ConfiguredBleBean> configuredBleList, originalBleList;
    /**
     * Both dialog builders are created on first use and reused for later taps.
     */
    private RenameBleDialog.Builder renameDialog;
    private DeleteDialog.Builder deleteDialog;
    private Bundle mBundle;
    private int type;//1:开始心肺复苏  2:开始海姆立克 3:开始创伤救护
    /**
     * changeMac is the device the caller already holds in change mode, and id is passed on to
     * StudentListAct.
     */
    private String changeMac, id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ble_configured);
        // Without extras the defaults above apply: edit mode with type 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            isChange = extras.getBoolean("isChange", false);
            isExam = extras.getBoolean("isExam", false);
            isBleConfig = extras.getBoolean("isBleConfig", true);
            type = extras.getInt("type", 0);
            changeMac = extras.getString("changeMac");
            id = extras.getString("id");
        }
        setTitleBackColor(R.color.col_F9);
        // The right-hand "新增" action appears only in edit mode, and rightOnClick checks
        // isBleConfig as well.
        setTitle("已配置列表", isBleConfig ? "新增" : "", R.color.col_DD2D1E);
        unbinder = ButterKnife.bind(this);
        originalBleList = SPU.getBleList(this);
        configuredBleList = SPU.getBleDataList(this);
        bleAdapter = BluetoothAdapter.getDefaultAdapter();
        rvBle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Each outer row holds its own nested RecyclerView, and a new inner adapter is built on
        // every bind, so the inner handlers always capture that row's group index pos.
        mAdapter = new CommonRecycleviewAdapter<ConfiguredBleBean>(configuredBleList, this, R.layout.item_ble_configured) {
            @Override
            protected void onBindView(RecycleViewHolder holder, final int pos) {
                holder.setText(R.id.tv_ble_type, configuredBleList.get(pos).getBleType());
                RecyclerView rvConBle = (RecyclerView) holder.getView(R.id.rv_con_ble);
                rvConBle.setLayoutManager(new LinearLayoutManager(BleConfiguredAct.this, RecyclerView.VERTICAL, false));
                CommonRecycleviewAdapter<ConfiguredBleBean.BleBean> mCommonAdapter = new CommonRecycleviewAdapter<ConfiguredBleBean.BleBean>(configuredBleList.get(pos).getList(), BleConfiguredAct.this, R.layout.item_item_ble_configured) {
                    @Override
                    protected void onBindView(RecycleViewHolder holder, final int position) {
                        // Hides the divider under the last device of a group. With 3 devices,
                        // positions 0 and 1 show it and position 2 does not.
                        holder.setViewVisible(position != configuredBleList.get(pos).getList().size() - 1, R.id.view);
                        holder.setViewVisible(isBleConfig, R.id.iv_ble_rename);
                        holder.setText(R.id.tv_rssi, configuredBleList.get(pos).getList().get(position).getRssi());
                        // The name is dark when no type is set (type 0) or when the group label
                        // contains the type's substring, and grey otherwise. For example, type 2
                        // darkens only groups whose label contains "海姆". onItemClick uses the same
                        // matching to decide whether a tap does anything.
                        holder.setTextAndColor(BleConfiguredAct.this, R.id.tv_ble_name, configuredBleList.get(pos).getList().get(position).getBleName(), (type == 0 || (type == 1 && configuredBleList.get(pos).getBleType().contains("心肺")) ||
                                (type == 2 && configuredBleList.get(pos).getBleType().contains("海姆")) || (type == 3 && configuredBleList.get(pos).getBleType().contains("创伤"))) ? R.color.col_333333 : R.color.col_999999);
                        holder.setOnClickListener(R.id.iv_ble_rename, v -> {
                            if (renameDialog == null)
                                renameDialog = new RenameBleDialog.Builder(BleConfiguredAct.this);
                            // The new name goes on the displayed bean first. Then the same
                            // position is updated in the stored list, with the slot picked from
                            // the group label: 心肺复苏 to 0, 海姆立克 to 1, 创伤救护 to 2, anything else to
                            // 3. Only originalBleList is saved.
                            renameDialog.setData(originalBleList, configuredBleList.get(pos).getList().get(position)).setSelect((dialog, s) -> {
                                dialog.dismiss();
                                ToastUtils.showShortCenterToast("操作成功~");
                                configuredBleList.get(pos).getList().get(position).setBleName(s);
                                mAdapter.notifyItemChanged(pos);
                                if (configuredBleList.get(pos).getBleType().contains("心肺复苏")) {
                                    originalBleList.get(0).getList().get(position).setBleName(s);
                                } else if (configuredBleList.get(pos).getBleType().contains("海姆立克"))
                                    originalBleList.get(1).getList().get(position).setBleName(s);
                                else if (configuredBleList.get(pos).getBleType().contains("创伤救护"))
                                    originalBleList.get(2).getList().get(position).setBleName(s);
                                else
                                    originalBleList.get(3).getList().get(position).setBleName(s);
                                SPU.setBleList(BleConfiguredAct.this, originalBleList);
                            }).show();
                        });
                    }
                };
                mCommonAdapter.setOnItemClickListener(new CommonRecycleviewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Works only in selection mode, and taps on grey (non-matching) groups do
                        // nothing.
                        if (!isBleConfig) {
                            if ((type == 1 && configuredBleList.get(pos).getBleType().contains("心肺")) ||
                                    (type == 2 && configuredBleList.get(pos).getBleType().contains("海姆")) ||
                                    (type == 3 && configuredBleList.get(pos).getBleType().contains("创伤"))) {
                                // In change mode the picked device goes back to the caller with
                                // result code 1002 instead of starting training. Picking the
                                // device that is already in use is refused with a toast.
                                if (isChange) {
                                    if (changeMac.equals(configuredBleList.get(pos).getList().get(position).getBleMac())) {
                                        ToastUtils.showShortToast("该设备已被选择");
                                        return;
                                    }
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("returnBle", configuredBleList.get(pos).getList().get(position));
                                    setResult(1002, mIntent);
                                    finish();
                                    return;
                                }
                                // Bluetooth and location permission must both be ready. Otherwise
                                // checkOpenBle shows a dialog or a permission request, and the
                                // user has to tap again afterwards.
                                if (checkOpenBle("当前设备蓝牙关闭，是否打开以连接蓝牙设备？")) {
                                    if (mBundle == null)
                                        mBundle = new Bundle();
                                    mBundle.putSerializable("bleData", configuredBleList.get(pos).getList().get(position));
                                    // CPR goes through student selection with type 2, id and the
                                    // exam flag. Heimlich and type 3 go straight to their training
                                    // screens. mBundle is reused, so any extras put for CPR stay
                                    // in it.
                                    if (type == 1) {
                                        mBundle.putString("title", "心肺复苏");
                                        mBundle.putInt("type", 2);
                                        mBundle.putString("id", id);
                                        mBundle.putBoolean("isExam", isExam);
                                        goToActivity(StudentListAct.class, mBundle);
                                        return;
                                    }
                                    if (type == 2) {
                                        goToActivity(HeimlichTrainAct.class, mBundle);
                                        return;
                                    }
                                    goToActivity(TraumaCareTrainAct.class, mBundle);
                                }
                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        if (isBleConfig) {
                            if (deleteDialog == null)
                                deleteDialog = new DeleteDialog.Builder(BleConfiguredAct.this);
                            // The device is removed from the stored list and saved first, then
                            // removed from the displayed group.
                            deleteDialog.setDelete(configuredBleList.get(pos).getList().get(position).getBleName(), (dialog, s) -> {
                                dialog.dismiss();
                                ToastUtils.showShortCenterToast("删除成功~");
                                if (configuredBleList.get(pos).getBleType().contains("心肺复苏")) {
                                    originalBleList.get(0).getList().remove(position);
                                } else if (configuredBleList.get(pos).getBleType().contains("海姆立克"))
                                    originalBleList.get(1).getList().remove(position);
                                else if (configuredBleList.get(pos).getBleType().contains("创伤救护"))
                                    originalBleList.get(2).getList().remove(position);
                                else
                                    originalBleList.get(3).getList().remove(position);
                                SPU.setBleList(BleConfiguredAct.this, originalBleList);
                                configuredBleList.get(pos).getList().remove(position);
                                // When the group becomes empty, its whole outer row is removed and
                                // the outer adapter is refreshed. Otherwise the unqualified
                                // notifyDataSetChanged refreshes this inner adapter.
                                if (configuredBleList.get(pos).getList().isEmpty()) {
                                    configuredBleList.remove(pos);
                                    mAdapter.notifyDataSetChanged();
                                } else
                                    notifyDataSetChanged();
                            }).show();
                        }
                    }
                });
                rvConBle.setAdapter(mCommonAdapter);
            }
        };
        rvBle.setAdapter(mAdapter);
        // With no saved devices the screen goes straight to the add screen, but only when
        // Bluetooth and permission are already ready.
        if (configuredBleList.isEmpty() && checkOpenBle("当前设备蓝牙关闭，是否打开以扫描附近蓝牙设备？")) {
            goToActivityQuick(AddBleAct.class);
        }
    }

    /**
     * Returns true only when the adapter is enabled and ACCESS_FINE_LOCATION is granted. With
     * Bluetooth off it offers a dialog that calls enable() and returns false. With the permission
     * missing, the first call asks through the system request (code 100). Later calls, once
     * checkLocation is set, show a dialog that opens this app's details settings page.
     */
    private boolean checkOpenBle(String content) {
        if (!bleAdapter.isEnabled()) {
            new OpenBleDialog.Builder(BleConfiguredAct.this).setOpen(content, dialog -> {
                bleAdapter.enable();
                dialog.dismiss();
            }).show();
            return false;
        }
        if (lacksPermission()) {
            if (checkLocation) {
                new OpenBleDialog.Builder(BleConfiguredAct.this).setData("使用搜索附近蓝牙功能需配合位置信息功能，请前往应用信息，点击“权限”，打开“位置信息”并允许使用。", "前往", dialog -> {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    dialog.dismiss();
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                checkLocation = true;
            }
            return false;
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both are set in onCreate, so this runs on every resume, the first included. Clearing and
        // refilling the same list objects keeps mAdapter's reference valid and picks up devices
        // saved by AddBleAct.
        if (rvBle != null && mAdapter != null) {
            originalBleList.clear();
            configuredBleList.clear();
            originalBleList.addAll(SPU.getBleList(this));
            configuredBleList.addAll(SPU.getBleDataList(this));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void rightOnClick() {
        if (isBleConfig && checkOpenBle("当前设备蓝牙关闭，是否打开以扫描附近蓝牙设备？")) {
            goToActivity(AddBleAct.class);
        }
    }

    /**
     * 判断是否缺少定位权限
     */
    private boolean lacksPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the rvBle binding made in onCreate.
        unbinder.unbind();
    }
}
