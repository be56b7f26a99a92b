/*
 * Scores one trainee's practical exam on a tablet form and posts the result. Ten tappable text
 * items each toggle between "0" and "1", and two image items toggle the booleans key1 and key2.
 * Every toggle calls checkScore, which sums the ten items into tvScore and sets the pass or fail
 * views. The host calls setData to pick the trainee, and tvSubmit's enabled state doubles as the
 * edit lock: it blocks taps while a request is in flight and after a successful submit. Submitting
 * either posts with the signature URL read from SPU, or first uploads the drawn signature bitmap
 * and then posts the JSON result.
 */
package com.welrara.teacheronething.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.activity.LoginAct;
import com.welrara.teacheronething.activity.TraumaCareExamAct;
import com.welrara.teacheronething.base.BaseFragment;
import com.welrara.teacheronething.bean.CommonBean;
import com.welrara.teacheronething.bean.UrlBean;
import com.welrara.teacheronething.dialog.SignDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TraumaRescueRightFra extends BaseFragment {
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.iv_signature)
    ImageView ivSignature;
    @BindView(R.id.layout_score)
    LinearLayout layoutScore;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.tv_res9)
    TextView tvRes9;
    @BindView(R.id.tv_res1)
    TextView tvRes1;
    @BindView(R.id.iv_res8)
    ImageView ivRes8;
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
    @BindView(R.id.tv_key_check)
    TextView tvKeyCheck;
    @BindView(R.id.iv_res11)
    ImageView ivRes11;
    @BindView(R.id.tv_res10)
    TextView tvRes10;
    @BindView(R.id.tv_res12)
    TextView tvRes12;
    @BindView(R.id.iv_pass)
    ImageView ivPass;
    @BindView(R.id.iv_not_pass)
    ImageView ivNotPass;
    /**
     * The ten binary items that checkScore sums. It is built in initData after binding, so it
     * holds the bound views rather than nulls.
     */
    private TextView[] tvRes;
    /**
     * Created on first use in showSignDialog and reused after that.
     */
    private SignDialog signDialog;
    /**
     * Holds the signature drawn in the dialog. It is uploaded only when signUrl is empty and is
     * recycled in onDestroyView.
     */
    private Bitmap mBitmap;
    /**
     * The two key items. They add nothing to the score, but both must be true for a pass.
     */
    private boolean key1, key2;
    /**
     * Read once in initData. When it is non-empty, submit skips the upload and sends this URL as
     * signName.
     */
    private String signUrl;
    private Unbinder unbinder;
    private String courseId;
    /**
     * Stays null until setData runs, and submit refuses to send without it.
     */
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before initData, which reads them and builds tvRes. Inflating with a
        // null parent means the root's layout params are not resolved against container.
        View view = inflater.inflate(R.layout.fragment_trauma_rescue_right, null);
        unbinder = ButterKnife.bind(this, view);
        initData();
        return view;
    }

    /**
     * Views exist only after onCreateView has bound them. A call made earlier stores the ids and
     * skips the reset. The reset sets all ten items to "1" and both key items to true, so a new
     * trainee starts at 10 and a pass, and unlocks signing and submitting.
     */
    public void setData(String courseId, String userId) {
        this.courseId = courseId;
        this.userId = userId;
        if (tvRes1 != null) {
            for (TextView textView : tvRes) {
                textView.setText("1");
            }
            key1 = true;
            key2 = true;
            ivRes8.setBackgroundResource(R.mipmap.img_dui);
            ivRes11.setBackgroundResource(R.mipmap.img_dui);
            checkScore();
            // Re-enabling both undoes the lock that a successful submit left in place for the
            // previous trainee.
            ivSignature.setEnabled(true);
            tvSubmit.setEnabled(true);
        }
    }

    public void initData() {
        // The order only sets the order checkScore sums in. The two image key items are booleans
        // and stay out, so the highest score is 10.
        tvRes = new TextView[]{tvRes1, tvRes2, tvRes3, tvRes4, tvRes5, tvRes6, tvRes7, tvRes9, tvRes10, tvRes12};
        tvDate.setVisibility(View.GONE);
        layoutScore.setVisibility(View.VISIBLE);
        // A non-empty saved URL lets the teacher submit without drawing. It is shown in
        // ivSignature through Glide.
        signUrl = SPU.getSignName(mContext);
        if (signUrl != null && signUrl.length() > 0) {
            Glide.with(this).load(SPU.getSignName(mContext)).into(ivSignature);
        }

    }

    @OnClick({R.id.iv_signature, R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4, R.id.tv_res5,
            R.id.tv_res6, R.id.tv_res7, R.id.layout1, R.id.tv_res9, R.id.layout2, R.id.tv_res10,
            R.id.tv_res12, R.id.tv_submit})
    public void onViewClicked(View view) {
        // The signature image is handled before the switch. Like every edit below, it is ignored
        // while tvSubmit is disabled, that is, during a request or after a successful submit.
        if (view.getId() == R.id.iv_signature) {
            if (!tvSubmit.isEnabled()) {
                return;
            }
            showSignDialog();
            return;
        }
        switch (view.getId()) {
            // layout1 and layout2 wrap the key-item images, and a tap flips the flag and its
            // image. Example: all ten items at 1 with key1 false gives a score of 10 and still a
            // fail.
            case R.id.layout1:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                key1 = !key1;
                ivRes8.setBackgroundResource(key1 ? R.mipmap.img_dui : R.mipmap.img_cuo);
                checkScore();
                break;
            case R.id.layout2:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                key2 = !key2;
                ivRes11.setBackgroundResource(key2 ? R.mipmap.img_dui : R.mipmap.img_cuo);
                checkScore();
                break;
            // Each item toggles: empty or "0" becomes "1" and anything else becomes "0". After one
            // tap the text is always "0" or "1", which checkScore and updateScore parse as
            // integers.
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
            case R.id.tv_res5:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes5.getText().length() == 0 || tvRes5.getText().toString().equals("0")) {
                    tvRes5.setText("1");
                } else {
                    tvRes5.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res6:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes6.getText().length() == 0 || tvRes6.getText().toString().equals("0")) {
                    tvRes6.setText("1");
                } else {
                    tvRes6.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res7:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes7.getText().length() == 0 || tvRes7.getText().toString().equals("0")) {
                    tvRes7.setText("1");
                } else {
                    tvRes7.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res9:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes9.getText().length() == 0 || tvRes9.getText().toString().equals("0")) {
                    tvRes9.setText("1");
                } else {
                    tvRes9.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res10:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes10.getText().length() == 0 || tvRes10.getText().toString().equals("0")) {
                    tvRes10.setText("1");
                } else {
                    tvRes10.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res12:
                if (!tvSubmit.isEnabled()) {
                    return;
                }
                if (tvRes12.getText().length() == 0 || tvRes12.getText().toString().equals("0")) {
                    tvRes12.setText("1");
                } else {
                    tvRes12.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_submit:
                if (userId == null) {
                    ToastUtils.showShortToast("请先选择学员");
                    return;
                }
                // Either a saved URL or a drawn bitmap is enough to go on.
                if ((signUrl == null || signUrl.length() == 0) && mBitmap == null) {
                    ToastUtils.showShortToast("请先添加老师签名");
                    return;
                }
                // Disabled before the request so a second tap cannot send twice. Failure paths
                // other than a 401 answer turn it back on.
                tvSubmit.setEnabled(false);
                // A saved URL is sent as is, even if a bitmap was also drawn. Only without one is
                // the bitmap compressed to a file and uploaded, and updateImage then calls
                // updateScore.
                if(signUrl != null && signUrl.length() > 0) {
                    updateScore(signUrl);
                } else {
                    updateImage(Utils.compressImage(mContext, mBitmap));
                }
                break;
        }
    }

    private void updateScore(String signUrl) {
        // An empty score means checkScore has not run since the view was made, so it runs now to
        // fill the texts that point and state are read from.
        if (tvScore.getText().length() == 0) {
            checkScore();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isExam", 1);
            jsonObject.put("courseId", courseId);
            jsonObject.put("userId", userId);
            jsonObject.put("signName", signUrl);

            jsonObject.put("courseId", courseId);
            jsonObject.put("userId", userId);
            // Item values are parsed from the view text, with empty text counting as 0. The two
            // key items are taken from key1 and key2 instead.
            jsonObject.put("look", tvRes1.getText().length() == 0 ? 0 : Integer.parseInt(tvRes1.getText().toString()));
            jsonObject.put("protect", tvRes2.getText().length() == 0 ? 0 : Integer.parseInt(tvRes2.getText().toString()));
            jsonObject.put("comfort", tvRes3.getText().length() == 0 ? 0 : Integer.parseInt(tvRes3.getText().toString()));
            jsonObject.put("showIdentity", tvRes4.getText().length() == 0 ? 0 : Integer.parseInt(tvRes4.getText().toString()));
            jsonObject.put("cut", tvRes5.getText().length() == 0 ? 0 : Integer.parseInt(tvRes5.getText().toString()));
            jsonObject.put("blood", tvRes6.getText().length() == 0 ? 0 : Integer.parseInt(tvRes6.getText().toString()));
            jsonObject.put("mat", tvRes7.getText().length() == 0 ? 0 : Integer.parseInt(tvRes7.getText().toString()));
            jsonObject.put("fixLength", key1 ? 1 : 0);
            jsonObject.put("fixOrder", tvRes9.getText().length() == 0 ? 0 : Integer.parseInt(tvRes9.getText().toString()));
            jsonObject.put("fixPlace", tvRes10.getText().length() == 0 ? 0 : Integer.parseInt(tvRes10.getText().toString()));
            jsonObject.put("fixAfter", key2 ? 1 : 0);
            jsonObject.put("examine", tvRes12.getText().length() == 0 ? 0 : Integer.parseInt(tvRes12.getText().toString()));

            jsonObject.put("signName", signUrl);
            jsonObject.put("point", tvScore.getText().toString());
            // The key items alone, as tvKeyCheck shows them; the sum and the verdict go in point
            // and state.
            jsonObject.put("keyProject", key1 && key2 ? 1 : 0);
            // state is 1 only when the result view holds the pass text that checkScore writes.
            jsonObject.put("state", tvResult.getText().toString().equals("合格") ? 1 : 0);
            jsonObject.put("type", 1);
        } catch (JSONException e) {
            // The stack trace is printed and the request still goes out with whatever fields were
            // put before the exception.
            e.printStackTrace();
        }

        Log.e("TTT", jsonObject.toString());
        // The JSON body is posted with the saved token as the Authorization header.
        OkGo.<String>post(Config.domain + "/jhpx/padCourseResultNew/csjh")
                .upJson(jsonObject.toString())
                .headers("Authorization", SPU.getToken(mContext))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (tvSubmit == null) {
                            return;
                        }
                        // A body without "code" is not parsed; it only re-enables submit.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            CommonBean commonBean = new Gson().fromJson(response.body(), CommonBean.class);
                            // On code 0 the host activity is told to count one more exam, and the
                            // cast means it must be a TraumaCareExamAct. Signature and submit stay
                            // locked, so this trainee's form cannot change until setData resets
                            // it.
                            if (commonBean.getCode() == 0) {
                                ToastUtils.showShortToast(commonBean.getMessage());
                                ((TraumaCareExamAct) mContext).setRightExamedNum();
                                ivSignature.setEnabled(false);
                                tvSubmit.setEnabled(false);
                                if (tvResult.getText().length() == 0) {
                                    tvResult.setText("不合格");
                                }
                                if (tvScore.getText().length() == 0) {
                                    tvScore.setText("0");
                                }
                            } else if (commonBean.getCode() == 401) {
                                // On a 401 the logout flag is stored and login opens, and submit
                                // is left disabled.
                                SPU.putLogout(mContext, true);
                                goToActivityQuick(LoginAct.class);
                            } else {
                                // Any other code re-enables submit and shows the server message.
                                tvSubmit.setEnabled(true);
                                ToastUtils.showShortToast(commonBean.getMessage());
                            }
                        } else {
                            tvSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // No answer or a non-2xx one: submit is re-enabled for a retry.
                        if (tvSubmit == null) {
                            return;
                        }
                        tvSubmit.setEnabled(true);
                    }
                });

    }

    private void updateImage(File file) {
        // A multipart upload of the compressed signature. oldUrl sends whatever sign name SPU
        // holds at this moment.
        OkGo.<String>post(Config.domain + "/oss/file/upload")
                .isMultipart(true)
                .params("file", file)
                .params("oldUrl", SPU.getSignName(mContext))
                .headers("Authorization", SPU.getToken(mContext))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A response after the view is destroyed is dropped, as in updateScore.
                        if (tvSubmit == null) {
                            return;
                        }
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            UrlBean urlBean = new Gson().fromJson(response.body(), UrlBean.class);
                            // On success the new URL is saved to SPU, where initData finds it the
                            // next time the view is created. It is also passed straight to
                            // updateScore as signName.
                            if (urlBean.getCode() == 0 && urlBean.getData() != null) {
                                SPU.setSignName(mContext, urlBean.getData().getUrl());
                                updateScore(urlBean.getData().getUrl());
                            } else {
                                // A non-zero code or missing data re-enables submit. mBitmap is
                                // kept, so a retry uploads it again.
                                tvSubmit.setEnabled(true);
                                ToastUtils.showShortToast(urlBean.getMessage());
                            }
                        } else {
                            tvSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (tvSubmit == null) {
                            return;
                        }
                        tvSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Recomputes from scratch each time instead of keeping a running total, so the order of taps
     * does not matter. Example: eight items at 1 and two at 0 with both keys true give 8, a pass
     * since 8 >= 7. Six items at 1 give 6, a fail whatever the keys are.
     */
    private void checkScore() {
        int sum = 0;
        for (TextView textView : tvRes) {
            // Empty items add 0, which matches how updateScore parses them.
            if (textView.getText() != null && textView.getText().length() > 0) {
                sum += Integer.parseInt(textView.getText().toString());
            }
        }
        tvScore.setText(String.valueOf(sum));
        tvResult.setText(key1 && key2 && sum >= 7 ? "合格" : "不合格");
        ivPass.setSelected(key1 && key2 && sum >= 7);
        // ivNotPass is set to the opposite of ivPass, so exactly one of the two is selected.
        ivNotPass.setSelected(!ivPass.isSelected());
        tvKeyCheck.setVisibility(View.VISIBLE);
        tvKeyCheck.setText(key1 && key2 ? "重点考核全部合格" : "重点考核不合格");
    }

    private void showSignDialog() {
        // Its callback replaces any Glide-loaded image with the new drawing and keeps the bitmap
        // for the upload.
        if (signDialog == null) {
            signDialog = new SignDialog();
            signDialog.setMyDialogOnClick(bitmap -> {
                mBitmap = bitmap;
                ivSignature.setImageBitmap(mBitmap);
            });
        }
        // Shown through the activity's framework FragmentManager with an empty tag.
        signDialog.show(getActivity().getFragmentManager(), "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound fields, which the submit callbacks rely on through their
        // tvSubmit null check.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // The drawn bitmap goes with the view. A recreated view needs a new drawing, or a saved
        // URL, before it can submit.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
