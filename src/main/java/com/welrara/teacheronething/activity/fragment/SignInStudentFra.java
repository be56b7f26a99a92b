/*
 * Shows a course's students ten per page, lets the user search them, and lets the user sign a
 * student in either by tapping a row or through the card reader screen. The host calls setData
 * with the course and time window before the view is created, because onCreateView runs initData,
 * which loads the first page at once. Every load goes through getStudentList, which reads the
 * search text and pageNum and refills the one list the adapter was built on. Search, paging, a
 * manual sign-in and a card-reader result all end in that reload.
 */
package com.welrara.teacheronething.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.welrara.teacheronething.activity.LoginAct;
import com.welrara.teacheronething.activity.ReadCardAct;
import com.welrara.teacheronething.activity.SignInAct;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseFragment;
import com.welrara.teacheronething.bean.CommonBean;
import com.welrara.teacheronething.bean.TrialExamBean;
import com.welrara.teacheronething.dialog.InputPageDialog;
import com.welrara.teacheronething.utils.DoubleClickUtils;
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

/**
 * 学员列表
 */
public class SignInStudentFra extends BaseFragment {

    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.rv_sign_in)
    RecyclerView rvSignIn;
    @BindView(R.id.tv_total)
    TextView tvTotal;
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
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.line_page)
    View linePage;

    private Unbinder unbinder;
    /**
     * The adapter keeps this same list object, so loads clear and refill it rather than replacing
     * it.
     */
    private List<TrialExamBean.BeanData.Bean> dataList;
    private CommonRecycleviewAdapter<TrialExamBean.BeanData.Bean> adapter;

    /**
     * Reused query parameters for each list request, cleared before each one is built.
     */
    private final Map<String, String> map = new HashMap<>();
    /**
     * One-based page being shown, sent to the server as "page".
     */
    private int pageNum = 1;
    /**
     * Total from the last non-empty response, used to redraw the header only when the count
     * changes; reset to 0 when a load comes back empty.
     */
    private int totalNum;
    /**
     * Page count derived from totalNum, the upper bound for next-page and the page dialog.
     */
    private int totalPage;
    /**
     * Created on the first card sign-in and reused, with its values overwritten each time.
     */
    private Bundle mBundle;
    private String startTime;
    private String endTime;
    private String courseId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, null);
        unbinder = ButterKnife.bind(this, view);
        initData();

        return view;
    }

    /**
     * Must run before onCreateView, since the first load and both sign-in requests read these
     * values.
     */
    public void setData(String courseId, String startTime, String endTime) {
        this.courseId = courseId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void initData() {
        etNumber.setHint("请输入身份证后四位或姓名查询学员");
        dataList = new ArrayList<>();

        // Enter on key-up starts a new search from page 1. Returning false leaves the key event
        // unconsumed.
        etNumber.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_ENTER) {
                //隐藏键盘
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                pageNum = 1;
                getStudentList();
            }
            return false;
        });


        //圆形头像
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());

        RecyclerLinearLayoutManager linearlayoutmanager = new RecyclerLinearLayoutManager(mContext, RecyclerLinearLayoutManager.VERTICAL, false);
        rvSignIn.setLayoutManager(linearlayoutmanager);
        // Rows read dataList by position, so the list must not be modified between a change and
        // notifyDataSetChanged.
        adapter = new CommonRecycleviewAdapter<TrialExamBean.BeanData.Bean>(dataList, mContext, R.layout.item_sign_in) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int i) {
                // Avatar is cropped to a circle and falls back to the default image when loading
                // fails.
                Glide.with(mContext).load(dataList.get(i).getRealPhoto()).apply(options).error(R.mipmap.img_default_avatar).into(holder.getImageView(R.id.iv_avatar));
                holder.setText(R.id.tv_name, dataList.get(i).getName());
                holder.setText(R.id.tv_number, "身份证:" + dataList.get(i).getIdNumber());
                TextView textView = holder.getTextView(R.id.tv_status);
                // A zero signNum shows the not-signed label and marks the view selected; otherwise
                // the server's getSignTotalNum text is shown.
                textView.setText(dataList.get(i).getSignNum() == 0 ? "未签到" : dataList.get(i).getSignTotalNum());
                textView.setSelected(dataList.get(i).getSignNum() == 0);
                // Hides the divider on the last row only.
                holder.setViewVisible(i != dataList.size() - 1, R.id.line);
                textView.setOnClickListener(view -> {
                    // Only unsigned students react to a tap, and DoubleClickUtils.check returning
                    // true suppresses the request so repeated taps send one sign-in.
                    if (dataList.get(i).getSignNum() == 0) {
                        if (!DoubleClickUtils.check())
                            sign(dataList.get(i).getIdNumber());
                    }
                });
            }
        };
        rvSignIn.setAdapter(adapter);

        // First load happens as soon as the view is built, using whatever setData supplied.
        getStudentList();
    }

    /**
     * Reloads the current page and search without resetting pageNum.
     */
    public void refresh() {
        getStudentList();
    }

    private void getStudentList() {
        map.clear();
        map.put("courseId", courseId);
        // Text whose first character passes StringUtils.checkFirstIsNum is sent as idNum, anything
        // else as name; empty text sends neither, which lists all students.
        if (etNumber.getText().length() > 0) {
            if (StringUtils.checkFirstIsNum(etNumber.getText().toString()))
                map.put("idNum", etNumber.getText().toString());
            else
                map.put("name", etNumber.getText().toString());
        }
        map.put("page", String.valueOf(pageNum));
        map.put("limit", "10");//每页分页数据条数
        OkGo.<String>get(Config.domain + "/jhpx/padCourse/studentSignPage")
                .headers("Authorization", SPU.getToken(mContext))
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The callback can arrive after onDestroyView has unbound the views;
                        // tvTotal being null stands for all of them.
                        if (tvTotal == null)
                            return;

                        // Cleared before parsing, so a missing body, a body without "code", an
                        // error code or an empty page all fall through to the empty state below.
                        dataList.clear();
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            TrialExamBean bean = new Gson().fromJson(response.body(), TrialExamBean.class);
                            if (bean.getCode() == 0 && bean.getData() != null && bean.getData().getList() != null && bean.getData().getList().size() > 0) {
                                // The header and page count are rewritten only when the total
                                // differs from the stored one. For example, 23 students gives
                                // ceil(23 / 10.0) = 3 pages.
                                if (bean.getData().getTotal() > 0 && totalNum != bean.getData().getTotal()) {
                                    tvTotal.setText(String.format("共%s条　10条/页　当前页数", bean.getData().getTotal()));
                                    totalNum = bean.getData().getTotal();
                                    totalPage = (int) Math.ceil((double) bean.getData().getTotal() / (double) 10);
                                    linePage.setVisibility(View.VISIBLE);
                                    layoutPage.setVisibility(View.VISIBLE);
                                }
                                // Both the label and the tappable page box show the current page
                                // number.
                                tvPage.setText(String.valueOf(pageNum));
                                tvPages.setText(String.valueOf(pageNum));
                                rvSignIn.setVisibility(View.VISIBLE);
                                tvEmpty.setVisibility(View.GONE);
                                dataList.addAll(bean.getData().getList());
                            } else if (bean.getCode() == 401) {
                                SPU.putLogout(mContext, true);
                                goToActivityQuick(LoginAct.class);
                            }
                        }
                        if (dataList.isEmpty()) {
                            if (tvEmpty != null) {
                                // Zeroing totalNum makes the next non-empty load redraw the header
                                // and paging bar even if the total is unchanged.
                                totalNum = 0;
                                linePage.setVisibility(View.GONE);
                                layoutPage.setVisibility(View.GONE);
                                rvSignIn.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Each load returns the view to the top of the new page.
                        rvSignIn.smoothScrollToPosition(0);
                    }
                });
    }

    /**
     * 手动签到
     */
    private void sign(String idNumber) {
        JSONObject object = new JSONObject();
        try {
            object.put("courseId", courseId);
            object.put("type", 0);
            object.put("startTime", startTime);
            object.put("endTime", endTime);
            object.put("idNumber", idNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post(Config.domain + "/jhpx/padCourse/idCardPadSign")
                .upJson(object.toString())
                .headers("Authorization", SPU.getToken(mContext))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reload below reads the search field, which is unbound once the view
                        // is gone.
                        if (tvTotal == null)
                            return;
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            CommonBean bean = new Gson().fromJson(response.body(), CommonBean.class);
                            // Success reloads the same page and search so the row's status
                            // updates; other codes besides 401 show the server's message.
                            if (bean.getCode() == 0) {
                                getStudentList();
                            } else if (bean.getCode() == 401) {
                                SPU.putLogout(mContext, true);
                                goToActivityQuick(LoginAct.class);
                            } else {
                                ToastUtils.showShortToast(bean.getMessage());
                            }
                        }
                    }
                });

    }

    /**
     * Handles card sign-in and the three paging controls; each paging change ends in
     * getStudentList.
     */
    @OnClick({R.id.tv_card_sign_in, R.id.tv_last, R.id.tv_pages, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_card_sign_in:
                //刷卡签到
                if (((SignInAct) mContext).isOpenSignIn()) {
                    if (mBundle == null)
                        mBundle = new Bundle();
                    mBundle.putString("courseId", courseId);
                    mBundle.putString("startTime", startTime);
                    mBundle.putString("endTime", endTime);
                    mBundle.putInt("type", 0);
                    // Request code 1001 is matched in onActivityResult to reload the list.
                    goToActivityForResult(ReadCardAct.class, mBundle, 1001);
                } else
                    ToastUtils.showShortToast("请先开启签到");
                break;
            case R.id.tv_last:
                // Previous does nothing on the first page, so pageNum never drops below 1.
                if (pageNum == 1)
                    return;
                pageNum--;
                getStudentList();
                break;
            case R.id.tv_pages:
                //跳转指定页数
                if (inputPageDialog == null)
                    inputPageDialog = new InputPageDialog.Builder(mContext);
                inputPageDialog
                        .setData("请输入页数", totalPage)
                        .setSelect((dialog, page) -> {
                            dialog.dismiss();
                            // The chosen page replaces pageNum directly and reloads with the
                            // current search text.
                            pageNum = page;
                            getStudentList();
                        })
                        .show();
                break;
            case R.id.tv_next:
                // Next stops once pageNum equals the page count from the last non-empty response.
                if (pageNum == totalPage)
                    return;
                pageNum++;
                getStudentList();
                break;
        }
    }

    /**
     * Lazily created builder for the jump-to-page dialog, kept across clicks.
     */
    private InputPageDialog.Builder inputPageDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1001 from the card reader request triggers a reload from page 1;
        // other results leave the list as it is.
        if (requestCode == 1001 && resultCode == 1001) {
            pageNum = 1;
            getStudentList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is what the null checks in both network callbacks
        // detect.
        if (unbinder != null)
            unbinder.unbind();
    }

}
