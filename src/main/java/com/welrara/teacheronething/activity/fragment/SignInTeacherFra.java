/*
 * Shows the teacher sign-in list for one course and lets staff sign a teacher in, either by
 * tapping a row or through the card reader. setData must run before the view is created, because
 * initData sends the first teacherSignList request with courseId at once. sign and the card-reader
 * launch also use the stored course window. Each successful load refills originDataList (the full
 * reply) and dataList (what the adapter shows), and the Enter filter rebuilds dataList from
 * originDataList without a request. A 401 code from either request marks the session logged out
 * and opens LoginAct.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInTeacherFra extends BaseFragment {
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.line_page)
    View linePage;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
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
    @BindView(R.id.rv_sign_in)
    RecyclerView rvSignIn;
    private CommonRecycleviewAdapter<TrialExamBean.BeanData.Bean> adapter;
    /**
     * totalNum holds the size of the last list written into the header, so the header and paging
     * row are redrawn only when that size changes. Setting it to 0 on an empty result forces the
     * next non-empty load to show them again.
     */
    private int pageNum = 1, totalPage = 1, totalNum;
    /**
     * The adapter keeps a reference to dataList, so both lists are cleared and refilled in place
     * rather than reassigned.
     */
    private List<TrialExamBean.BeanData.Bean> dataList, originDataList;
    private Bundle mBundle;
    private InputPageDialog.Builder inputPageDialog;
    private String courseId, startTime, endTime;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, null);
        // Binding must come before initData, which sets up the bound views straight away.
        unbinder = ButterKnife.bind(this, view);
        initData();
        return view;
    }

    /**
     * Only stores the values and sends no request, so call refresh afterwards if the list must
     * follow new values.
     */
    public void setData(String courseId, String startTime, String endTime) {
        this.courseId = courseId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void initData() {
        etNumber.setHint("请输入身份证后四位或姓名查询教师");

        originDataList = new ArrayList<>();
        dataList = new ArrayList<>();

        // On Enter, filter the list by ID number (input starting with a digit) or by name
        etNumber.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Before the first load has returned anything, Enter only hides the keyboard.
                    if (originDataList.size() > 0) {
                        dataList.clear();

                        String text = etNumber.getText().toString();
                        // The first character picks the field to match: "1234" is matched against
                        // ID numbers, while a name fragment is matched against names, both as
                        // substrings.
                        boolean isNum = StringUtils.checkFirstIsNum(text);

                        for (int i = 0; i < originDataList.size(); i++) {
                            // With empty text the loop adds nothing; the full list is restored
                            // further down.
                            if (!text.isEmpty() && ((isNum && originDataList.get(i).getIdNumber().contains(text))
                                    || (!isNum && originDataList.get(i).getName().contains(text)))) {
                                dataList.add(originDataList.get(i));
                            }
                        }

                        // The null check skips the UI change once the views are unbound.
                        if (!text.isEmpty() && dataList.isEmpty() && tvEmpty != null) {
                            // As after an empty load, the next load shows the paging row again.
                            totalNum = 0;
                            linePage.setVisibility(View.GONE);
                            layoutPage.setVisibility(View.GONE);
                            rvSignIn.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }

                        if (text.isEmpty()) {
                            dataList.addAll(originDataList);
                            linePage.setVisibility(View.VISIBLE);
                            layoutPage.setVisibility(View.VISIBLE);
                            rvSignIn.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Returning false lets the EditText still process the key itself.
            return false;
        });

        // One circle-crop option set is built here and shared by every row bind.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        RecyclerLinearLayoutManager manager = new RecyclerLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rvSignIn.setLayoutManager(manager);
        adapter = new CommonRecycleviewAdapter<TrialExamBean.BeanData.Bean>(dataList, mContext, R.layout.item_sign_in) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                Glide.with(mContext)
                        .load(dataList.get(position).getRealPhoto())
                        .apply(options)
                        .error(R.mipmap.img_default_avatar)
                        .into(holder.getImageView(R.id.iv_avatar));

                holder.setText(R.id.tv_name, dataList.get(position).getName());
                holder.setText(R.id.tv_number, "身份证:" + dataList.get(position).getIdNumber());
                TextView tvStatus = holder.getTextView(R.id.tv_status);
                // A signState of 0 means not signed; any other value shows as signed. The selected
                // state is set only for unsigned rows.
                tvStatus.setText(dataList.get(position).getSignState() == 0 ? "未签到" : "已签到");
                tvStatus.setSelected(dataList.get(position).getSignState() == 0);
                // The divider is hidden on the last row only.
                holder.setViewVisible(position != dataList.size() - 1, R.id.line);
                tvStatus.setOnClickListener(view -> {
                    // The click uses the position captured at bind time. Unsigned rows are the
                    // only ones that call sign, and only when DoubleClickUtils.check() returns
                    // false.
                    if (dataList.get(position).getSignState() == 0 && !DoubleClickUtils.check()) {
                        sign(dataList.get(position).getIdNumber());
                    }
                });
            }
        };
        rvSignIn.setAdapter(adapter);
        // First load, which needs courseId already set by setData.
        getTeacherList();
    }

    public void refresh() {
        getTeacherList();
    }

    private void getTeacherList() {
        // courseId is the only query parameter, so pageNum appears only in the page labels.
        OkGo.<String>get(Config.domain + "/jhpx/padCourse/teacherSignList")
                .headers("Authorization", SPU.getToken(mContext))
                .params("courseId", courseId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // tvTotal is null once onDestroyView has unbound the views, so a late
                        // reply is dropped.
                        if (tvTotal == null) {
                            return;
                        }

                        // A body without "code" leaves the shown list as it is; any other reply
                        // replaces both lists, so a later search sees only what it returned.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            dataList.clear();
                            originDataList.clear();
                            TrialExamBean trialExamBean = new Gson().fromJson(response.body(), TrialExamBean.class);
                            if (trialExamBean.getCode() == 0) {
                                if (trialExamBean.getData() != null && trialExamBean.getData().getList() != null && trialExamBean.getData().getList().size() > 0) {
                                    int listSize = trialExamBean.getData().getList().size();

                                    // The header shows the count and max(count, 10) rows per page.
                                    // For 7 rows it shows 7 and 10 per page; for 25 rows it shows
                                    // 25 and 25 per page.
                                    if (listSize > 0 && totalNum != listSize) {
                                        tvTotal.setText(String.format("共%s条　%s条/页　当前页数", listSize, Math.max(listSize, 10)));
                                        totalNum = listSize;
                                        linePage.setVisibility(View.VISIBLE);
                                        layoutPage.setVisibility(View.VISIBLE);
                                    }

                                    // Both page labels show pageNum.
                                    tvPage.setText(String.valueOf(pageNum));
                                    tvPages.setText(String.valueOf(pageNum));
                                    rvSignIn.setVisibility(View.VISIBLE);
                                    tvEmpty.setVisibility(View.GONE);

                                    // originDataList is filled first and then copied into
                                    // dataList, so a later search starts from the full reply.
                                    originDataList.addAll(trialExamBean.getData().getList());
                                    dataList.addAll(originDataList);
                                }
                            } else if (trialExamBean.getCode() == 401) {
                                SPU.putLogout(mContext, true);
                                goToActivityQuick(LoginAct.class);
                            }

                            // This covers code 0 with no rows, 401, and any other code. In each
                            // case the empty view replaces the list and the paging row.
                            if (dataList.isEmpty() && tvEmpty != null) {
                                totalNum = 0;
                                linePage.setVisibility(View.GONE);
                                layoutPage.setVisibility(View.GONE);
                                rvSignIn.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();
                            // Each reload scrolls back to the first row.
                            rvSignIn.smoothScrollToPosition(0);
                        }
                    }
                });
    }

    /**
     * Sends a type 1 sign-in for one ID number within the stored start and end times. A
     * JSONException is only printed, and the request is still sent with whatever fields were set.
     */
    private void sign(String idNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("courseId", courseId);
            jsonObject.put("type", 1);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("idNumber", idNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post(Config.domain + "/jhpx/padCourse/idCardPadSign")
                .upJson(jsonObject.toString())
                .headers("Authorization", SPU.getToken(mContext))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply after the view is gone is dropped, as in getTeacherList.
                        if (tvTotal == null) {
                            return;
                        }
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            CommonBean commonBean = new Gson().fromJson(response.body(), CommonBean.class);
                            // On success the list is reloaded so the row shows its new state.
                            // Other codes show the server message.
                            if (commonBean.getCode() == 0) {
                                getTeacherList();
                            } else if (commonBean.getCode() == 401) {
                                SPU.putLogout(mContext, true);
                                goToActivityQuick(LoginAct.class);
                            } else {
                                ToastUtils.showShortToast(commonBean.getMessage());
                            }
                        }
                    }
                });
    }

    @OnClick({R.id.tv_card_sign_in, R.id.tv_last, R.id.tv_next, R.id.tv_pages})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_card_sign_in:
                // mContext is cast to SignInAct, so this fragment must be hosted by that activity.
                // Card sign-in is refused until that activity reports sign-in as open.
                if (((SignInAct) mContext).isOpenSignIn()) {
                    // The bundle is created once and reused; its values are overwritten on each
                    // launch.
                    if (mBundle == null) {
                        mBundle = new Bundle();
                    }
                    mBundle.putString("courseId", courseId);
                    mBundle.putString("startTime", startTime);
                    mBundle.putString("endTime", endTime);
                    mBundle.putInt("type", 1);
                    // Request code 1001 is the one onActivityResult checks before reloading.
                    goToActivityForResult(ReadCardAct.class, mBundle, 1001);
                } else {
                    ToastUtils.showShortToast("请先开启签到");
                }
                break;
            case R.id.tv_last:
                // Stops at the first page.
                if (pageNum == 1) {
                    return;
                }

                pageNum -= 1;
                getTeacherList();
                break;
            case R.id.tv_next:
                // Stops once pageNum reaches totalPage.
                if (pageNum == totalPage) {
                    return;
                }

                pageNum += 1;
                getTeacherList();
                break;
            case R.id.tv_pages:
                // The builder is created once and reused, with totalPage passed again on each
                // show.
                if (inputPageDialog == null) {
                    inputPageDialog = new InputPageDialog.Builder(mContext);
                }
                inputPageDialog.setData("请输入页数", totalPage).setSelect((dialog, page) -> {
                    dialog.dismiss();

                    // The chosen page replaces pageNum before the reload.
                    pageNum = page;
                    getTeacherList();
                }).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when ReadCardAct returns result code 1001 for this request.
        if (requestCode == 1001 && resultCode == 1001) {
            getTeacherList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views; the network callbacks check tvTotal for null to detect
        // this.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
