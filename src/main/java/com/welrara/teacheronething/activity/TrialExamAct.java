/*
 * Shows one course's students in pages of ten fetched from the server, and lets the teacher start
 * a new session or open an existing form for each student. onCreate reads the course details from
 * the launching intent, wires the search box, the list adapter and row taps, then loads page one
 * through getStudentList. getStudentList rebuilds the shared dataList and refreshes the paging
 * bar. The isExam flag, read once from the extras, drives both the query parameters and which row
 * widgets appear. Paging clicks, the search key and a result returned from TrialClassAct all set
 * pageNum before they call getStudentList.
 */
package com.welrara.teacheronething.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.welrara.teacheronething.bean.StudentBean;
import com.welrara.teacheronething.dialog.InputPageDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.StringUtils;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.widget.RecyclerLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名 TrialExamAct
 * 说明 试讲考试
 */
public class TrialExamAct extends BaseActivity {

    @BindView(R.id.tv)
    TextView tv;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_teacher)
    TextView tvTeacher;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.et_number)
    EditText etNumber;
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
    /**
     * Request parameters reused on every fetch; getStudentList clears the map first so a userName
     * filter from an earlier search is never sent alongside a new idNum filter.
     */
    private final Map<String, String> map = new HashMap<>();
    private List<StudentBean.BeanData.Bean> dataList;
    private CommonRecycleviewAdapter<StudentBean.BeanData.Bean> adapter;
    /**
     * isExam equals 1 in exam mode and anything else means practice; totalNum is the last total
     * the server reported and totalPage is derived from it; pageNum is 1-based and is the page the
     * next request asks for.
     */
    private int isExam, totalNum, totalPage, pageNum = 1;
    private String id;
    /**
     * Created lazily and reused for every launch of TrialClassAct, so each put overwrites the
     * value left there by the previous row.
     */
    private Bundle mBundle;
    private InputPageDialog.Builder inputPageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_trial_exam);
        unbinder = ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Precondition: the launching intent must carry extras, because getExtras returns null
        // otherwise and the calls below would throw.
        isExam = extras.getInt("isExam");
        id = extras.getString("id");
        tvTeacher.setText(extras.getString("headmaster"));
        tvType.setText(extras.getString("typeCoding"));
        tvDate.setText(String.format("开班时间：%s—%s", extras.getString("startTime"), extras.getString("endTime")));
        // Exam mode (isExam == 1) gets the exam heading; any other value gets the practice
        // heading.
        tv.setText(isExam == 1 ? "试讲考试" : "试讲练习");

        // The pattern prints at most two decimals and drops trailing zeros, so a score of 87.5
        // shows as "87.5" and 90.0 shows as "90".
        DecimalFormat df = new DecimalFormat("#.##");
        dataList = new ArrayList<>();

        // Only the key release of Enter triggers a search, so one press does not fire twice for
        // down and up; the search restarts at page 1 with the current text, and returning false
        // lets the EditText still handle the key.
        etNumber.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                pageNum = 1;
                getStudentList();
            }
            return false;
        });

        // One circle-crop option object is shared by every avatar load.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        RecyclerLinearLayoutManager manager = new RecyclerLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvNumber.setLayoutManager(manager);
        // The adapter binds straight from dataList, the same list object getStudentList clears and
        // refills, so notifyDataSetChanged is enough to show a new page.
        adapter = new CommonRecycleviewAdapter<StudentBean.BeanData.Bean>(dataList, this, R.layout.item_trial_exam) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                Glide.with(TrialExamAct.this)
                        .load(dataList.get(position).getRealPhoto())
                        .apply(options)
                        .error(R.mipmap.img_default_avatar)
                        .into(holder.getImageView(R.id.iv_avatar));
                holder.setText(R.id.tv_name, dataList.get(position).getUserName());
                // The score and evaluation labels appear only in exam mode and only for a row
                // whose getPointSix is non-zero.
                holder.setTextVisible(R.id.tv_score, "分数：" + df.format(dataList.get(position).getLastPoint()), isExam == 1 && dataList.get(position).getPointSix() != 0 ? View.VISIBLE : View.GONE);
                holder.setTextSelected(R.id.tv_evaluate, dataList.get(position).getIsEvaluation() == 0 ? "未评估" : "已评估", dataList.get(position).getIsEvaluation() == 1, isExam == 1 && dataList.get(position).getPointSix() != 0 ? View.VISIBLE : View.GONE);
                holder.setText(R.id.tv_number, "身份证:" + dataList.get(position).getIdNumber());
                TextView textView = holder.getTextView(R.id.tv_start_exam);
                textView.setVisibility(isExam == 1 ? View.VISIBLE : View.GONE);
                // A getPointSix of zero gives the start label, which leads to jumpToNext; any
                // other value gives the form label and the selected style.
                textView.setText(dataList.get(position).getPointSix() == 0 ? "开始考试" : "考核表");
                textView.setSelected(dataList.get(position).getPointSix() != 0);
                ImageView imageView = holder.getImageView(R.id.iv_state);
                imageView.setVisibility(isExam == 1 && dataList.get(position).getPointSix() != 0 ? View.VISIBLE : View.GONE);
                // getPointSix picks the state icon: 1 and 3 each have their own image, and every
                // other non-zero value shares the third.
                imageView.setImageResource(dataList.get(position).getPointSix() == 1 ? R.mipmap.img_exam_state_pass : dataList.get(position).getPointSix() == 3 ? R.mipmap.img_exam_state_passed : R.mipmap.img_exam_state_unpass);

                // The divider is hidden under the last row only.
                holder.setViewVisible(position != dataList.size() - 1, R.id.line);
                //开始考试
                textView.setOnClickListener(view -> {
                    // The branch tests the label text set a few lines above, so the two strings
                    // must stay identical or every tap takes the else path.
                    if (textView.getText().toString().equals("开始考试")) {
                        jumpToNext(position);
                    } else {
                        if (mBundle == null)
                            mBundle = new Bundle();
                        // The existing form opens by its info id with a plain start, so returning
                        // from it does not trigger the refresh in onActivityResult.
                        mBundle.putLong("formId", dataList.get(position).getInfoId());
                        mBundle.putString("avatar", dataList.get(position).getRealPhoto());
                        mBundle.putString("userName", dataList.get(position).getUserName());
                        mBundle.putString("idNumber", "身份证:" + dataList.get(position).getIdNumber());
                        goToActivity(TrialClassAct.class, mBundle);
                    }
                });
            }
        };
        rvNumber.setAdapter(adapter);
        // A tap anywhere on the row goes through jumpToNext whatever getPointSix is; long clicks
        // do nothing.
        adapter.setOnItemClickListener(new CommonRecycleviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                jumpToNext(position);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

        getStudentList();
    }

    private void jumpToNext(int position) {
        // In exam mode a student whose examedNum has reached examNum, for example 3 of 3, is
        // refused with a toast; practice mode never checks the count.
        if (isExam == 1 && dataList.get(position).getExamedNum() >= dataList.get(position).getExamNum()) {
            ToastUtils.showShortToast("已超过考试次数");
            return;
        }
        if (mBundle == null)
            mBundle = new Bundle();
        // formId 0 is passed here, while the form button passes the row's info id; request code
        // 1002 is the one onActivityResult checks.
        mBundle.putLong("formId", 0);
        mBundle.putInt("isExam", isExam);
        mBundle.putString("courseId", id);
        mBundle.putString("userId", dataList.get(position).getUserId());
        goToActivityForResult(TrialClassAct.class, mBundle, 1002);
    }

    //查询试讲课程学生列表
    private void getStudentList() {
        map.clear();
        map.put("courseId", id);
        // An empty box sends no filter; otherwise the text goes out as idNum when
        // StringUtils.checkFirstIsNum accepts it and as userName when it does not.
        if (etNumber.getText().length() > 0) {
            if (StringUtils.checkFirstIsNum(etNumber.getText().toString())) {
                map.put("idNum", etNumber.getText().toString());
            } else {
                map.put("userName", etNumber.getText().toString());
            }
        }
        map.put("page", String.valueOf(pageNum));
        // The page size of 10 must match the divisor in the totalPage calculation and the per-page
        // text in the header.
        map.put("limit", "10");
        // examType is added only in exam mode.
        if (isExam == 1)
            map.put("examType", "4");
        OkGo.<String>get(Config.domain + "/jhpx/padCourse/studentExamPage")
                .headers("Authorization", SPU.getToken(this))
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the screen has started finishing; returning
                        // early keeps it from touching the views.
                        if (isFinishing())
                            return;

                        // The list is cleared before parsing, so an unparsable, failed or 401
                        // reply leaves it empty and falls into the empty-state block below.
                        dataList.clear();
                        // The body must contain "code" before Gson parses it.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Gson gson = new Gson();
                            StudentBean bean = gson.fromJson(response.body(), StudentBean.class);
                            if (bean.getCode() == 0 && bean.getData() != null && bean.getData().getList() != null && bean.getData().getList().size() > 0) {
                                // The header and page count are rebuilt only when the total
                                // changes; for example a total of 23 gives ceil(2.3) = 3 pages,
                                // and later pages with the same total skip this block.
                                if (bean.getData().getTotal() > 0 && totalNum != bean.getData().getTotal()) {
                                    tvTotal.setText(String.format("共%s条　10条/页　当前页数", bean.getData().getTotal()));
                                    totalNum = bean.getData().getTotal();
                                    totalPage = (int) Math.ceil(bean.getData().getTotal() / (double) 10);
                                    linePage.setVisibility(View.VISIBLE);
                                    layoutPage.setVisibility(View.VISIBLE);
                                }
                                // pageNum is written to both tvPage and tvPages.
                                tvPage.setText(String.valueOf(pageNum));
                                tvPages.setText(String.valueOf(pageNum));
                                rvNumber.setVisibility(View.VISIBLE);
                                tvEmpty.setVisibility(View.GONE);
                                dataList.addAll(bean.getData().getList());
                            } else if (bean.getCode() == 401) {//登录失效，跳回登录页
                                SPU.putLogout(TrialExamAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            }
                        }
                        // totalNum is reset to 0 so the next non-empty reply rebuilds the header
                        // and shows the paging bar again, even if its total matches the old one.
                        if (dataList.isEmpty() && tvEmpty != null) {
                            totalNum = 0;
                            layoutPage.setVisibility(View.GONE);
                            linePage.setVisibility(View.GONE);
                            rvNumber.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        // Each load scrolls back to the first row.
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
                getStudentList();
                break;
            case R.id.tv_next:
                if (pageNum == totalPage)
                    return;
                pageNum++;
                getStudentList();
                break;
            case R.id.tv_pages:
                if (inputPageDialog == null)
                    inputPageDialog = new InputPageDialog.Builder(this);
                // The dialog receives totalPage as its bound, and the chosen page becomes pageNum
                // before the reload.
                inputPageDialog.setData("请输入页数", totalPage)
                        .setSelect((dialog, page) -> {
                            dialog.dismiss();
                            pageNum = page;
                            getStudentList();
                        })
                        .show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when both the request code and the result code are 1002, that is
        // after a session started by jumpToNext ends with that result.
        if (requestCode == 1002 && resultCode == 1002) {//考试返回后刷新列表
            getStudentList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife view bindings made in onCreate.
        unbinder.unbind();
    }
}
