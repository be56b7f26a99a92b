/*
 * Shows one class's written-exam results as a paged student list and lets the user enter or change
 * each student's score. onCreate reads the class id and header text from the intent extras, sets
 * up the search box, the student list and the page-size picker, then loads page 1. Searching, the
 * pager buttons, the page-number dialog and the page-size picker each change pageNum or pageSize
 * first and then call getStudentList, which rebuilds the shared query map and refills dataList.
 * modify posts one score and, when the server accepts it, updates only that row in place instead
 * of reloading the page.
 */
package com.welrara.teacheronething.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.welrara.teacheronething.bean.CommonBean;
import com.welrara.teacheronething.bean.StudentBean;
import com.welrara.teacheronething.dialog.InputPageDialog;
import com.welrara.teacheronething.dialog.InputScoreDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.StringUtils;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.widget.RecyclerLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔试成绩
 */
public class TheoryExamAct extends BaseActivity {

    @BindView(R.id.tv_teacher)
    TextView tvTeacher;//班主任
    @BindView(R.id.tv_type)
    TextView tvType;//班级类型
    @BindView(R.id.tv_date)
    TextView tvDate;//时间

    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.rv_number)
    RecyclerView rvNumber;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    @BindView(R.id.line_page)
    View linePage;
    @BindView(R.id.layout_page)
    ConstraintLayout layoutPage;
    @BindView(R.id.tv_last)
    ImageView tvLast;
    @BindView(R.id.tv_next)
    ImageView tvNext;
    @BindView(R.id.tv_page)
    TextView tvPage;
    @BindView(R.id.tv_pages)
    TextView tvPages;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.rv_page_num)
    RecyclerView rvPageNum;
    @BindView(R.id.view)
    View bgView;

    /**
     * The adapter holds this same list instance, so responses clear it and add to it rather than
     * replacing it.
     */
    private List<StudentBean.BeanData.Bean> dataList;
    private CommonRecycleviewAdapter<StudentBean.BeanData.Bean> adapter;
    /**
     * Reused for every list request; getStudentList clears it first, so a name or id filter from
     * an earlier search is not sent again once the box is emptied.
     */
    private final Map<String, String> map = new HashMap<>();
    private Unbinder unbinder;
    /**
     * Created on the first score tap and reused for every later row.
     */
    private InputScoreDialog.Builder inputScoreDialog;

    //页数
    private int pageNum = 1;
    //每页条数
    private String pageSize = "10";
    //总条数
    private int totalNum;
    //总页数
    private int totalPage;

    /**
     * Sent as courseId by both the list request and the score request.
     */
    private String id;//班级id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_theory_exam);
        unbinder = ButterKnife.bind(this);

        // getExtras returns null when the intent carries no extras, so the launching screen must
        // always put at least "id".
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        tvTeacher.setText(extras.getString("headmaster"));
        tvType.setText(extras.getString("typeCoding"));
        tvDate.setText(String.format("开班时间：%s—%s", extras.getString("startTime"), extras.getString("endTime")));

        dataList = new ArrayList<>();
        // "#.##" prints at most two decimals and drops trailing zeros, e.g. 90.0 gives "90", 87.5
        // gives "87.5" and 88.456 gives "88.46".
        DecimalFormat df = new DecimalFormat("#.##");

        //搜索监听
        etNumber.setOnKeyListener((view, i, keyEvent) -> {
            // Only the key-up of Enter triggers a search, so one press sends one request rather
            // than two. The search goes back to page 1 because the new filter may match fewer
            // pages. Returning false lets the EditText still handle the key.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//获取系统的输入管理类
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                pageNum = 1;
                getStudentList();
                return false;
            }
            return false;
        });

        // Built once and shared by every row; CircleCrop draws each avatar as a circle.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        // 创建一个RecyclerLinearLayoutManager 设置为垂直
        RecyclerLinearLayoutManager manager = new RecyclerLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvNumber.setLayoutManager(manager);
        adapter = new CommonRecycleviewAdapter<StudentBean.BeanData.Bean>(dataList, this, R.layout.item_theory_exam) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                //头像
                Glide.with(TheoryExamAct.this)
                        .load(dataList.get(position).getRealPhoto())
                        .apply(options)
                        .error(R.mipmap.img_default_avatar)
                        .into(holder.getImageView(R.id.iv_avatar));
                holder.setText(R.id.tv_name, dataList.get(position).getUserName());//姓名
                holder.setText(R.id.tv_number, "身份证:" + dataList.get(position).getIdNumber());//身份证
                //分值
                holder.setText(R.id.tv_score, df.format(dataList.get(position).getPoint()) + "分");
                //1已改 0未改 是否已经有分值
                holder.setViewVisible(dataList.get(position).getExamState() != 0, R.id.tv_score);
                holder.setViewVisible(dataList.get(position).getExamState() == 0, R.id.tv_review_score);
                // The divider is hidden under the last row only.
                holder.setViewVisible(position != dataList.size() - 1, R.id.line);
                holder.setOnClickListener(R.id.layout_score, view -> {
                    if (inputScoreDialog == null) {
                        inputScoreDialog = new InputScoreDialog.Builder(TheoryExamAct.this);
                    }
                    // The dialog is prefilled with the current score only when the row has already
                    // been graded; otherwise it opens empty.
                    inputScoreDialog.setData("请输入分值", dataList.get(position).getExamState() != 0 ? df.format(dataList.get(position).getPoint()) : "", 100)
                            .setSelect((dialog, value) -> {
                                // position was captured when the row was bound, and modify later
                                // uses it to patch that same entry in dataList.
                                modify(dataList.get(position).getUserId(), position, value);
                                dialog.dismiss();
                            }).show();
                });
            }
        };
        rvNumber.setAdapter(adapter);

        rvPageNum.setLayoutManager(new RecyclerLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Page-size choices, each shown as "N条/页"; the chosen string is sent unchanged as the
        // limit parameter.
        List<String> strList = new ArrayList<>();
        strList.add("5");
        strList.add("10");
        strList.add("15");
        strList.add("20");
        strList.add("25");
        strList.add("30");
        strList.add("35");
        strList.add("40");
        strList.add("45");
        strList.add("50");
        strList.add("100");
        // This local adapter hides the field of the same name only inside onCreate; the field
        // still refers to the student list adapter used by getStudentList and modify.
        CommonRecycleviewAdapter<String> adapter = new CommonRecycleviewAdapter<String>(strList, this, R.layout.item_page_num) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv_page, strList.get(position) + "条/页");
                holder.setViewVisible(position != strList.size() - 1, R.id.line);
            }
        };
        adapter.setOnItemClickListener(new CommonRecycleviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                pageSize = strList.get(position);
                tvTotal.setText(String.format("共%s条　%s条/页", totalNum, strList.get(position)));
                // Double division avoids integer truncation: 23 records at 10 per page gives
                // ceil(2.3) = 3 pages.
                totalPage = (int) Math.ceil(totalNum / Double.parseDouble(strList.get(position)));
                // A page past the new last page is reset to 1. For example, on page 3 with 23
                // records, choosing 20 per page gives 2 pages, so the list reloads at page 1.
                if (totalPage < pageNum) {
                    pageNum = 1;
                }
                // The picker and its backdrop are always shown and hidden together.
                rvPageNum.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                getStudentList();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        rvPageNum.setAdapter(adapter);
        getStudentList();
    }


    /**
     * 获取笔试学生列表
     */
    private void getStudentList() {
        // Every request starts from an empty map.
        map.clear();
        map.put("courseId", id);
        if (etNumber.getText().length() > 0) {
            // The text is sent as idNum when StringUtils.checkFirstIsNum accepts it, otherwise as
            // userName; only one of the two keys is ever sent.
            if (StringUtils.checkFirstIsNum(etNumber.getText().toString())) {
                map.put("idNum", etNumber.getText().toString());
            } else {
                map.put("userName", etNumber.getText().toString());
            }
        }
        map.put("page", String.valueOf(pageNum));
        map.put("limit", pageSize);
        map.put("examType", "1");

        Log.e("TTT", map.toString());
        OkGo.<String>get(Config.domain + "/jhpx/padCourse/studentExamPage")
                .headers("Authorization", SPU.getToken(this))
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the screen has closed; returning early keeps
                        // the callback from touching its views.
                        if (isFinishing()) {//界面关闭了
                            return;
                        }
                        // Clearing first means every path that adds nothing (empty body, nonzero
                        // code, 401, empty list) falls through to the empty-view branch below.
                        dataList.clear();
                        // The body is parsed only when it contains "code", so a body without it
                        // skips Gson entirely.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Log.e("TTT", response.body());//返回数据
                            StudentBean bean = new Gson().fromJson(response.body(), StudentBean.class);
                            if (bean.getCode() == 0) {
                                if (bean.getData() != null && bean.getData().getList() != null && bean.getData().getList().size() > 0) {
                                    // The totals, the page count and the pager are refreshed only
                                    // when the server total changes, so moving between pages of
                                    // the same result set leaves them alone.
                                    if (bean.getData().getTotal() > 0 && totalNum != bean.getData().getTotal()) {
                                        tvTotal.setText(String.format("共%s条　%s条/页", bean.getData().getTotal(), pageSize));
                                        totalNum = bean.getData().getTotal();
                                        totalPage = (int) Math.ceil(bean.getData().getTotal() / Double.parseDouble(pageSize));
                                        linePage.setVisibility(View.VISIBLE);
                                        layoutPage.setVisibility(View.VISIBLE);
                                    }
                                    tvPage.setText(String.valueOf(pageNum));
                                    tvPages.setText(String.valueOf(pageNum));
                                    rvNumber.setVisibility(View.VISIBLE);
                                    tvEmpty.setVisibility(View.GONE);
                                    dataList.addAll(bean.getData().getList());//学生列表数据
                                }

                            } else if (bean.getCode() == 401) {//退出登录
                                SPU.putLogout(TheoryExamAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            }
                        }
                        // Resetting totalNum to 0 makes the next non-empty reply differ from it,
                        // which brings the pager back through the check above.
                        if (dataList.isEmpty() && tvEmpty != null) {//没数据，显示空视图
                            totalNum = 0;
                            linePage.setVisibility(View.GONE);
                            layoutPage.setVisibility(View.GONE);
                            rvNumber.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                        // The whole list rebinds and scrolls back to the top for each new page.
                        adapter.notifyDataSetChanged();
                        rvNumber.smoothScrollToPosition(0);
                    }
                });
    }

    /**
     * 设置成绩
     *
     * @param userId   学生id
     * @param position 学生position
     * @param score    分数
     */
    private void modify(String userId, int position, String score) {
        JSONObject object = new JSONObject();
        try {
            object.put("courseId", id);
            object.put("userId", userId);
            // point is sent as the text typed into the dialog.
            object.put("point", score);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<String>post(Config.domain + "/jhpx/padCourseResultNew/exam")
                .upJson(object.toString())
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isFinishing()) {//界面关闭了
                            return;
                        }
                        // Without a usable body the row keeps its old score and no message is
                        // shown.
                        if (response == null || response.body() == null || !response.body().contains("code")) {
                            return;
                        }
                        Log.e("TTT", response.body());//返回数据
                        CommonBean bean = new Gson().fromJson(response.body(), CommonBean.class);
                        if (bean.getCode() == 0) {
                            ToastUtils.showShortToast(bean.getMessage());
                            // The local row is marked graded and given the new point, so its
                            // rebind shows the score instead of the placeholder.
                            // Double.parseDouble needs score to be numeric text.
                            dataList.get(position).setExamState(1);
                            dataList.get(position).setPoint(Double.parseDouble(score));
                            // Only the changed row rebinds; the list is not reloaded.
                            adapter.notifyItemChanged(position);
                        } else if (bean.getCode() == 401) {//退出登录
                            SPU.putLogout(TheoryExamAct.this, true);
                            goToActivityQuick(LoginAct.class);
                        } else {
                            ToastUtils.showShortToast(bean.getMessage());
                        }
                    }
                });
    }

    /**
     * Created on the first tap on the page label and reused afterwards.
     */
    private InputPageDialog.Builder inputPageDialog;

    @OnClick({R.id.tv_last, R.id.tv_next, R.id.tv_pages, R.id.tv_total, R.id.view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_last://上一页
                // Page 1 is the lower bound, so tapping back there sends no request.
                if (pageNum == 1) {
                    return;
                }
                pageNum--;
                getStudentList();
                break;
            case R.id.tv_next://下一页
                // Forward paging stops at totalPage, which the last list reply or page-size choice
                // computed.
                if (pageNum == totalPage) {
                    return;
                }
                pageNum++;
                getStudentList();
                break;
            case R.id.tv_pages://输入页码
                if (inputPageDialog == null) {
                    inputPageDialog = new InputPageDialog.Builder(this);
                }
                // totalPage is passed to the dialog, and the chosen value becomes pageNum directly
                // before reloading.
                inputPageDialog.setData("请输入页数", totalPage)
                        .setSelect((dialog, value) -> {
                            dialog.dismiss();
                            pageNum = value;
                            getStudentList();
                        }).show();
                break;
            case R.id.tv_total://点击条数
                // Toggles the picker and the backdrop behind it together, so they always share one
                // visibility.
                rvPageNum.setVisibility(rvPageNum.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                bgView.setVisibility(bgView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.view://点击条数后的灰色背景
                // Tapping the grey backdrop closes the picker without changing the page size.
                rvPageNum.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's view references and detaches the click listeners set by the
        // binding.
        unbinder.unbind();
    }
}
