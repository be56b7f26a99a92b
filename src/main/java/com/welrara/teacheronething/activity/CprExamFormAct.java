/*
 * Shows a read-only CPR exam result form for one examinee. onCreate fills the header from the
 * intent extras, loads the blank form from the bundled cpr_manual.json, clears every result cell
 * and binds two RecyclerView adapters to the loaded lists. It then calls check(), which fetches
 * the stored result for formId over HTTP. check() writes the returned scores into the same lists
 * the adapters read, fills the score, pass state, key-item, signature and date views, and
 * refreshes both adapters. dataList1, dataList2 and df are shared by onCreate, the adapters and
 * the callback, so they must exist before check() runs.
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
import com.welrara.teacheronething.bean.CprManualBean;
import com.welrara.teacheronething.bean.CprScoreBean;
import com.welrara.teacheronething.utils.ReadJsonUtils;
import com.welrara.teacheronething.utils.ToastUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

public class CprExamFormAct extends BaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_res1)
    TextView tvRes1;
    @BindView(R.id.tv_res2)
    TextView tvRes2;
    @BindView(R.id.tv_res3)
    TextView tvRes3;
    @BindView(R.id.tv_res4)
    TextView tvRes4;
    @BindView(R.id.tv_res5)
    TextView tvRes5;
    @BindView(R.id.tv_res6)
    TextView tvRes6;
    @BindView(R.id.rv_form_center)
    RecyclerView rvFormCenter;
    @BindView(R.id.rv_form_bottom)
    RecyclerView rvFormBottom;
    @BindView(R.id.layout_score)
    LinearLayout layoutScore;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.iv_signature)
    ImageView ivSignature;

    /**
     * Set by ButterKnife.bind in onCreate; onDestroy calls unbind, which nulls every bound view
     * field.
     */
    private Unbinder unbinder;
    @BindView(R.id.tv_key_check)
    TextView tvKeyCheck;
    @BindView(R.id.iv_pass)
    ImageView ivPass;
    @BindView(R.id.iv_not_pass)
    ImageView ivNotPass;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    /**
     * Both adapters read their lists by reference, so check() changes the list items in place and
     * then calls notifyDataSetChanged rather than building new adapters.
     */
    private CommonRecycleviewAdapter<CprManualBean.Bean1> adapter1;
    private CommonRecycleviewAdapter<CprManualBean.Bean2> adapter2;
    private List<CprManualBean.Bean1> dataList1;
    private List<CprManualBean.Bean2> dataList2;
    /**
     * Read from the intent extras and appended to the result URL in check(); Bundle.getLong yields
     * 0 when the extra is absent.
     */
    private long formId;
    /**
     * Pattern "#.#" prints at most one decimal and drops a trailing zero, e.g. 8.0 becomes "8" and
     * 7.46 becomes "7.5".
     */
    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cpr_manual_exam);
        setTitle("心肺复苏考试", "", 0);

        // Must follow setContentLayout, because the bound fields are looked up in the layout that
        // call inflates.
        unbinder = ButterKnife.bind(this);
        // The score block is shown and the submit button hidden, so the shared exam layout acts as
        // a display-only result sheet.
        layoutScore.setVisibility(View.VISIBLE);
        tvSubmit.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        formId = bundle.getLong("formId");

        // Loads the avatar circle-cropped and shows the default avatar image if the load fails.
        Glide.with(this)
                .load(bundle.getString("avatar"))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(R.mipmap.img_default_avatar)
                .into(ivAvatar);

        tvName.setText(bundle.getString("userName"));
        tvNumber.setText(bundle.getString("idNumber"));
        df = new DecimalFormat("#.#");

        // Parses the bundled template into the row lists that both tables display; the server data
        // later only fills in their result fields.
        Type type = new TypeToken<CprManualBean>() {}.getType();
        CprManualBean bean = new Gson().fromJson(ReadJsonUtils.getJson("cpr_manual.json", this), type);
        dataList1 = bean.getList1();
        dataList2 = bean.getList2();

        // The six header results start blank and stay blank unless check() gets a valid answer.
        tvRes1.setText("");tvRes2.setText("");tvRes3.setText("");tvRes4.setText("");tvRes5.setText("");tvRes6.setText("");
        // Every cycle and result value from the template is reset to "", which the row binder
        // treats as not yet scored and draws as a plain white or gray cell.
        for (int i = 0; i < dataList1.size(); i++) {
            dataList1.get(i).setExamCycle1("");
            dataList1.get(i).setExamCycle2("");
            dataList1.get(i).setExamCycle3("");
            dataList1.get(i).setExamCycle4("");
            dataList1.get(i).setExamCycle5("");
            dataList1.get(i).setExamResult("");
        }
        for (int i = 0; i < dataList2.size(); i++) {
            dataList2.get(i).setExamResult("");
        }

        // Change animations are turned off so rows redraw in place when check() refreshes the
        // data; requireNonNull throws if a list has no item animator.
        Objects.requireNonNull(rvFormCenter.getItemAnimator()).setChangeDuration(0);
        Objects.requireNonNull(rvFormBottom.getItemAnimator()).setChangeDuration(0);
        rvFormCenter.setLayoutManager(new LinearLayoutManager(CprExamFormAct.this, RecyclerView.VERTICAL, false));
        rvFormBottom.setLayoutManager(new LinearLayoutManager(CprExamFormAct.this, RecyclerView.VERTICAL, false));

        // Center table: rows 0 to 3 gray the score cell and show the result icon, row 4 grays
        // cycle columns 2 to 5, and from row 4 on the text result replaces the icon.
        adapter1 = new CommonRecycleviewAdapter<CprManualBean.Bean1>(dataList1, CprExamFormAct.this, R.layout.item_cpr_manual_center) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv_project, dataList1.get(position).getExamProject());
                TextView tvScore = holder.getTextView(R.id.tv_score);
                tvScore.setText(dataList1.get(position).getExamScore());
                tvScore.setBackgroundResource(position < 4 ? R.color.col_CECECE : R.color.white);
                ImageView ivCycle1 = holder.getImageView(R.id.iv_cycle1);
                ImageView ivCycle2 = holder.getImageView(R.id.iv_cycle2);
                ImageView ivCycle3 = holder.getImageView(R.id.iv_cycle3);
                ImageView ivCycle4 = holder.getImageView(R.id.iv_cycle4);
                ImageView ivCycle5 = holder.getImageView(R.id.iv_cycle5);
                LinearLayout layoutCycle2 = (LinearLayout) holder.getView(R.id.layout_cycle2);
                LinearLayout layoutCycle3 = (LinearLayout) holder.getView(R.id.layout_cycle3);
                LinearLayout layoutCycle4 = (LinearLayout) holder.getView(R.id.layout_cycle4);
                LinearLayout layoutCycle5 = (LinearLayout) holder.getView(R.id.layout_cycle5);
                layoutCycle2.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle3.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle4.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle5.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                // Cycle 1 counts both "1" and "2" as a tick, unlike cycles 2 to 5 which accept
                // only "1"; any other non-empty value shows a cross. Row 4 gets its cycle 1 from
                // the single examine value in check().
                ivCycle1.setBackgroundResource(dataList1.get(position).getExamCycle1().length() == 0 ? R.drawable.bg_white_6dp :
                        (dataList1.get(position).getExamCycle1().equals("1") || dataList1.get(position).getExamCycle1().equals("2")) ? R.mipmap.img_dui : R.mipmap.img_cuo);
                ivCycle2.setBackgroundResource(dataList1.get(position).getExamCycle2().length() == 0 ? R.drawable.bg_white_6dp :
                        dataList1.get(position).getExamCycle2().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                ivCycle3.setBackgroundResource(dataList1.get(position).getExamCycle3().length() == 0 ? R.drawable.bg_white_6dp :
                        dataList1.get(position).getExamCycle3().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                ivCycle4.setBackgroundResource(dataList1.get(position).getExamCycle4().length() == 0 ? R.drawable.bg_white_6dp :
                        dataList1.get(position).getExamCycle4().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                ivCycle5.setBackgroundResource(dataList1.get(position).getExamCycle5().length() == 0 ? R.drawable.bg_white_6dp :
                        dataList1.get(position).getExamCycle5().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                TextView tvResult = holder.getTextView(R.id.tv_result);
                ImageView ivResult = holder.getImageView(R.id.iv_result);
                tvResult.setText(dataList1.get(position).getExamResult());
                // Empty result gives a gray cell, "1" a tick and any other value a cross; only
                // rows 0 to 3 show this icon because of the visibility rule below.
                ivResult.setBackgroundResource(dataList1.get(position).getExamResult().length() ==0 ? R.color.col_CECECE :
                        dataList1.get(position).getExamResult().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                // Rows 0 to 3 show the icon in layout_result and hide the text, rows 4 and up show
                // the text and hide the icon, so each row shows exactly one of the two.
                tvResult.setVisibility(position >= 4 ? View.VISIBLE : View.GONE);
                holder.setViewVisible(position < 4, R.id.layout_result);
            }
        };
        rvFormCenter.setAdapter(adapter1);

        // Bottom table rows are plain text; the result column is "" until check() writes the
        // formatted score.
        adapter2 = new CommonRecycleviewAdapter<CprManualBean.Bean2>(dataList2, CprExamFormAct.this, R.layout.item_cpr_manual_bottom) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv_project, dataList2.get(position).getExamProject());
                holder.setText(R.id.tv_standard, dataList2.get(position).getExamStandard());
                holder.setText(R.id.tv_score, dataList2.get(position).getExamScore());
                holder.getTextView(R.id.tv_result).setText(dataList2.get(position).getExamResult());
            }
        };
        rvFormBottom.setAdapter(adapter2);

        // The signature image only displays the stored signature here and does not react to taps.
        ivSignature.setEnabled(false);
        // Runs last, because its callback writes into the lists, adapters and df set up above.
        check();
    }

    /**
     * Sends an asynchronous GET for this formId's stored result and fills the form from the JSON
     * reply.
     */
    private void check() {
        OkGo.<String>get(Config.domain + "/jhpx/pxcourseresultxffsnew/" + formId)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // Network or HTTP failure only shows a toast; the form keeps its blank
                        // values.
                        ToastUtils.showShortToast("获取考核表信息失败");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // If the activity is already closing, the reply is dropped so no views are
                        // touched.
                        if (isFinishing())
                            return;
                        // A missing body or one without "code" is treated as a failure before Gson
                        // parses it.
                        if (response == null || response.body() == null || !response.body().contains("code")) {
                            ToastUtils.showShortToast("获取考核表信息失败");
                        } else {
                            CprScoreBean bean = new Gson().fromJson(response.body(), CprScoreBean.class);
                            // A nonzero code or missing data returns without a message; tvRes1
                            // being null means onDestroy has already unbound the views.
                            if (bean.getCode() != 0 || bean.getData() == null || tvRes1 == null) {
                                return;
                            }
                            tvRes1.setText(df.format(bean.getData().getLook()));
                            tvRes2.setText(df.format(bean.getData().getProtect()));
                            tvRes3.setText(df.format(bean.getData().getJudgeConscious()));
                            tvRes4.setText(df.format(bean.getData().getJudgeBreathe()));
                            tvRes5.setText(df.format(bean.getData().getShowIdentity()));
                            tvRes6.setText(df.format(bean.getData().getCallHelp()));
                            // Row 4 takes the single examine value as both cycle 1 and result.
                            // Every other row i reads the server list at the same index i, so that
                            // list needs at least as many entries as the template. Entries 0 to 4
                            // become cycles 1 to 5 and entry 5 the result, e.g.
                            // ["1","0","1","1","1","0"] shows tick, cross, tick, tick, tick and a
                            // cross result.
                            for (int i = 0; i < dataList1.size(); i++) {
                                if (i == 4) {
                                    dataList1.get(i).setExamCycle1(bean.getData().getExamine());
                                    dataList1.get(i).setExamResult(bean.getData().getExamine());
                                } else {
                                    dataList1.get(i).setExamCycle1(bean.getData().getDataList1().get(i).get(0));
                                    dataList1.get(i).setExamCycle2(bean.getData().getDataList1().get(i).get(1));
                                    dataList1.get(i).setExamCycle3(bean.getData().getDataList1().get(i).get(2));
                                    dataList1.get(i).setExamCycle4(bean.getData().getDataList1().get(i).get(3));
                                    dataList1.get(i).setExamCycle5(bean.getData().getDataList1().get(i).get(4));
                                    dataList1.get(i).setExamResult(bean.getData().getDataList1().get(i).get(5));
                                }
                            }
                            // Bottom rows take the server scores by matching index, formatted with
                            // df, e.g. 10.0 shows as "10".
                            for (int i = 0; i < dataList2.size(); i++) {
                                dataList2.get(i).setExamResult(df.format(bean.getData().getDataList2().get(i)));
                            }
                            tvScore.setText(df.format(bean.getData().getPoint()));
                            // State 1 selects the pass label; any other state selects the fail
                            // label.
                            tvResult.setText(bean.getData().getState() == 1 ? "合格" : "不合格");
                            // ivNotPass is always the inverse of ivPass, so exactly one of the two
                            // is selected, and the key-check text follows the same keyProject == 1
                            // test.
                            ivPass.setSelected(bean.getData().getKeyProject() == 1);
                            ivNotPass.setSelected(!ivPass.isSelected());
                            tvKeyCheck.setText(bean.getData().getKeyProject() == 1 ? "重点考核全部合格" : "重点考核不合格");
                            // A null or empty signature leaves the image view unloaded.
                            if(bean.getData().getSignName() != null && bean.getData().getSignName().length() > 0)
                                Glide.with(CprExamFormAct.this)
                                        .load(bean.getData().getSignName())
                                        .into(ivSignature);

                            // When the value has a space, only the text before the first space is
                            // shown, so a trailing time part is cut off; otherwise the whole value
                            // is shown.
                            if(bean.getData().getCreateDate().contains(" ")) {
                                tvDate.setText(String.format("考核日期：%s", bean.getData().getCreateDate().split(" ")[0]));
                            }else{
                                tvDate.setText(String.format("考核日期：%s", bean.getData().getCreateDate()));
                            }
                            // Both tables are redrawn only once, after every list item has been
                            // updated.
                            adapter1.notifyDataSetChanged();
                            adapter2.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
