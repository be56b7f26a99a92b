/*
 * Scans for nearby BLE devices with FastBle and lists those whose names carry a known prefix and
 * whose MAC is not already stored in SPU, and the user ticks rows. The list and the set of ticked
 * MACs are plain fields shared by the adapter, the click listener and the scan callback. Saving
 * adds each ticked device to the stored group chosen by its name prefix, then writes the whole
 * list back before closing.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.welrara.teacheronething.MyApplication;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @descrip 新增蓝牙：扫描附近的模拟人，勾选后按名称前缀存入对应分组，返回后 BleConfiguredAct 在 onResume 中重新读取
 */
public class AddBleAct extends BaseActivity {
    /**
     * Backs the adapter directly, so every change is followed by a notify call.
     */
    private final List<BleDevice> bleList = new ArrayList<>();
    /**
     * Ticks are kept by MAC rather than by row, so they survive view recycling; onBindView reads
     * them on each bind.
     */
    private final Set<String> selectMacs = new HashSet<>();
    private CommonRecycleviewAdapter<BleDevice> mAdapter;
    private TextView tvScan;
    /**
     * True only between a successful scan start and its finish. It blocks a second scan and
     * decides whether onDestroy cancels.
     */
    private boolean scanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_ble);
        setTitleBackColor(R.color.col_F9);
        setTitle("新增设备", "保存", R.color.col_DD2D1E);
        tvScan = findViewById(R.id.tv_scan);
        RecyclerView rvBle = findViewById(R.id.rv_ble);
        rvBle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new CommonRecycleviewAdapter<BleDevice>(bleList, this, R.layout.item_add_ble) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv_ble_name, bleList.get(position).getName());
                holder.setText(R.id.tv_ble_mac, bleList.get(position).getMac());
                ((CheckBox) holder.getView(R.id.cb_select)).setChecked(selectMacs.contains(bleList.get(position).getMac()));
            }
        };
        // 点击切换勾选
        mAdapter.setOnItemClickListener(new CommonRecycleviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String mac = bleList.get(position).getMac();
                // remove returns false when the MAC was not ticked, so this toggles it with a
                // single lookup.
                if (!selectMacs.remove(mac)) selectMacs.add(mac);
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        rvBle.setAdapter(mAdapter);
        // Taps during a scan are ignored.
        tvScan.setOnClickListener(v -> {
            if (!scanning) scan();
        });
        // FastBle must be initialised before the first scan below.
        BleManager.getInstance().init(MyApplication.getInstance());
        scan();
    }

    /**
     * 只列出已知前缀且尚未配置的设备，同一 MAC 只列一次
     */
    private void scan() {
        // Each new scan starts from an empty list and drops all ticks.
        bleList.clear();
        selectMacs.clear();
        mAdapter.notifyDataSetChanged();
        // Collects the MACs already saved in any group, read once per scan, so they are left out
        // of the results.
        final Set<String> configuredMacs = new HashSet<>();
        for (ConfiguredBleBean bean : SPU.getBleList(this)) {
            for (ConfiguredBleBean.BleBean ble : bean.getList()) configuredMacs.add(ble.getBleMac());
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                scanning = success;
                tvScan.setText(success ? "搜索中…" : "重新搜索");
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                String name = bleDevice.getName();
                // Accepts only names starting with NBee-, NB10-, NB11-, NB12- or NB-; unnamed
                // devices are dropped.
                if (name == null || !(name.startsWith("NBee-") || name.startsWith("NB10-") || name.startsWith("NB11-")
                        || name.startsWith("NB12-") || name.startsWith("NB-")) || configuredMacs.contains(bleDevice.getMac())) {
                    return;
                }
                // The scanner can report the same device many times, so a MAC already listed is
                // skipped.
                for (BleDevice device : bleList) {
                    if (device.getMac().equals(bleDevice.getMac())) return;
                }
                bleList.add(bleDevice);
                mAdapter.notifyItemInserted(bleList.size() - 1);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                scanning = false;
                tvScan.setText("重新搜索");
            }
        });
    }

    /**
     * 分组槽位，与 BleConfiguredAct / RenameBleDialog 一致：NBee- 心肺复苏 0，NB10- 海姆立克 1，NB- 创伤救护 2，其余 3
     */
    private int slot(String name) {
        // No prefix here overlaps another, since "NB10-" does not start with "NB-". NB11- and
        // NB12- fall through to slot 3.
        if (name.startsWith("NBee-")) return 0;
        if (name.startsWith("NB10-")) return 1;
        if (name.startsWith("NB-")) return 2;
        return 3;
    }

    /**
     * 保存勾选的设备
     */
    @Override
    public void rightOnClick() {
        if (selectMacs.isEmpty()) {
            ToastUtils.showShortToast("请选择设备");
            return;
        }
        // Expects at least four stored groups in slot order; otherwise list.get throws
        // IndexOutOfBoundsException.
        List<ConfiguredBleBean> list = SPU.getBleList(this);
        // Walks bleList rather than selectMacs, which keeps scan order and gives the device name
        // needed by slot.
        for (BleDevice device : bleList) {
            if (selectMacs.contains(device.getMac())) {
                // RSSI is saved as its decimal text, so -67 becomes "-67".
                list.get(slot(device.getName())).getList().add(new ConfiguredBleBean.BleBean(
                        String.valueOf(device.getRssi()), device.getName(), device.getMac(), ""));
            }
        }
        // Writes the whole updated list back in one call.
        SPU.setBleList(this, list);
        ToastUtils.showShortCenterToast("操作成功~");
        backOnClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a scan that is still running is cancelled.
        if (scanning) BleManager.getInstance().cancelScan();
    }
}
