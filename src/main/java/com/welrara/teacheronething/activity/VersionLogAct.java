/*
 * Lists the app's version history in pages of ten from the server and marks the entry whose
 * version matches the installed app. onCreate sets the title, reads the installed version name,
 * builds an adapter over dataList and calls getLog. getLog clears and refills dataList and updates
 * the paging bar. Page buttons and the page dialog change pageNum and then call getLog again. A
 * failed request keeps whatever page is already shown.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.VersionLogBean;
import com.welrara.teacheronething.dialog.InputPageDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.VersionUtil;
import com.welrara.teacheronething.widget.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionLogAct extends BaseActivity {

    @BindView(R.id.rv_number)
    RecyclerView rvNumber;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.line_page)
    View linePage;
    @BindView(R.id.tv_last)
    ImageView tvLast;
    @BindView(R.id.tv_page)
    TextView tvPage;
    @BindView(R.id.tv_pages)
    TextView tvPages;
    @BindView(R.id.tv_next)
    ImageView tvNext;
    @BindView(R.id.layout_page)
    LinearLayout layoutPage;

    private Unbinder unbinder;
    private final Map<String, String> map = new HashMap<>();
    private List<VersionLogBean.BeanData.Bean> dataList;
    private CommonRecycleviewAdapter<VersionLogBean.BeanData.Bean> adapter;
    /**
     * totalNum is the last total the server reported, totalPage is derived from it, and pageNum is
     * the 1-based page the next request asks for.
     */
    private int totalNum, totalPage, pageNum = 1;
    private InputPageDialog.Builder inputPageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_version_log);
        setTitle("版本日志", "", 0);
        // The "V" prefix is added before comparing with server version strings, so an installed
        // name of 1.2.0 matches only an entry whose version is exactly "V1.2.0".
        String versionName = "V" + VersionUtil.getVersionName(this);
        unbinder = ButterKnife.bind(this);

        dataList = new ArrayList<>();
        RecyclerLinearLayoutManager manager = new RecyclerLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvNumber.setLayoutManager(manager);
        adapter = new CommonRecycleviewAdapter<VersionLogBean.BeanData.Bean>(dataList, this, R.layout.item_version_log) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                // The top connector is hidden on the first entry and the bottom connector on the
                // last, so the timeline line runs only between entries.
                holder.setViewVisible(position != 0, R.id.view_top);
                holder.setViewVisible(position != dataList.size() - 1, R.id.view_bottom);
                // The current-version suffix and the selected icon use the same exact match, so
                // they always appear together.
                holder.setText(R.id.tv_version, versionName.equals(dataList.get(position).getVersion()) ? dataList.get(position).getVersion() + "(当前版本)" : dataList.get(position).getVersion());
                holder.setImageSelected(R.id.iv_log, versionName.equals(dataList.get(position).getVersion()));
                holder.setText(R.id.tv_date, dataList.get(position).getCreateDate());
                holder.setText(R.id.tv_content, dataList.get(position).getContent());
            }
        };
        rvNumber.setAdapter(adapter);

        getLog();
    }

    //查询版本日志
    private void getLog() {
        map.clear();
        // type is a fixed filter value; limit 10 must match the divisor in the totalPage
        // calculation and the header text.
        map.put("type", "2");
        map.put("page", String.valueOf(pageNum));
        map.put("limit", "10");
        OkGo.<String>get(Config.domain + "/sys/sysversionlog/page")
                .headers("Authorization", SPU.getToken(this))
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // On a failed request the empty state shows only if nothing is loaded yet.
                        // A page already shown stays visible, and so does its page number.
                        if (!dataList.isEmpty() && tvPage != null) pageNum = Integer.parseInt(tvPage.getText().toString());
                        if (dataList.isEmpty() && tvEmpty != null) {
                            totalNum = 0;
                            linePage.setVisibility(View.GONE);
                            layoutPage.setVisibility(View.GONE);
                            rvNumber.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the screen is finishing or destroyed;
                        // returning early keeps it from touching the views.
                        if (isFinishing() || isDestroyed())
                            return;

                        // The list is cleared before parsing, so any reply that does not yield
                        // entries ends in the empty state below.
                        dataList.clear();
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            if (isFinishing() || isDestroyed())
                                return;

                            VersionLogBean bean = new Gson().fromJson(response.body(), VersionLogBean.class);
                            if (bean.getCode() == 0 && bean.getData() != null && bean.getData().getList() != null && bean.getData().getList().size() > 0) {
                                // The page count is rebuilt only when the total changes; for
                                // example 10 entries give 1 page and 11 give ceil(1.1) = 2.
                                if (bean.getData().getTotal() > 0 && totalNum != bean.getData().getTotal()) {
                                    tvTotal.setText(String.format("共%s条　10条/页　当前页数", bean.getData().getTotal()));
                                    totalNum = bean.getData().getTotal();
                                    totalPage = (int) Math.ceil(bean.getData().getTotal() / (double) 10);
                                    linePage.setVisibility(View.VISIBLE);
                                    layoutPage.setVisibility(View.VISIBLE);
                                }
                                // pageNum is written to both tvPage and tvPages, and onError reads
                                // it back from tvPage.
                                tvPage.setText(String.valueOf(pageNum));
                                tvPages.setText(String.valueOf(pageNum));
                                rvNumber.setVisibility(View.VISIBLE);
                                tvEmpty.setVisibility(View.GONE);
                                dataList.addAll(bean.getData().getList());
                            } else if (bean.getCode() == 401) {//登录失效，跳回登录页
                                SPU.putLogout(VersionLogAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            }
                        }
                        // totalNum is reset to 0 so the next non-empty reply rebuilds the header
                        // and shows the paging bar again.
                        if (dataList.isEmpty() && tvEmpty != null) {
                            totalNum = 0;
                            linePage.setVisibility(View.GONE);
                            layoutPage.setVisibility(View.GONE);
                            rvNumber.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        rvNumber.smoothScrollToPosition(0);
                    }
                });
    }

    @OnClick({R.id.tv_last, R.id.tv_next, R.id.tv_pages})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_last:
                // Previous stops at page 1 and next stops at totalPage; either bound returns
                // without a request.
                if (pageNum == 1)
                    return;
                pageNum--;
                getLog();
                break;
            case R.id.tv_next:
                if (pageNum == totalPage)
                    return;
                pageNum++;
                getLog();
                break;
            case R.id.tv_pages:
                if (inputPageDialog == null)
                    inputPageDialog = new InputPageDialog.Builder(this);
                // The dialog is built once and given totalPage as its bound; the chosen page
                // becomes pageNum before the reload.
                inputPageDialog.setData("请输入页数", totalPage)
                        .setSelect((dialog, page) -> {
                            dialog.dismiss();
                            pageNum = page;
                            getLog();
                        })
                        .show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife view bindings made in onCreate.
        unbinder.unbind();
    }
}
