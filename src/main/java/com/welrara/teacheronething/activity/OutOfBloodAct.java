/*
 * A scoring sheet for one trainee's external-bleeding rescue exam: it shows the trainee's avatar,
 * name and ID number, four yes/no items (tvRes1 to tvRes4) and a table of steps loaded from
 * trauma_rescue.json. Every toggle calls checkScore, which writes the total, the pass/fail text
 * and the key-row check into views, and updateScore later reads those same views back into the
 * request body. Submitting either posts the scores with the stored signature URL, or first uploads
 * a newly drawn signature through updateImage, which then calls updateScore. The enabled state of
 * tvSubmit doubles as an edit lock: while it is disabled, every toggle ignores taps.
 */
package com.welrara.teacheronething.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.welrara.teacheronething.bean.TraumaRescueBean;
import com.welrara.teacheronething.bean.UrlBean;
import com.welrara.teacheronething.dialog.SignDialog;
import com.welrara.teacheronething.utils.ReadJsonUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OutOfBloodAct extends BaseActivity {

    @BindView(R.id.layout_score)
    LinearLayout layoutScore;
    @BindView(R.id.iv_signature)
    ImageView ivSignature;
    @BindView(R.id.iv_pass)
    ImageView ivPass;
    @BindView(R.id.iv_not_pass)
    ImageView ivNotPass;
    @BindView(R.id.tv_key_check)
    TextView tvKeyCheck;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tv_date)
    TextView tvDate;

    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_result)
    TextView tvResult;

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

    private Unbinder unbinder;
    /**
     * Created on first use and reused for later signature requests.
     */
    private SignDialog signDialog;
    /**
     * The signature drawn in the dialog. It stays null until the dialog returns one and is
     * recycled in onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Table rows from the JSON asset. Row 0 is skipped by scoring and by the request body, rows 2
     * and 5 are key rows scored pass/fail, and rows 1 to 7 map to fixed request fields.
     */
    private List<TraumaRescueBean> dataList;
    /**
     * Read once in onCreate and not changed afterwards; a newly uploaded URL is written to SPU and
     * handed straight to updateScore.
     */
    private String signUrl;

    private String courseId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_out_of_blood);
        unbinder = ButterKnife.bind(this);
        setTitle("外出血救护", "", 0);

        final Bundle extras = getIntent().getExtras();
        // Kept in fields because the submit body needs them.
        courseId = extras.getString("courseId");
        userId = extras.getString("userId");
        final String avatar = extras.getString("avatar");
        final String userName = extras.getString("userName");
        final String idNumber = extras.getString("idNumber");

        // Glide loads the avatar cropped to a circle and falls back to the default avatar image if
        // loading fails.
        Glide.with(this).load(avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())
                        .error(R.mipmap.img_default_avatar))
                .into(ivAvatar);
        tvName.setText(userName);
        tvInfo.setText(idNumber);

        // The TypeToken keeps the generic element type, so Gson builds TraumaRescueBean objects
        // rather than plain maps.
        Type listType = new TypeToken<List<TraumaRescueBean>>() {
        }.getType();
        dataList = new Gson().fromJson(ReadJsonUtils.getJson("trauma_rescue.json", this), listType);

        // The sheet starts at full marks: the four items are "1", key rows 2 and 5 are "1", and
        // every other scoring row copies its own exam score as its result.
        tvRes1.setText("1");
        tvRes2.setText("1");
        tvRes3.setText("1");
        tvRes4.setText("1");
        for (int i = 1; i < dataList.size(); i++) {
            if (i == 2 || i == 5) {
                dataList.get(i).setExamResult("1");
            } else {
                dataList.get(i).setExamResult(dataList.get(i).getExamScore());
            }
        }
        checkScore();

        signUrl = SPU.getSignName(this);
        // When a stored signature exists it is previewed here, which lets the teacher submit
        // without drawing again.
        if (signUrl != null && signUrl.length() > 0) {
            Glide.with(this).load(SPU.getSignName(this)).into(ivSignature);
        }

        // Taps call notifyItemChanged, and removing the change animation stops the row from
        // flickering each time it toggles.
        Objects.requireNonNull(rvForm.getItemAnimator()).setChangeDuration(0);
        rvForm.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        CommonRecycleviewAdapter adapter = new CommonRecycleviewAdapter<TraumaRescueBean>(dataList, this, R.layout.item_trauma_rescue_exam) {
            @Override
            protected void onBindView(final RecycleViewHolder holder, final int position) {
                holder.setText(R.id.tv1, dataList.get(position).getExamProject());
                holder.setText(R.id.tv2, dataList.get(position).getExamScore());
                holder.setText(R.id.tv3, dataList.get(position).getExamCycle());
                final TextView textView = holder.getTextView(R.id.tv_res);
                final RelativeLayout layoutRes = (RelativeLayout) holder.getView(R.id.layout_res);
                // Key rows show an image instead of text: an empty result shows a plain white
                // background, "1" shows img_dui, and any other value shows img_cuo.
                if (position == 2 || position == 5) {
                    textView.setVisibility(View.GONE);
                    layoutRes.setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_res, dataList.get(position).getExamResult().length() == 0 ? R.drawable.bg_white_6dp : dataList.get(position).getExamResult().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    layoutRes.setVisibility(View.GONE);
                    textView.setText(dataList.get(position).getExamResult());
                }
                // The text cell cycles through values. On row 4 it goes "1" to "2" to "0" to "1";
                // on other rows it goes "1" to "0" to "1". A value of "结果" is left unchanged, and
                // any other value becomes "1".
                textView.setOnClickListener(clickView -> {
                    // After a successful submission tvSubmit stays disabled, which leaves the
                    // whole sheet read-only.
                    if (!tvSubmit.isEnabled()) {
                        return;
                    }
                    if (dataList.get(position).getExamResult().equals("1")) {
                        dataList.get(position).setExamResult(position == 4 ? "2" : "0");
                    } else if (dataList.get(position).getExamResult().equals("2")) {
                        dataList.get(position).setExamResult("0");
                    } else if (!dataList.get(position).getExamResult().equals("结果")) {
                        dataList.get(position).setExamResult("1");
                    }
                    notifyItemChanged(position);
                    checkScore();
                });
                // The key-row image toggles between "1" and "0", and an empty result becomes "1".
                layoutRes.setOnClickListener(clickView -> {
                    if (!tvSubmit.isEnabled()) {
                        return;
                    }
                    if (dataList.get(position).getExamResult().equals("1")) {
                        dataList.get(position).setExamResult("0");
                    } else {
                        dataList.get(position).setExamResult("1");
                    }
                    notifyItemChanged(position);
                    checkScore();
                });
            }
        };
        rvForm.setAdapter(adapter);

        tvDate.setVisibility(View.GONE);
        layoutScore.setVisibility(View.VISIBLE);
    }

    /**
     * Each of tv_res1 to tv_res4 flips between "1" and "0", with empty text counted as "0". Every
     * toggle and the signature are blocked once tvSubmit is disabled.
     */
    @OnClick({R.id.iv_signature, R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_signature:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                showSignDialog();
                break;
            case R.id.tv_res1:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes1.getText().length() == 0 || tvRes1.getText().toString().equals("0")) {
                    tvRes1.setText("1");
                } else {
                    tvRes1.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res2:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes2.getText().length() == 0 || tvRes2.getText().toString().equals("0")) {
                    tvRes2.setText("1");
                } else {
                    tvRes2.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res3:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes3.getText().length() == 0 || tvRes3.getText().toString().equals("0")) {
                    tvRes3.setText("1");
                } else {
                    tvRes3.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res4:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes4.getText().length() == 0 || tvRes4.getText().toString().equals("0")) {
                    tvRes4.setText("1");
                } else {
                    tvRes4.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_submit:
                // Submission needs a signature, either one stored from an earlier upload or one
                // just drawn.
                if ((signUrl == null || signUrl.length() == 0) && mBitmap == null) {
                    ToastUtils.showShortToast("请先添加老师签名");
                    return;
                }
                // The button is disabled before the request to block a double submission. The
                // failure paths below, onError included, enable it again.
                tvSubmit.setEnabled(false);
                // A newly drawn bitmap takes precedence and is uploaded. The stored URL is only
                // submitted when nothing was drawn.
                if (mBitmap == null) {
                    updateScore(signUrl);
                } else {
                    updateImage(Utils.compressImage(this, mBitmap));
                }
                break;
        }
    }

    /**
     * Builds the JSON body from the view texts and row results and posts it. Empty text is sent as
     * 0, and each numeric value is parsed from its text.
     */
    private void updateScore(final String url) {
        // Makes sure the total and pass texts exist before they are read into the body.
        if (tvScore.getText().length() == 0) {
            checkScore();
        }
        final JSONObject object = new JSONObject();
        try {
            object.put("isExam", 1);
            object.put("courseId", courseId);
            object.put("userId", userId);
            object.put("look", tvRes1.getText().length() == 0 ? 0 : Integer.parseInt(tvRes1.getText().toString()));
            object.put("protect", tvRes2.getText().length() == 0 ? 0 : Integer.parseInt(tvRes2.getText().toString()));
            object.put("comfort", tvRes3.getText().length() == 0 ? 0 : Integer.parseInt(tvRes3.getText().toString()));
            object.put("showIdentity", tvRes4.getText().length() == 0 ? 0 : Integer.parseInt(tvRes4.getText().toString()));
            // These keys are tied to row order in trauma_rescue.json, with indexes 1 to 7 mapped
            // one-to-one, so reordering the asset changes which field gets which score.
            object.put("cut", dataList.get(1).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(1).getExamResult()));
            object.put("stanch", dataList.get(2).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(2).getExamResult()));
            object.put("clean", dataList.get(3).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(3).getExamResult()));
            object.put("bindMethod", dataList.get(4).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(4).getExamResult()));
            object.put("bindState", dataList.get(5).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(5).getExamResult()));
            object.put("prop", dataList.get(6).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(6).getExamResult()));
            object.put("examine", dataList.get(7).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(7).getExamResult()));

            object.put("signName", url);
            // keyProject is the key-row check shown in tvKeyCheck; the total plays no part in it.
            object.put("keyProject", tvKeyCheck.getText().toString().equals("重点考核全部合格") ? 1 : 0);
            // point is sent as the displayed total text; state is 1 only when the result view
            // shows "合格".
            object.put("point", tvScore.getText().toString());
            object.put("state", tvResult.getText().toString().equals("合格") ? 1 : 0);
            object.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token from SPU goes in the Authorization header, and upJson sends the object as the
        // request body.
        OkGo.<String>post(Config.domain + "/jhpx/padCourseResultNew/csjh").upJson(object.toString()).
                headers("Authorization", SPU.getToken(this)).execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                // UI work is skipped if the screen is already closing or destroyed when the reply
                // arrives.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A body that lacks "code" is treated as a failure, so the sheet is unlocked for
                // another try.
                if (response == null || response.body() == null || !response.body().contains("code")) {
                    tvSubmit.setEnabled(true);
                    return;
                }
                Log.e("TTT", response.body());
                final CommonBean bean = new Gson().fromJson(response.body(), CommonBean.class);
                // Code 0 sets result code 1003 for the launching screen and locks both the
                // signature and the submit button. Code 401 marks the session as logged out and
                // opens the login screen, and any other code unlocks the sheet and shows the
                // server message.
                if (bean.getCode() == 0) {
                    setResult(1003);
                    ToastUtils.showShortToast(bean.getMessage());
                    ivSignature.setEnabled(false);
                    tvSubmit.setEnabled(false);
                    if (tvResult.getText().length() == 0) {
                        tvResult.setText("不合格");
                    }
                    if (tvScore.getText().length() == 0) {
                        tvScore.setText("0");
                    }
                } else if (bean.getCode() == 401) {
                    SPU.putLogout(OutOfBloodAct.this, true);
                    goToActivityQuick(LoginAct.class);
                } else {
                    tvSubmit.setEnabled(true);
                    ToastUtils.showShortToast(bean.getMessage());
                }
            }

            @Override
            public void onError(final Response<String> response) {
                // No answer or a failed one makes the sheet editable again, as the failures above do.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                tvSubmit.setEnabled(true);
            }
        });
    }

    /**
     * Uploads the compressed signature as a multipart file together with the previously stored URL
     * as oldUrl. The scores are posted only after the upload returns a URL.
     */
    private void updateImage(final File mFile) {
        OkGo.<String>post(Config.domain + "/oss/file/upload").isMultipart(true).
                params("file", mFile).
                params("oldUrl", SPU.getSignName(this)).
                headers("Authorization", SPU.getToken(this)).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (response == null || response.body() == null || !response.body().contains("code")) {
                            tvSubmit.setEnabled(true);
                            return;
                        }
                        final UrlBean bean = new Gson().fromJson(response.body(), UrlBean.class);
                        if (bean.getCode() == 0 && bean.getData() != null) {
                            // The new URL is stored first, so a later exam sheet can reuse it
                            // without drawing again.
                            SPU.setSignName(OutOfBloodAct.this, bean.getData().getUrl());
                            updateScore(bean.getData().getUrl());
                        } else {
                            tvSubmit.setEnabled(true);
                            ToastUtils.showShortToast(bean.getMessage());
                        }
                    }

                    @Override
                    public void onError(final Response<String> response) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        tvSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Sums the four items and the non-key rows, and sets hasKey only when both key rows 2 and 5
     * are "1"; the key rows add nothing to the total. For example, four items at "1" give 4, and
     * non-key rows 1, 3, 4, 6 and 7 at "1", "0", "2", "1", "0" add 4 for a total of 8. With both
     * key rows "1" that is at least 7, so the sheet passes; if row 5 is "0", it fails whatever the
     * total.
     */
    private void checkScore() {
        int totalScore = 0;
        if (tvRes1.getText().length() > 0) {
            totalScore += Integer.parseInt(tvRes1.getText().toString());
        }
        if (tvRes2.getText().length() > 0) {
            totalScore += Integer.parseInt(tvRes2.getText().toString());
        }
        if (tvRes3.getText().length() > 0) {
            totalScore += Integer.parseInt(tvRes3.getText().toString());
        }
        if (tvRes4.getText().length() > 0) {
            totalScore += Integer.parseInt(tvRes4.getText().toString());
        }
        boolean hasKey = true;
        for (int i = 1; i < dataList.size(); i++) {
            if (dataList.get(i).getExamResult().length() > 0 && i != 2 && i != 5) {
                totalScore += Integer.parseInt(dataList.get(i).getExamResult());
            }
            if ((i == 2 || i == 5) && !dataList.get(i).getExamResult().equals("1")) {
                hasKey = false;
            }
        }
        tvScore.setText(String.valueOf(totalScore));
        tvResult.setText(hasKey && totalScore >= 7 ? "合格" : "不合格");
        ivPass.setSelected(hasKey && totalScore >= 7);
        // Kept as the opposite of ivPass, so exactly one of the two marks is selected.
        ivNotPass.setSelected(!ivPass.isSelected());
        tvKeyCheck.setText(hasKey ? "重点考核全部合格" : "重点考核不合格");
    }

    /**
     * The callback stores the drawn bitmap for submission and previews it in place of the stored
     * signature.
     */
    private void showSignDialog() {
        if (signDialog == null) {
            signDialog = new SignDialog();
            signDialog.setMyDialogOnClick(bitmap -> {
                mBitmap = bitmap;
                ivSignature.setImageBitmap(bitmap);
            });
        }
        signDialog.show(getFragmentManager(), "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Frees the pixel memory of the drawn signature once the screen is gone.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }
}
