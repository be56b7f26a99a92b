/*
 * Shows a paged list of the people registered for one course. The user can search the list, switch
 * registration on or off, and open a card-reading screen to add entries. onCreate reads the course
 * id from the launching intent and asks for the registration state. It then wires the search field
 * and list adapter and loads page 1. getApplyList builds its query from the shared map, pageNum
 * and the search text, and its callback refills dataList, updates the paging views and refreshes
 * the adapter. Paging clicks, the search key, the page dialog and a returning card-reader result
 * all set pageNum and call getApplyList again.
 */
package com.welrara.teacheronething.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.OpenBean;
import com.welrara.teacheronething.bean.TrialExamBean;
import com.welrara.teacheronething.dialog.InputPageDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.StringUtils;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.widget.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyListAct extends BaseActivity {
    @BindView(R.id.iv_switch)
    ImageView ivSwitch;
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.tv_open)
    TextView tvOpen;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.rv_student)
    RecyclerView rvStudent;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.line_page)
    View linePage;
    @BindView(R.id.layout_page)
    LinearLayout layoutPage;
    @BindView(R.id.tv_last)
    ImageView tvLast;
    @BindView(R.id.tv_page)
    TextView tvPage;
    @BindView(R.id.tv_pages)
    TextView tvPages;
    @BindView(R.id.tv_next)
    ImageView tvNext;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    private Unbinder unbinder;
    /**
     * Course id taken from the intent extra "id". It is sent as courseId in the list query and as
     * id in the open/close request.
     */
    private String id;
    /**
     * Created on first use and reused on later clicks, with its two entries overwritten each time.
     */
    private Bundle mBundle;
    private InputPageDialog.Builder inputPageDialog;
    /**
     * The adapter holds this same list instance, so each reply clears and refills it in place
     * instead of replacing it.
     */
    private List<TrialExamBean.BeanData.Bean> dataList;
    private CommonRecycleviewAdapter<TrialExamBean.BeanData.Bean> adapter;

    /**
     * Query parameters, cleared and rebuilt on every getApplyList call so no earlier search value
     * lingers.
     */
    private final Map<String, String> map = new HashMap<>();
    /**
     * One-based page index, changed by the paging controls and reset to 1 by a new search or a
     * returning card read.
     */
    private int pageNum = 1;
    /**
     * Total from the last reply. It lets the total text and page count be rewritten only when the
     * total changes, and is reset to 0 when a page comes back empty.
     */
    private int totalNum;
    /**
     * Page count, ceil(total / 10); for example 23 entries give 3 pages. It stays 0 until a
     * non-empty reply arrives.
     */
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_apply_list);
        setTitle("报名列表", "", 0);

        unbinder = ButterKnife.bind(this);
        // The launching intent must carry extras with an "id" string, otherwise getExtras() here
        // can return null.
        id = getIntent().getExtras().getString("id");

        dataList = new ArrayList<>();

        // Sends the switch request with a null state; its reply sets the switch and label views.
        open(null);

        // On key release of Enter, the listener hides the keyboard and restarts the search from
        // page 1. Returning false leaves the event to the field's default handling.
        etNumber.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    pageNum = 1;
                    getApplyList();
                }
            }
            return false;
        });

        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        RecyclerLinearLayoutManager manager = new RecyclerLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvStudent.setLayoutManager(manager);
        // Row status: state 0 shows pending, 1 shows passed, and any other value shows not passed.
        // The label is disabled only when passed and selected only when pending.
        adapter = new CommonRecycleviewAdapter<TrialExamBean.BeanData.Bean>(dataList, this, R.layout.item_apply_list) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                Glide.with(ApplyListAct.this).load(dataList.get(position).getRealPhoto()).apply(options).error(R.mipmap.img_default_avatar).into(holder.getImageView(R.id.iv_avatar));
                holder.setText(R.id.tv_name, dataList.get(position).getName());
                holder.setText(R.id.tv_number, "身份证:" + dataList.get(position).getIdNumber() + "\n电话:" + dataList.get(position).getMobile());
                TextView textView = holder.getTextView(R.id.tv_state);
                textView.setText(dataList.get(position).getState() == 0 ? "待审核" : dataList.get(position).getState() == 1 ? "已通过" : "未通过");
                textView.setEnabled(!textView.getText().toString().equals("已通过"));
                textView.setSelected(dataList.get(position).getState() == 0);
                // The divider is hidden on the last row; with 10 rows, position 9 has none.
                holder.setViewVisible(position != dataList.size() - 1, R.id.line);
            }
        };
        rvStudent.setAdapter(adapter);
        getApplyList();
    }

    private void getApplyList() {
        map.clear();
        map.put("courseId", id);
        // Empty text adds no filter. Otherwise the text is sent as idNum when
        // StringUtils.checkFirstIsNum accepts it, and as name if not.
        if (etNumber.getText().length() > 0) {
            if (StringUtils.checkFirstIsNum(etNumber.getText().toString())) {
                map.put("idNum", etNumber.getText().toString());
            } else {
                map.put("name", etNumber.getText().toString());
            }
        }
        map.put("page", String.valueOf(pageNum));
        // Page size 10, which must match the 10D divisor used for totalPage and the "10条/页" text.
        map.put("limit", "10");
        Log.e("TTT", map.toString());
        OkGo.<String>get(Config.domain + "/jhpx/padCourse/studentRegisterList")
                .headers("Authorization", SPU.getToken(this))
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the screen is closing or destroyed, and its
                        // views must not be touched then.
                        if (ApplyListAct.this.isFinishing() || ApplyListAct.this.isDestroyed()) return;
                        // Clearing first means every path that adds no rows, whether a failed
                        // parse, a non-zero code or an empty list, falls through to the
                        // empty-state branch below.
                        dataList.clear();
                        // The body is parsed with Gson only if it is non-null and contains "code".
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            TrialExamBean mTrialExamBean = new Gson().fromJson(response.body(), TrialExamBean.class);
                            if (mTrialExamBean.getCode() == 0) {
                                if (mTrialExamBean.getData() != null && mTrialExamBean.getData().getList() != null && mTrialExamBean.getData().getList().size() > 0) {
                                    // Paging views are rewritten only for a positive total that
                                    // differs from the stored one. A new search that returns the
                                    // same total keeps the old text and page count.
                                    if (mTrialExamBean.getData().getTotal() > 0 && totalNum != mTrialExamBean.getData().getTotal()) {
                                        tvTotal.setText(String.format("共%s条　10条/页　当前页数", mTrialExamBean.getData().getTotal()));
                                        totalNum = mTrialExamBean.getData().getTotal();
                                        totalPage = (int) Math.ceil(mTrialExamBean.getData().getTotal() / 10D);
                                        linePage.setVisibility(View.VISIBLE);
                                        layoutPage.setVisibility(View.VISIBLE);
                                    }
                                    // Both page labels show the current page number.
                                    tvPage.setText(String.valueOf(pageNum));
                                    tvPages.setText(String.valueOf(pageNum));
                                    rvStudent.setVisibility(View.VISIBLE);
                                    tvEmpty.setVisibility(View.GONE);
                                    dataList.addAll(mTrialExamBean.getData().getList());
                                }
                            } else if (mTrialExamBean.getCode() == 401) {
                                SPU.putLogout(ApplyListAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            }
                        }
                        // Hides the list and paging and shows the empty text. Resetting totalNum
                        // makes the next non-empty reply rebuild the paging views.
                        if (dataList.isEmpty() && tvEmpty != null) {

                            totalNum = 0;
                            linePage.setVisibility(View.GONE);
                            layoutPage.setVisibility(View.GONE);
                            rvStudent.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        // Scrolls back to the top so a new page starts at its first row.
                        rvStudent.smoothScrollToPosition(0);
                    }
                });
    }

    @OnClick({R.id.iv_switch, R.id.tv_click, R.id.tv_last, R.id.tv_pages, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_switch:
                // Requests the opposite of the current switch: selected sends 0, unselected sends
                // 1. The views change only after the reply.
                open(ivSwitch.isSelected() ? 0 : 1);
                break;
            case R.id.tv_click:
                // Card reading is allowed only while registration is open. It passes courseId and
                // type 2 under request code 1001, which onActivityResult checks.
                if (ivSwitch.isSelected()) {
                    if (mBundle == null) {
                        mBundle = new Bundle();
                    }
                    mBundle.putString("courseId", id);
                    mBundle.putInt("type", 2);
                    goToActivityForResult(ReadCardAct.class, mBundle, 1001);
                } else {
                    ToastUtils.showShortToast("请先开启报名");
                }
                break;
            case R.id.tv_last:
                // Stops at the first page.
                if (pageNum == 1) return;
                pageNum--;
                getApplyList();
                break;
            case R.id.tv_pages:
                if (inputPageDialog == null) {
                    inputPageDialog = new InputPageDialog.Builder(this);
                }
                // The dialog gets totalPage as its limit, and the chosen page becomes pageNum
                // before reloading.
                inputPageDialog.setData("请输入页数", totalPage)
                        .setSelect((dialog, page) -> {
                            dialog.dismiss();
                            pageNum = page;
                            getApplyList();
                        }).show();
                break;
            case R.id.tv_next:
                // Stops once pageNum equals totalPage.
                if (pageNum == totalPage) return;
                pageNum++;
                getApplyList();
                break;
        }
    }

    /**
     * Sends a PUT with JSON {id, registerOpen}. On code 0 with data, the switch and two labels
     * mirror the returned registerOpen; otherwise the server message is toasted.
     */
    private void open(Integer registerOpen) {
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("registerOpen", registerOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<String>put(Config.domain + "/jhpx/padCourse/OnOrOff")
                .upJson(json.toString())
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Same guard as the list request: no view updates once the activity is
                        // finishing or destroyed.
                        if (ApplyListAct.this.isFinishing() || ApplyListAct.this.isDestroyed()) return;
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            OpenBean mOpenBean = new Gson().fromJson(response.body(), OpenBean.class);
                            if (mOpenBean.getCode() == 0 && mOpenBean.getData() != null) {
                                // A value of 1 selects the switch and the open label, 0 selects
                                // the close label, and any other value selects none of them.
                                ivSwitch.setSelected(mOpenBean.getData().getRegisterOpen() == 1);
                                tvClose.setSelected(mOpenBean.getData().getRegisterOpen() == 0);
                                tvOpen.setSelected(mOpenBean.getData().getRegisterOpen() == 1);
                            } else {
                                ToastUtils.showShortToast(mOpenBean.getMessage());
                            }
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 1001. The list then reloads from page
        // 1 to show newly added entries.
        if (requestCode == 1001 && resultCode == 1001) {
            pageNum = 1;
            getApplyList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife view bindings made in onCreate.
        if (unbinder != null) unbinder.unbind();
    }
}
