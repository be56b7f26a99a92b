/*
 * Shows a paged list of training courses from the server, with a slide-out filter panel for
 * operator identity, course type and a time window, plus previous/next buttons and a page-number
 * dialog. onCreate builds both lists and then starts getSignUrl and getCourse. The Enter key in
 * the name field, the confirm button and the paging controls each set pageNum and call getCourse
 * again. The panel's views hold unconfirmed choices, and only tv_sure copies them into
 * operateType, typeCodings, startTime and endTime, which getCourse reads. A 401 code from either
 * request sets the logout flag and opens LoginAct.
 */
package com.welrara.teacheronething;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.activity.LoginAct;
import com.welrara.teacheronething.activity.OperationDeskAct;
import com.welrara.teacheronething.activity.PersonalAct;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.CourseBean;
import com.welrara.teacheronething.bean.SignUrlBean;
import com.welrara.teacheronething.bean.ValueBean;
import com.welrara.teacheronething.dialog.InputPageDialog;
import com.welrara.teacheronething.dialog.ModifyPassDialog;
import com.welrara.teacheronething.dialog.SetDateDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.StringUtils;
import com.welrara.teacheronething.widget.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    @BindView(R.id.tv_filter)
    TextView tvFilter;
    @BindView(R.id.tv_personal)
    TextView tvPersonal;
    @BindView(R.id.et_class)
    EditText etClass;
    @BindView(R.id.layout_filter)
    NestedScrollView layoutFilter;
    @BindView(R.id.rv_class)
    RecyclerView rvClass;
    @BindView(R.id.tv_operate)
    TextView tvOperate;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_page)
    TextView tvPage;
    @BindView(R.id.tv_pages)
    TextView tvPages;
    @BindView(R.id.tv_last)
    ImageView tvLast;
    @BindView(R.id.tv_next)
    ImageView tvNext;
    @BindView(R.id.layout_page)
    LinearLayout layoutPage;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.rv_type)
    RecyclerView rvType;
    @BindView(R.id.tv_worker)
    TextView tvWorker;
    @BindView(R.id.tv_teacher)
    TextView tvTeacher;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;

    private Unbinder unbinder;
    /**
     * Query parameters for the course request; one map is reused and cleared at the start of every
     * getCourse call.
     */
    private final Map<String, String> map = new HashMap<>();
    private List<CourseBean.BeanData.Bean> classList;
    private CommonRecycleviewAdapter<CourseBean.BeanData.Bean> adapter;
    private List<ValueBean> typeList;
    private CommonRecycleviewAdapter<ValueBean> adapterType;
    /**
     * Confirmed identity sent as "identity"; the worker/teacher views in the panel change only on
     * tap, and this field follows them only when tv_sure is pressed.
     */
    private int operateType = 1;   //0 工作人员 1授课教师
    /**
     * Comma-separated codes of the confirmed course types, e.g. "11,60"; when empty, getCourse
     * sends no typeCodings key at all.
     */
    private String typeCodings = "";
    /**
     * One-based page requested from the server; paging buttons keep it between 1 and totalPage.
     */
    private int pageNum = 1;
    private Bundle mBundle;
    /**
     * Last nonzero total shown in the header; the header and paging bar are redrawn only when a
     * response reports a different total, and it is reset to 0 on an empty result.
     */
    private int totalNum;
    /**
     * Page count derived from the total at 10 rows per page, e.g. a total of 41 gives 5.
     */
    private int totalPage;
    private SetDateDialog.Builder dateDialog;
    /**
     * Confirmed time window, copied from the panel's text views on tv_sure; both stay null until
     * the first confirmation.
     */
    private String startTime;
    private String endTime;
    private InputPageDialog.Builder inputPageDialog;
    /**
     * Index of the last tapped type chip, or -1 when none is tracked; used to clear the previous
     * chip when another one is tapped.
     */
    private int lastClickPos = -1;  //上次点击位置记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutNoTitle(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        setBackEnabled(false);

        // Setting a click listener, even a null one, makes the panel clickable, so taps on it are
        // consumed instead of reaching the course list beneath it.
        layoutFilter.setOnClickListener(null);

        classList = new ArrayList<>();

        // Fixed course-type chips: the first argument is the label shown, the second the code
        // joined into typeCodings, and the third the selected flag.
        typeList = new ArrayList<>();
        typeList.add(new ValueBean("救护员", "30", false));
        typeList.add(new ValueBean("一级救护师", "11", false));
        typeList.add(new ValueBean("二级救护师", "12", false));
        typeList.add(new ValueBean("三级救护师", "13", false));
        typeList.add(new ValueBean("普及", "60", false));
        typeList.add(new ValueBean("CPR+AED", "32", false));

        //绑定监听器
        etClass.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of Enter triggers a search, so one press does not query twice;
            // returning false leaves the event to the field's default handling.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {//是否是回车键//如果是回车键执行查询功能
                //隐藏软键盘
                ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                pageNum = 1;
                getCourse();
            }
            return false;
        });

        //适配type
        rvType.setLayoutManager(new GridLayoutManager(this, 4));
        // Four-column grid of type chips whose selected state is drawn from each ValueBean's flag.
        adapterType = new CommonRecycleviewAdapter<ValueBean>(typeList, this, R.layout.item_main_filter_type) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                TextView textView = holder.getTextView(R.id.tv_type);
                textView.setText(typeList.get(position).getKey());
                textView.setSelected(typeList.get(position).isSelect());
                textView.setOnClickListener(v -> {
                    // Tapping a different chip clears the previous one, so taps leave at most one
                    // chip selected; tapping the same chip toggles it. Example: tap 0, then tap 2
                    // clears 0 and selects 2; tapping 2 again deselects it and lastClickPos stays
                    // 2.
                    if (lastClickPos >= 0 && lastClickPos != position) {
                        typeList.get(lastClickPos).setSelect(false);
                        notifyItemChanged(lastClickPos);
                    }
                    lastClickPos = position;
                    typeList.get(position).setSelect(!typeList.get(position).isSelect());
                    notifyItemChanged(position);
                });
            }
        };
        rvType.setAdapter(adapterType);

        RecyclerLinearLayoutManager manager = new RecyclerLinearLayoutManager(this, RecyclerLinearLayoutManager.VERTICAL, false);
        rvClass.setLayoutManager(manager);
        (adapter = new CommonRecycleviewAdapter<CourseBean.BeanData.Bean>(classList, this, R.layout.item_main) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                // The row's type label comes from StringUtils.courseTypeStr, built from both the
                // type code and the resume-training value of the course.
                String typeName = StringUtils.courseTypeStr(classList.get(position).getTypeCoding(), classList.get(position).getResumeTraining());
                holder.setText(R.id.tv_class_name, classList.get(position).getTitle());
                holder.setText(R.id.tv_teacher, "班主任：" + classList.get(position).getHeadmaster());
                holder.setText(R.id.tv_class_type, "类型：" + typeName);
                holder.setText(R.id.tv_time, "培训时间：" + classList.get(position).getReleaseTime() + "—" + classList.get(position).getOfflineTime());
            }
        }).setOnItemClickListener(new CommonRecycleviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // One Bundle is reused for every row click; each key is overwritten with the
                // clicked course before OperationDeskAct starts.
                if (mBundle == null) mBundle = new Bundle();
                mBundle.putString("id", classList.get(position).getId());
                mBundle.putString("headmaster", classList.get(position).getHeadmaster());
                mBundle.putString("typeCoding", StringUtils.courseAllTypeStr(classList.get(position).getTypeCoding(), classList.get(position).getResumeTraining()));
                mBundle.putString("startTime", classList.get(position).getReleaseTime());
                mBundle.putString("endTime", classList.get(position).getOfflineTime());
                goToActivity(OperationDeskAct.class, mBundle);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        rvClass.setAdapter(adapter);

        getSignUrl();
        getCourse();

        // When the reset-password flag is set, a dialog forces a return to login: confirming
        // clears that flag, the token and sets logout; onLogout does the same but leaves the reset
        // flag as it is.
        if (SPU.isResetPassword(this)) {
            //已重置密码
            new ModifyPassDialog.Builder(this).setSelect(new ModifyPassDialog.OnSelectListener() {
                @Override
                public void onOnSelect(ModifyPassDialog dialog) {
                    dialog.dismiss();
                    SPU.putResetPassword(MainActivity.this, false);
                    SPU.putToken(MainActivity.this, "");
                    SPU.putLogout(MainActivity.this, true);
                    goToActivityQuick(LoginAct.class);
                }

                @Override
                public void onLogout() {
                    SPU.putToken(MainActivity.this, "");
                    SPU.putLogout(MainActivity.this, true);
                    goToActivityQuick(LoginAct.class);
                }
            }).show();
        }

    }

    @OnClick({R.id.tv_filter, R.id.tv_worker, R.id.tv_teacher, R.id.tv_reset, R.id.tv_sure, R.id.tv_last, R.id.tv_next, R.id.tv_pages, R.id.tv_personal, R.id.layout_start, R.id.layout_end})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_filter:
                // Toggling the filter button opens or closes the panel; opening it redraws the
                // panel from the confirmed fields, discarding choices that were never confirmed.
                tvFilter.setSelected(!tvFilter.isSelected());
                layoutFilter.setVisibility(tvFilter.isSelected() ? View.VISIBLE : View.GONE);
                if (tvFilter.isSelected()) {
                    tvWorker.setSelected(operateType == 0);
                    tvTeacher.setSelected(operateType == 1);
                    // lastClickPos follows the restored selection, so the next tap clears it.
                    lastClickPos = -1;
                    // A chip is reselected when its code appears in typeCodings, and lastClickPos
                    // ends on the last such chip.
                    for (int i = 0; i < typeList.size(); i++) {
                        typeList.get(i).setSelect(typeCodings.contains(typeList.get(i).getValue()));
                        if (typeList.get(i).isSelect()) lastClickPos = i;
                    }
                    adapterType.notifyDataSetChanged();
                    tvStartTime.setText(startTime);
                    tvEndTime.setText(endTime);
                }
                break;
            // Worker and teacher only swap the selected view; operateType keeps its value until
            // tv_sure.
            case R.id.tv_worker:
                tvTeacher.setSelected(false);
                tvWorker.setSelected(true);
                break;
            case R.id.tv_teacher:
                tvWorker.setSelected(false);
                tvTeacher.setSelected(true);
                break;
            case R.id.tv_reset:
                //操作类型默认为授课教师，清空赛选条件
                tvStartTime.setText("");
                tvEndTime.setText("");
                tvWorker.setSelected(false);
                tvTeacher.setSelected(true);
                operateType = 1;
                for (int i = 0; i < typeList.size(); i++) {
                    typeList.get(i).setSelect(false);
                }
                adapterType.notifyDataSetChanged();
                typeCodings = "";
                break;
            case R.id.tv_sure:
                //保存筛选条件
                operateType = tvWorker.isSelected() ? 0 : 1;
                layoutFilter.setVisibility(View.GONE);
                tvFilter.setSelected(false);

                startTime = tvStartTime.getText().toString();
                endTime = tvEndTime.getText().toString();

                //更新筛选条件内容
                typeCodings = "";
                // The summary starts with a full-width colon and each part ends with "；". Example:
                // 救护员 and 普及 selected with no times gives typeCodings ",30,60" trimmed to "30,60"
                // and summary "：救护员；普及；".
                String filterSummary = "：";
                for (int i = 0; i < typeList.size(); i++) {
                    if (typeList.get(i).isSelect()) {
                        typeCodings += "," + typeList.get(i).getValue();
                        filterSummary += typeList.get(i).getKey() + "；";
                    }
                }
                if (!typeCodings.isEmpty()) {
                    //去除拼接字符串开头的逗号
                    typeCodings = typeCodings.substring(1);
                }
                if (!startTime.isEmpty() || !endTime.isEmpty()) {
                    filterSummary += startTime + "—" + endTime + "；";
                }

                // Dropping the last character removes the trailing "；"; with nothing selected the
                // summary is only "：", which is removed too, leaving just the identity label, e.g.
                // "授课师资".
                tvOperate.setText((operateType == 0 ? "工作人员" : "授课师资") + filterSummary.substring(0, filterSummary.length() - 1));

                //更新课程内容列表
                pageNum = 1;
                getCourse();
                break;

            //分页
            case R.id.tv_last:
                //向前翻页
                if (pageNum == 1) break;
                pageNum--;
                getCourse();
                break;
            case R.id.tv_next:
                //向后翻页
                if (pageNum == totalPage) break;
                pageNum++;
                getCourse();
                break;
            case R.id.tv_pages:
                //输入翻页页码
                if (inputPageDialog == null) {
                    inputPageDialog = new InputPageDialog.Builder(this);
                }
                inputPageDialog.setData("请输入页数", totalPage)
                        .setSelect((dialog, page) -> {
                            dialog.dismiss();
                            pageNum = page;
                            getCourse();
                        }).show();
                break;

            case R.id.tv_personal:
                //个人信息按钮
                goToActivity(PersonalAct.class);
                break;

            case R.id.layout_start:
            case R.id.layout_end:
                //选择时间窗口
                if (dateDialog == null) {
                    dateDialog = new SetDateDialog.Builder(this);
                }
                Calendar calendar = Calendar.getInstance();
                dateDialog.setData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), tvStartTime.getText().toString(), tvEndTime.getText().toString())
                        .setSelect((dialog, startTime, endTime) -> {
                            dialog.dismiss();
                            tvStartTime.setText(startTime);
                            tvEndTime.setText(endTime);
                        }).show();
                break;
        }
    }

    /**
     * Loads one page of courses for the confirmed filters and pageNum and redraws the list, the
     * paging bar and the empty view from the reply.
     */
    private void getCourse() {
        // The personal button is disabled for 1.5 s during a load and re-enabled by the delayed
        // post or the success callback; the null checks cover views already cleared by unbind.
        if (tvPersonal != null) {
            tvPersonal.setEnabled(false);
            tvPersonal.postDelayed(() -> {
                if (tvPersonal != null)
                    tvPersonal.setEnabled(true);
            }, 1500);
        }

        // Clearing first stops keys from an earlier filter, such as typeCodings, from leaking into
        // a query that no longer uses them.
        map.clear();
        map.put("identity", String.valueOf(operateType));
        if (!typeCodings.isEmpty()) {
            map.put("typeCodings", typeCodings);
        }
        // Time filters are sent whenever the start field shows text and a start time was
        // confirmed. The values come from the last confirmed startTime/endTime, not from the
        // fields, and both keys are sent even if the end is empty.
        if (tvStartTime.getText().length() > 0 && startTime != null && startTime.length() > 0) {
            map.put("startDateTime", startTime);
            map.put("endDateTime", endTime);
        }
        // The name is read from the field at call time, unlike the other filters; the limit of 10
        // matches the divisor used for totalPage.
        map.put("name", etClass.getText().toString());
        map.put("page", String.valueOf(pageNum));
        map.put("limit", "10");

        // GET request carrying the stored token in the Authorization header; only onSuccess is
        // handled.
        OkGo.<String>get(Config.domain + "/jhpx/padCourse/coursePage")
                .headers("Authorization", SPU.getToken(this))
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Views may already be unbound once the activity is finishing or
                        // destroyed.
                        if (MainActivity.this.isFinishing() || MainActivity.this.isDestroyed()) return;
                        // The list is cleared before parsing, so every path that adds no rows ends
                        // in the empty view below.
                        classList.clear();
                        // Gson parsing is attempted only when the body contains "code"; other
                        // bodies leave the list empty.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            CourseBean bean = new Gson().fromJson(response.body(), CourseBean.class);
                            // Rows are shown only for code 0 with a non-empty list; an empty list
                            // falls through to the empty view.
                            if (bean.getCode() == 0 && bean.getData() != null && bean.getData().getList() != null && bean.getData().getList().size() > 0) {
                                if (bean.getData().getTotal() > 0 && totalNum != bean.getData().getTotal()) {
                                    tvTotal.setText(String.format("共%s条　10条/页　当前页数", bean.getData().getTotal()));
                                    totalNum = bean.getData().getTotal();
                                    totalPage = (int) Math.ceil(bean.getData().getTotal() / 10.0);   //向上取整，也就是4.1页也是5页
                                    layoutPage.setVisibility(View.VISIBLE);
                                }
                                // Both the page label and the clickable page field show the page
                                // just loaded.
                                tvPage.setText(String.valueOf(pageNum));
                                tvPages.setText(String.valueOf(pageNum));
                                tvEmpty.setVisibility(View.GONE);
                                rvClass.setVisibility(View.VISIBLE);
                                classList.addAll(bean.getData().getList());
                            } else if (bean.getCode() == 401) {
                                SPU.putLogout(MainActivity.this, true);
                                goToActivityQuick(LoginAct.class);
                            }
                        }

                        // An empty result hides the list and paging bar and shows the empty text.
                        if (classList.isEmpty() && tvEmpty != null) {
                            totalNum = 0;  //重置总数为0，方便下次请求重新渲染显示
                            layoutPage.setVisibility(View.GONE);
                            rvClass.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }

                        // The adapter is notified after the list is replaced, and the view returns
                        // to the top of the new page.
                        adapter.notifyDataSetChanged();
                        rvClass.smoothScrollToPosition(0);
                        tvPersonal.setEnabled(true);
                    }
                });
    }

    /**
     * Fetches the sign URL once at startup and stores it with SPU.setSignName when the code is 0
     * and the data is non-empty; a 401 code sends the user to login.
     */
    private void getSignUrl() {
        OkGo.<String>get(Config.domain + "/sys/user/signUrl")
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            SignUrlBean bean = new Gson().fromJson(response.body(), SignUrlBean.class);
                            if (bean.getCode() == 0 && bean.getData() != null && bean.getData().length() > 0) {
                                SPU.setSignName(MainActivity.this, bean.getData());
                            } else if (bean.getCode() == 401) {
                                SPU.putLogout(MainActivity.this, true);
                                goToActivityQuick(LoginAct.class);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears the bound view fields, which is why the delayed runnable in getCourse
        // checks tvPersonal for null.
        unbinder.unbind();
    }

}
