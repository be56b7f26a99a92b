/*
 * Runs a trial-lecture assessment form whose rows come from a bundled JSON list of criteria. The
 * row indexes are fixed: rows 0 to 5 hold the six criteria in the order the server fields use, and
 * row 6 holds the total. When formId is 0, every row is prefilled with its maximum score and the
 * user can edit scores, draw a signature and submit. Any other formId makes check() load a saved
 * record for viewing. Submitting either uploads a newly drawn signature through updateImage, which
 * then calls updateScore, or calls updateScore directly with the stored signature URL.
 */
package com.welrara.teacheronething.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.CommonBean;
import com.welrara.teacheronething.bean.TrialClassBean;
import com.welrara.teacheronething.bean.TrialClassScoreBean;
import com.welrara.teacheronething.bean.UrlBean;
import com.welrara.teacheronething.dialog.InputScoreDialog;
import com.welrara.teacheronething.dialog.SignDialog;
import com.welrara.teacheronething.utils.ReadJsonUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Utils;
import com.welrara.teacheronething.widget.RecyclerLinearLayoutManager;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试讲课考核页
 */
public class TrialClassAct extends BaseActivity {

    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.layout_score)
    LinearLayout layoutScore;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.iv_signature)
    ImageView ivSignature;
    private Unbinder unbinder;

    private CommonRecycleviewAdapter adapter;
    private List<TrialClassBean> dataList;

    private SignDialog signDialog;
    /**
     * Latest signature drawn in the dialog. When it is not null, submit uploads it instead of
     * using signUrl. It is recycled in onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Signature URL read from preferences. It is set only when a new form is being entered and is
     * what submit sends when nothing was drawn.
     */
    private String signUrl;

    /**
     * Formats every score and total with at most one decimal and no trailing zero, so 8.0 becomes
     * "8" and 8.46 becomes "8.5".
     */
    private DecimalFormat df;

    /**
     * Defaults to 0 when the extra is missing, which selects entry mode in onCreate. Any other
     * value is used as the record id in check().
     */
    private long formId;
    private String courseId;
    private String userId;
    /**
     * Not used on this screen except to be sent unchanged in the submit payload.
     */
    private int isExam;

    /**
     * Built lazily on the first tap and reused for every row.
     */
    private InputScoreDialog.Builder inputScoreDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_trial_class);
        setTitle("试讲课堂", "", 0);
        unbinder = ButterKnife.bind(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            formId = bundle.getLong("formId");
            isExam = bundle.getInt("isExam");
            courseId = bundle.getString("courseId");
            userId = bundle.getString("userId");
        }

        df = new DecimalFormat("#.#");

        // The TypeToken keeps the generic element type, so Gson builds TrialClassBean objects
        // rather than maps.
        Type listType = new TypeToken<List<TrialClassBean>>() {
        }.getType();
        dataList = new Gson().fromJson(ReadJsonUtils.getJson("trial_class.json", this), listType);
        // With no change animation, rows refreshed by notifyItemChanged redraw in place after each
        // score edit. requireNonNull throws if the RecyclerView has no item animator.
        Objects.requireNonNull(rvContent.getItemAnimator()).setChangeDuration(0);
        rvContent.setLayoutManager(new RecyclerLinearLayoutManager(this, RecyclerLinearLayoutManager.VERTICAL, false));
        adapter = new CommonRecycleviewAdapter<TrialClassBean>(dataList, this, R.layout.item_trial_class) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv1, dataList.get(position).getExamType());
                holder.setText(R.id.tv2, dataList.get(position).getExamStandard());
                holder.setText(R.id.tv3, dataList.get(position).getExamScore());
                TextView tvResult = holder.getTextView(R.id.tv4);
                tvResult.setText(dataList.get(position).getExamResult());
                // For a saved record the placeholder hint is cleared, so a row with an empty
                // result shows nothing.
                if (formId > 0) {
                    tvResult.setHint("");
                }
                // The last row is the computed total, so it gets no click handler and no hint.
                if (position < dataList.size() - 1) {
                    holder.setOnClickListener(R.id.tv4, view -> {
                        // Editing is allowed only for a new form and only while submit is enabled.
                        // Submit is disabled during a request and stays disabled after a
                        // successful save.
                        if (formId <= 0 && tvSubmit.isEnabled()) {
                            //输入框弹窗
                            if (inputScoreDialog == null) {
                                inputScoreDialog = new InputScoreDialog.Builder(TrialClassAct.this);
                            }
                            // The row's maximum score is parsed with parseInt, so each examScore
                            // in the JSON must be a whole-number string or this throws.
                            inputScoreDialog.setData("请输入考核结果分值", dataList.get(position).getExamResult(), Integer.parseInt(dataList.get(position).getExamScore()))
                                    .setSelect((dialog, value) -> {
                                        dialog.dismiss();
                                        // The entered value is normalised through df, so "9.50" is
                                        // stored as "9.5", before the row is refreshed and the
                                        // total recomputed.
                                        dataList.get(position).setExamResult(df.format(Double.parseDouble(value)));
                                        notifyItemChanged(position);
                                        calculateTotal();
                                    }).show();
                        }
                    });
                } else {
                    tvResult.setHint("");
                }
            }
        };
        rvContent.setAdapter(adapter);

        layoutScore.setVisibility(View.VISIBLE);
        if (formId == 0) {
            tvSubmit.setVisibility(View.VISIBLE);
            // The loop also prefills the total row, but calculateTotal immediately overwrites row
            // 6 with the real sum of the other rows.
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).setExamResult(dataList.get(i).getExamScore());
            }
            adapter.notifyDataSetChanged();
            calculateTotal();

            signUrl = SPU.getSignName(this);
            if (signUrl != null && signUrl.length() > 0) {
                //加载图片
                Glide.with(this).load(SPU.getSignName(this)).into(ivSignature);
            }

            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so 1 is added: a MONTH value of 0 is shown as month 1.
            tvDate.setText(String.format("考核日期：%1$s年%2$s月%3$s日", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        } else {//进来查看
            // A viewed record cannot have its signature redrawn, since the click opens the sign
            // dialog only while the view is enabled.
            ivSignature.setEnabled(false);
            check();
        }
    }

    private void check() {
        // Loads one saved assessment by formId. Unlike the two POST requests, this request is sent
        // without an Authorization header.
        OkGo.<String>get(Config.domain + "/jhpx/pxcourseresultshijiang/" + formId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The response may arrive after the user has left or the screen was
                        // destroyed. Returning here avoids touching views that are going away.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // A body without the text "code" is treated as a failure and is not
                        // parsed.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            TrialClassScoreBean trialClassScoreBean = new Gson().fromJson(response.body(), TrialClassScoreBean.class);
                            if (trialClassScoreBean.getCode() == 0) {
                                if (trialClassScoreBean.getData() != null) {
                                    // Server fields are mapped to rows by fixed index, so their
                                    // order must match the order of entries in trial_class.json.
                                    dataList.get(0).setExamResult(df.format(trialClassScoreBean.getData().getManner()));
                                    dataList.get(1).setExamResult(df.format(trialClassScoreBean.getData().getContent()));
                                    dataList.get(2).setExamResult(df.format(trialClassScoreBean.getData().getExpress()));
                                    dataList.get(3).setExamResult(df.format(trialClassScoreBean.getData().getDemo()));
                                    dataList.get(4).setExamResult(df.format(trialClassScoreBean.getData().getSettin()));
                                    dataList.get(5).setExamResult(df.format(trialClassScoreBean.getData().getEffect()));
                                    dataList.get(6).setExamResult(df.format(trialClassScoreBean.getData().getPoint()));
                                    tvScore.setText(df.format(trialClassScoreBean.getData().getPoint()));
                                    // Uses the same pass mark as calculateTotal: a total of 70 or
                                    // more is shown as passed.
                                    tvResult.setText(trialClassScoreBean.getData().getPoint() >= 70 ? "合格" : "不合格");
                                    if (trialClassScoreBean.getData().getSignName() != null && trialClassScoreBean.getData().getSignName().length() > 0) {
                                        //加载图片
                                        Glide.with(TrialClassAct.this).load(trialClassScoreBean.getData().getSignName()).into(ivSignature);
                                    }
                                    // A creation date that has a time part after a space is cut
                                    // down to the part before the first space.
                                    if (trialClassScoreBean.getData().getCreateDate().contains(" ")) {
                                        tvDate.setText(String.format("考核日期：%s", trialClassScoreBean.getData().getCreateDate().split(" ")[0]));
                                    } else {
                                        tvDate.setText(String.format("考核日期：%s", trialClassScoreBean.getData().getCreateDate()));
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (trialClassScoreBean.getCode() == 401) {//被踢下线，重新登录
                                SPU.putLogout(TrialClassAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            } else {
                                ToastUtils.showShortToast(trialClassScoreBean.getMessage());
                            }
                        } else {
                            ToastUtils.showShortToast("获取考核表信息失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showShortToast("获取考核表信息失败");
                    }
                });
    }

    /**
     * 新增数据
     */
    private void updateScore(String signName) {
        // Builds the submit payload from the row results. An empty result is sent as 0, and the
        // non-empty values are numeric because they were written through df.
        JSONObject params = new JSONObject();
        try {
            params.put("courseId", courseId);
            params.put("userId", userId);
            params.put("manner", dataList.get(0).getExamResult().isEmpty() ? 0 : Double.parseDouble(dataList.get(0).getExamResult()));
            params.put("content", dataList.get(1).getExamResult().isEmpty() ? 0 : Double.parseDouble(dataList.get(1).getExamResult()));
            params.put("express", dataList.get(2).getExamResult().isEmpty() ? 0 : Double.parseDouble(dataList.get(2).getExamResult()));
            params.put("demo", dataList.get(3).getExamResult().isEmpty() ? 0 : Double.parseDouble(dataList.get(3).getExamResult()));
            params.put("settin", dataList.get(4).getExamResult().isEmpty() ? 0 : Double.parseDouble(dataList.get(4).getExamResult()));
            params.put("effect", dataList.get(5).getExamResult().isEmpty() ? 0 : Double.parseDouble(dataList.get(5).getExamResult()));
            params.put("point", dataList.get(6).getExamResult().isEmpty() ? 0 : Double.parseDouble(dataList.get(6).getExamResult()));
            params.put("signName", signName);
            // The pass state is read back from the displayed verdict, so it relies on
            // calculateTotal having set tvResult.
            params.put("state", tvResult.getText().toString().equals("合格") ? 1 : 0);
            params.put("isExam", isExam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post(Config.domain + "/jhpx/padCourseResultNew/sj")
                .headers("Authorization", SPU.getToken(this))
                .upJson(params.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            CommonBean commonBean = new Gson().fromJson(response.body(), CommonBean.class);
                            // On success, result code 1002 is set for the calling screen, and the
                            // signature and submit views are disabled, which also blocks further
                            // score edits.
                            if (commonBean.getCode() == 0) {
                                ToastUtils.showShortToast(commonBean.getMessage());
                                setResult(1002);
                                ivSignature.setEnabled(false);
                                tvSubmit.setEnabled(false);
                                // These fallbacks fill the verdict and score if they were never
                                // set, showing a failed result with 0.
                                if (tvResult.getText().length() == 0) {
                                    tvResult.setText("不合格");
                                }
                                if (tvScore.getText().length() == 0) {
                                    tvScore.setText("0");
                                }
                            } else if (commonBean.getCode() == 401) {//被踢下线，重新登录
                                SPU.putLogout(TrialClassAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            } else {
                                // Every failure path re-enables submit so the user can retry.
                                tvSubmit.setEnabled(true);
                                ToastUtils.showShortToast(commonBean.getMessage());
                            }
                        } else {
                            tvSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The null check guards the error path, which has no finishing or
                        // destroyed check before it touches the view.
                        if (tvSubmit != null) {
                            tvSubmit.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * 上传图片
     */
    private void updateImage(File file) {
        // Uploads the compressed signature as multipart, passing the previously stored URL as
        // oldUrl. On success the new URL is saved to preferences and passed straight to
        // updateScore, so submit stays disabled across both requests.
        OkGo.<String>post(Config.domain + "/oss/file/upload")
                .headers("Authorization", SPU.getToken(this))
                .params("file", file)
                .params("oldUrl", SPU.getSignName(this))
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            UrlBean urlBean = new Gson().fromJson(response.body(), UrlBean.class);
                            // A successful code with no data is treated like an error: submit is
                            // re-enabled and the server message is shown.
                            if (urlBean.getCode() == 0 && urlBean.getData() != null) {
                                SPU.setSignName(TrialClassAct.this, urlBean.getData().getUrl());
                                updateScore(urlBean.getData().getUrl());
                            } else {
                                tvSubmit.setEnabled(true);
                                ToastUtils.showShortToast(urlBean.getMessage());
                            }
                        } else {
                            tvSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (tvSubmit != null) {
                            tvSubmit.setEnabled(true);
                        }
                    }
                });
    }

    //自动计算
    private void calculateTotal() {
        // Sums every row except the last, skipping empty ones, then writes the sum into row 6. For
        // example, 18 + 19.5 + 10 + 10 + 9 + 8 gives 74.5, which is shown as "74.5" and passes.
        double total = 0;
        // Stopping before the last row keeps the previous total out of the new sum. This only
        // holds while the list has exactly seven rows, so that index 6 is the last one.
        for (int i = 0; i < dataList.size() - 1; i++) {
            if (!dataList.get(i).getExamResult().isEmpty()) {
                total += Double.parseDouble(dataList.get(i).getExamResult());
            }
        }
        dataList.get(6).setExamResult(df.format(total));
        adapter.notifyItemChanged(6);
        tvScore.setText(df.format(total));
        tvResult.setText(total >= 70 ? "合格" : "不合格");
    }

    private void showSignDialog() {
        // The dialog and its callback are created once. Each drawn bitmap replaces mBitmap and is
        // previewed in the signature view.
        if (signDialog == null) {
            signDialog = new SignDialog();
            signDialog.setMyDialogOnClick(bitmap -> {
                mBitmap = bitmap;
                ivSignature.setImageBitmap(bitmap);
            });
        }
        signDialog.show(getFragmentManager(), "");
    }


    @OnClick({R.id.iv_signature, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_signature://点击编辑
                showSignDialog();
                break;
            case R.id.tv_submit:
                // Submit needs either a stored signature URL or a newly drawn bitmap.
                if ((signUrl == null || signUrl.length() == 0) && mBitmap == null) {
                    ToastUtils.showShortToast("请先添加老师签名");
                    return;
                }
                // Submit is disabled before any request starts, so a second tap cannot send the
                // form twice while it is in flight.
                tvSubmit.setEnabled(false);
                // A newly drawn bitmap takes precedence and is uploaded; the stored signature URL
                // is submitted only when nothing was drawn.
                if (mBitmap == null) {
                    updateScore(signUrl);
                } else {
                    updateImage(Utils.compressImage(this, mBitmap));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The drawn bitmap's pixel memory is released here. The ButterKnife views are unbound only
        // after super.onDestroy.
        if (this.mBitmap != null) {
            this.mBitmap.recycle();
        }
        super.onDestroy();
        unbinder.unbind();
    }
}
