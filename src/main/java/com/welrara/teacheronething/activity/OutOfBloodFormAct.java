/*
 * Shows one trainee's assessment form as a read-only sheet, titled 外出血救护. The header comes from
 * the intent extras and the table rows come from the bundled trauma_rescue.json, and check() then
 * loads the saved results for formId from the server. onCreate fills dataList and attaches the
 * adapter before calling check(). The callback writes each result into the same dataList objects,
 * fills the summary views, and then calls notifyDataSetChanged. Rows 2 and 5 show an icon instead
 * of text.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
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
import com.welrara.teacheronething.bean.CareLeftScoreBean;
import com.welrara.teacheronething.bean.TraumaRescueBean;
import com.welrara.teacheronething.utils.ReadJsonUtils;
import com.welrara.teacheronething.utils.ToastUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

/**
 * 外出血救护
 */
public class OutOfBloodFormAct extends BaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tv_res1)
    TextView tvRes1;
    @BindView(R.id.tv_res2)
    TextView tvRes2;
    @BindView(R.id.tv_res3)
    TextView tvRes3;
    @BindView(R.id.tv_res4)
    TextView tvRes4;
    @BindView(R.id.rv_form)
    RecyclerView rvForm;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.iv_pass)
    ImageView ivPass;
    @BindView(R.id.iv_not_pass)
    ImageView ivNotPass;
    @BindView(R.id.tv_key_check)
    TextView tvKeyCheck;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.iv_signature)
    ImageView ivSignature;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.layout_score)
    LinearLayout layoutScore;

    private Unbinder unbinder;
    private long formId;
    /**
     * Template rows parsed from the JSON asset. The adapter reads these objects and check()
     * overwrites their examResult in place, so the table shows server values only after the
     * adapter is notified.
     */
    private List<TraumaRescueBean> dataList;
    private CommonRecycleviewAdapter<TraumaRescueBean> adapter;
    /**
     * Pattern "#.#" keeps at most one decimal digit and drops a trailing zero, so 7.0 prints as
     * "7" and 7.36 as "7.4".
     */
    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_out_of_blood);
        unbinder = ButterKnife.bind(this);
        setTitle("外出血救护", "", 0);
        // The submit button is hidden because this screen only displays results and sends nothing
        // back.
        tvSubmit.setVisibility(View.GONE);
        df = new DecimalFormat("#.#");
        Bundle bundle = getIntent().getExtras();
        // formId becomes the last path segment of the GET request in check().
        formId = bundle.getLong("formId");
        // Glide crops the avatar into a circle and falls back to the default avatar image if
        // loading fails.
        Glide.with(this).load(bundle.getString("avatar")).apply(RequestOptions.bitmapTransform(new CircleCrop())).error(R.mipmap.img_default_avatar).into(ivAvatar);
        tvName.setText(bundle.getString("userName"));
        tvInfo.setText(bundle.getString("idNumber"));

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // TraumaRescueBean objects instead of maps.
        Type listType = new TypeToken<List<TraumaRescueBean>>() {
        }.getType();
        Gson gson = new Gson();
        dataList = gson.fromJson(ReadJsonUtils.getJson("trauma_rescue.json", OutOfBloodFormAct.this), listType);
        // A change duration of 0 stops rows from cross-fading when notifyDataSetChanged redraws
        // them with results. requireNonNull throws if the item animator has been removed.
        Objects.requireNonNull(rvForm.getItemAnimator()).setChangeDuration(0);
        rvForm.setLayoutManager(new LinearLayoutManager(OutOfBloodFormAct.this, RecyclerView.VERTICAL, false));
        adapter = new CommonRecycleviewAdapter<TraumaRescueBean>(dataList, OutOfBloodFormAct.this, R.layout.item_trauma_rescue_exam) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv1, dataList.get(position).getExamProject());
                holder.setText(R.id.tv2, dataList.get(position).getExamScore());
                holder.setText(R.id.tv3, dataList.get(position).getExamCycle());

                TextView tvRes = holder.getTextView(R.id.tv_res);
                RelativeLayout layoutRes = (RelativeLayout) holder.getView(R.id.layout_res);

                // Rows 2 and 5 are pass/fail items shown as an icon instead of a score
                if (position == 2 || position == 5) {
                    tvRes.setVisibility(View.GONE);
                    layoutRes.setVisibility(View.VISIBLE);
                    // An empty result shows the plain white drawable, "1" shows img_dui, and any
                    // other value shows img_cuo.
                    holder.setImageResource(R.id.iv_res, dataList.get(position).getExamResult().length() == 0 ? R.drawable.bg_white_6dp :
                            (dataList.get(position).getExamResult().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo));
                } else {
                    tvRes.setVisibility(View.VISIBLE);
                    layoutRes.setVisibility(View.GONE);
                    // Score rows show the formatted result text, or the template's value until
                    // check() replaces it.
                    tvRes.setText(dataList.get(position).getExamResult());
                }
            }
        };
        rvForm.setAdapter(adapter);

        // The date is hidden and the score block is shown, because check() fills the score block.
        tvDate.setVisibility(View.GONE);
        layoutScore.setVisibility(View.VISIBLE);

        // This call must come after setAdapter, because the callback changes dataList and notifies
        // this adapter.
        check();
    }

    private void check() {
        OkGo.<String>get(Config.domain + "/jhpx/pxcourseresultcsjhnew/" + formId).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A response that arrives while the activity is finishing is ignored so it does
                // not touch views that are being torn down.
                if (isFinishing()) {
                    return;
                }
                // The body is parsed only if it contains the text "code". A null body or one
                // without it shows the failure toast. A parsed code other than 0, or null data,
                // does nothing and shows no toast.
                if (response != null && response.body() != null && response.body().contains("code")) {
                    CareLeftScoreBean bean = new Gson().fromJson(response.body(), CareLeftScoreBean.class);
                    if (bean.getCode() == 0 && bean.getData() != null) {
                        // After onDestroy unbinds, the bound views are null, so this check stops a
                        // late response from writing to them.
                        if (tvRes1 == null) {
                            return;
                        }
                        tvRes1.setText(df.format(bean.getData().getLook()));
                        tvRes2.setText(df.format(bean.getData().getProtect()));
                        tvRes3.setText(df.format(bean.getData().getComfort()));
                        tvRes4.setText(df.format(bean.getData().getShowIdentity()));

                        // Row 0 keeps its template value. Server entry i-1 goes into row i, so a
                        // 7-row table reads server entries 0 to 5 into rows 1 to 6, and the server
                        // list must hold at least size-1 values.
                        for (int i = 1; i < dataList.size(); i++) {
                            dataList.get(i).setExamResult(df.format(bean.getData().getDataList().get(i - 1)));
                        }
                        tvScore.setText(df.format(bean.getData().getPoint()));
                        // State 1 shows the pass label and any other value shows the fail label.
                        tvResult.setText(bean.getData().getState() == 1 ? "合格" : "不合格");
                        // keyProject 1 selects the pass icon. The fail icon always takes the
                        // opposite state, so exactly one of the two is selected.
                        ivPass.setSelected(bean.getData().getKeyProject() == 1);
                        ivNotPass.setSelected(!ivPass.isSelected());
                        tvKeyCheck.setText(bean.getData().getKeyProject() == 1 ? "重点考核全部合格" : "重点考核不合格");

                        // The signature image loads only when a non-empty URL is returned.
                        // Otherwise the view keeps whatever it already shows.
                        if (bean.getData().getSignName() != null && bean.getData().getSignName().length() > 0) {
                            Glide.with(OutOfBloodFormAct.this).load(bean.getData().getSignName()).into(ivSignature);
                        }

                        // Redraws every row so the results written above appear, with icons for
                        // rows 2 and 5.
                        adapter.notifyDataSetChanged();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound views and listeners. This is why the callback checks tvRes1 for null.
        unbinder.unbind();
    }
}
