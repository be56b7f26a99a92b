/*
 * Shows a read-only score sheet for a limb-fracture first-aid assessment. onCreate fills the
 * header from the launching intent's extras and then calls check, which fetches the scored form by
 * its id and writes each item score, the total, the pass result, the key-item verdict and the
 * signature into the bound views. ButterKnife binds the views in onCreate and clears them in
 * onDestroy. Because the network reply can arrive after that, the callback checks isFinishing and
 * whether tvRes1 is null before it touches any view.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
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
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.CareRightScoreBean;
import com.welrara.teacheronething.utils.ToastUtils;

import java.text.DecimalFormat;

public class FractureOfLimbsFormAct extends BaseActivity {
    private Unbinder unbinder;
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
    @BindView(R.id.tv_res5)
    TextView tvRes5;
    @BindView(R.id.tv_res6)
    TextView tvRes6;
    @BindView(R.id.tv_res7)
    TextView tvRes7;
    @BindView(R.id.iv_res8)
    ImageView ivRes8;
    @BindView(R.id.tv_res9)
    TextView tvRes9;
    @BindView(R.id.tv_res10)
    TextView tvRes10;
    @BindView(R.id.iv_res11)
    ImageView ivRes11;
    @BindView(R.id.tv_res12)
    TextView tvRes12;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.layout_score)
    LinearLayout layoutScore;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.iv_signature)
    ImageView ivSignature;
    @BindView(R.id.tv_key_check)
    TextView tvKeyCheck;
    @BindView(R.id.iv_pass)
    ImageView ivPass;
    @BindView(R.id.iv_not_pass)
    ImageView ivNotPass;

    /**
     * Id of the form to fetch, read from the "formId" extra; getLong gives 0 when the key is
     * absent.
     */
    private long formId;
    /**
     * "#.#" keeps at most one decimal and drops a trailing zero: 8.0 prints as "8" and 7.26 as
     * "7.3".
     */
    private DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fracture_of_limbs);
        unbinder = ButterKnife.bind(this);
        setTitle("四肢骨折救护", "", 0);
        // The submit button is hidden because this screen only displays results.
        tvSubmit.setVisibility(View.GONE);

        df = new DecimalFormat("#.#");
        // The starting intent is expected to carry formId, avatar, userName and idNumber.
        Bundle bundle = getIntent().getExtras();
        formId = bundle.getLong("formId");

        // The avatar is cropped to a circle, and the default avatar is shown if the image fails to
        // load.
        Glide.with(this)
                .load(bundle.getString("avatar"))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(R.mipmap.img_default_avatar)
                .into(ivAvatar);
        tvName.setText(bundle.getString("userName"));
        tvInfo.setText(bundle.getString("idNumber"));

        // The date row is hidden and the score block shown before the request, so the layout is in
        // place while the reply is pending.
        tvDate.setVisibility(View.GONE);
        layoutScore.setVisibility(View.VISIBLE);

        // Must run after formId and df are set, because the request URL uses the one and the
        // callback formats with the other.
        check();
    }

    private void check() {
        // The form id is appended to the request path, so each form's result is fetched from its
        // own URL.
        OkGo.<String>get(Config.domain + "/jhpx/pxcourseresultcsjhnew/" + formId).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Skips all view updates once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                // The body must contain "code" before it is parsed; a null or empty body, or one
                // without it, shows the failure toast instead.
                if (response != null && response.body() != null && response.body().contains("code")) {
                    Log.e("OkGo", response.body());
                    CareRightScoreBean result = new Gson().fromJson(response.body(), CareRightScoreBean.class);
                    // Code 0 means success. The tvRes1 check catches a reply that arrives after
                    // onDestroy, since unbind sets every bound field to null.
                    if (result.getCode() == 0 && result.getData() != null && tvRes1 != null) {
                        tvRes1.setText(df.format(result.getData().getLook()));
                        tvRes2.setText(df.format(result.getData().getProtect()));
                        tvRes3.setText(df.format(result.getData().getComfort()));
                        tvRes4.setText(df.format(result.getData().getShowIdentity()));
                        tvRes5.setText(df.format(result.getData().getCut()));
                        tvRes6.setText(df.format(result.getData().getBlood()));
                        tvRes7.setText(df.format(result.getData().getMat()));
                        // A flag of 1 shows the tick image and any other value the cross; ivRes11
                        // below follows the same rule.
                        ivRes8.setBackgroundResource(result.getData().getFixLength() == 1 ? R.mipmap.img_dui : R.mipmap.img_cuo);
                        tvRes9.setText(df.format(result.getData().getFixOrder()));
                        tvRes10.setText(df.format(result.getData().getFixPlace()));
                        ivRes11.setBackgroundResource(result.getData().getFixAfter() == 1 ? R.mipmap.img_dui : R.mipmap.img_cuo);

                        tvRes12.setText(df.format(result.getData().getExamine()));
                        tvScore.setText(df.format(result.getData().getPoint()));
                        // The overall result shows the pass text only when state is 1, and the
                        // fail text for any other value.
                        tvResult.setText(result.getData().getState() == 1 ? "合格" : "不合格");

                        // keyProject 1 selects the pass icon, and the not-pass icon always takes
                        // the opposite state, so exactly one of the two is selected.
                        ivPass.setSelected(result.getData().getKeyProject() == 1);
                        ivNotPass.setSelected(!ivPass.isSelected());
                        tvKeyCheck.setText(result.getData().getKeyProject() == 1 ? "重点考核全部合格" : "重点考核不合格");

                        // The signature is loaded only for a non-empty URL; otherwise ivSignature
                        // keeps what the layout gives it.
                        if (result.getData().getSignName() != null && result.getData().getSignName().length() > 0) {
                            Glide.with(FractureOfLimbsFormAct.this).load(result.getData().getSignName()).into(ivSignature);
                        }
                    }
                } else {
                    ToastUtils.showShortToast("获取考核表信息失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Request errors show the same toast as an unusable body.
                ToastUtils.showShortToast("获取考核表信息失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound views; a reply that comes later then finds tvRes1 null and changes
        // nothing.
        unbinder.unbind();
    }
}
