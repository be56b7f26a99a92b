/*
 * Scores one student's trauma-rescue practical exam on a tablet sheet and posts the result. Four
 * header toggles and the rows of a list read from trauma_rescue.json hold the per-item marks.
 * Every edit runs checkScore, which sums them, requires key rows 2 and 5 to be ticked and writes
 * the score and verdict back into the views. Submitting needs a student from setData and a teacher
 * signature: either the URL kept in SPU, or a bitmap drawn in SignDialog, which is uploaded first
 * so its URL can be sent with the marks. A disabled submit button also locks all editing, both
 * while a request runs and after a successful save.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.welrara.teacheronething.activity.LoginAct;
import com.welrara.teacheronething.activity.TraumaCareExamAct;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseFragment;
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

public class TraumaRescueLeftFra extends BaseFragment {


    /**
     * Header toggles for the four items sent as look, protect, comfort and showIdentity; each
     * holds "1", "0" or nothing, and that text itself is the mark that checkScore and updateScore
     * parse.
     */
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
    @BindView(R.id.tv_key_check)
    TextView tvKeyCheck;
    @BindView(R.id.iv_pass)
    ImageView ivPass;
    @BindView(R.id.iv_not_pass)
    ImageView ivNotPass;
    /**
     * Doubles as the lock for the whole sheet: every mark handler and the signature click return
     * early while it is disabled.
     */
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    private Unbinder unbinder;
    /**
     * Parsed once in initData and handed to the adapter; index 0 is never scored or sent, and
     * updateScore reads indices 1 to 7, so the JSON must hold at least eight rows.
     */
    private List<TraumaRescueBean> dataList;
    private CommonRecycleviewAdapter<TraumaRescueBean> adapter;

    private SignDialog signDialog;
    private Bitmap mBitmap;//签名的图片
    /**
     * Read from SPU when the view is built; when non-empty, submit sends this URL and does not
     * upload mBitmap.
     */
    private String signUrl;
    /**
     * Both stay null until setData is called; a null userId blocks submit.
     */
    private String courseId;
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trauma_rescue_left, null);
        // Binding must happen before initData, which uses rvForm, ivSignature and the score views.
        unbinder = ButterKnife.bind(this, view);

        initData();
        return view;
    }

    /**
     * Stores the selected student and resets the sheet to full marks. If onCreateView has not
     * bound the views yet, only the ids are kept. Rows 2 and 5 become "1" (tick), and the other
     * rows take their examScore as the result. Signing and submitting are unlocked again.
     */
    public void setData(String courseId, String userId) {
        this.courseId = courseId;
        this.userId = userId;
        if (tvRes1 != null) {
            tvRes1.setText("1");
            tvRes2.setText("1");
            tvRes3.setText("1");
            tvRes4.setText("1");

            // Index 0 is skipped here, as in checkScore, so it is never reset.
            for (int i = 1; i < dataList.size(); i++) {
                if (i == 2 || i == 5) {
                    dataList.get(i).setExamResult("1");
                } else {
                    dataList.get(i).setExamResult(dataList.get(i).getExamScore());
                }
            }
            // A full redraw because every row may have changed; checkScore then recomputes score
            // and verdict from the reset marks.
            adapter.notifyDataSetChanged();

            checkScore();
            ivSignature.setEnabled(true);
            tvSubmit.setEnabled(true);
        }
    }

    /**
     * Loads the rows, shows any stored signature and builds the adapter that renders and edits
     * each row's result.
     */
    public void initData() {
        // The anonymous TypeToken subclass keeps the List<TraumaRescueBean> element type, which
        // Gson needs to build beans rather than generic maps.
        Type type = new TypeToken<List<TraumaRescueBean>>() {
        }.getType();
        dataList = new Gson().fromJson(ReadJsonUtils.getJson("trauma_rescue.json", mContext), type);

        signUrl = SPU.getSignName(mContext);
        // Only a non-empty stored URL is loaded into the signature view; otherwise nothing is
        // loaded until a signature is drawn.
        if (null != signUrl && signUrl.length() > 0) {
            Glide.with(this).load(SPU.getSignName(mContext)).into(ivSignature);
        }

        // Change animations are switched off so the notifyItemChanged after each tap redraws the
        // row without a cross-fade; requireNonNull throws if the RecyclerView has no item
        // animator.
        Objects.requireNonNull(rvForm.getItemAnimator()).setChangeDuration(0);
        rvForm.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapter = new CommonRecycleviewAdapter<TraumaRescueBean>(dataList, mContext, R.layout.item_trauma_rescue_exam) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv1, dataList.get(position).getExamProject());
                holder.setText(R.id.tv2, dataList.get(position).getExamScore());
                holder.setText(R.id.tv3, dataList.get(position).getExamCycle());

                TextView textView = holder.getTextView(R.id.tv_res);
                RelativeLayout layoutImage = (RelativeLayout) holder.getView(R.id.layout_res);

                // Key rows show a picture instead of a number: an empty result draws the blank
                // bg_white_6dp, "1" the tick img_dui, and any other value the cross img_cuo.
                if (position == 2 || position == 5) {
                    textView.setVisibility(View.GONE);
                    layoutImage.setVisibility(View.VISIBLE);

                    holder.setImageResource(R.id.iv_res, dataList.get(position).getExamResult().length() == 0 ?
                            R.drawable.bg_white_6dp : dataList.get(position).getExamResult().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    layoutImage.setVisibility(View.GONE);

                    textView.setText(dataList.get(position).getExamResult());
                }

                // Set on every row, even rows 2 and 5 where the text is hidden. "1" becomes "2" on
                // row 4 and "0" elsewhere, "2" becomes "0", and any other value except "结果"
                // becomes "1", so row 4 cycles 1 → 2 → 0 → 1 and the others 1 → 0 → 1.
                textView.setOnClickListener(view -> {
                    if (!tvSubmit.isEnabled())
                        return;
                    if (dataList.get(position).getExamResult().equals("1")) {
                        dataList.get(position).setExamResult(position == 4 ? "2" : "0");
                    } else if (dataList.get(position).getExamResult().equals("2")) {
                        dataList.get(position).setExamResult("0");
                    } else if (!dataList.get(position).getExamResult().equals("结果")) {
                        dataList.get(position).setExamResult("1");
                    }
                    // Only this row is rebound, then the totals are recomputed from the updated
                    // list.
                    notifyItemChanged(position);
                    checkScore();
                });

                // Key rows toggle between tick and cross; an empty result becomes a tick.
                layoutImage.setOnClickListener(view -> {
                    if (!tvSubmit.isEnabled())
                        return;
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

        // For the life of this view the date line stays hidden and the score block shown.
        tvDate.setVisibility(View.GONE);
        layoutScore.setVisibility(View.VISIBLE);
    }

    /**
     * All six clickable views route here; the four marks and the signature ignore taps while
     * submit is disabled, and submit runs its own checks before locking.
     */
    @OnClick({R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4, R.id.iv_signature, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_res1:
                if (!tvSubmit.isEnabled())
                    return;
                // Empty or "0" becomes "1", anything else "0"; the same toggle is repeated for the
                // other three header items.
                if (tvRes1.getText().length() == 0 || tvRes1.getText().toString().equals("0")) {
                    tvRes1.setText("1");
                } else {
                    tvRes1.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res2:
                if (!tvSubmit.isEnabled())
                    return;

                if (tvRes2.getText().length() == 0 || tvRes2.getText().toString().equals("0")) {
                    tvRes2.setText("1");
                } else {
                    tvRes2.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res3:
                if (!tvSubmit.isEnabled())
                    return;

                if (tvRes3.getText().length() == 0 || tvRes3.getText().toString().equals("0")) {
                    tvRes3.setText("1");
                } else {
                    tvRes3.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res4:
                if (!tvSubmit.isEnabled())
                    return;

                if (tvRes4.getText().length() == 0 || tvRes4.getText().toString().equals("0")) {
                    tvRes4.setText("1");
                } else {
                    tvRes4.setText("0");
                }
                checkScore();
                break;
            case R.id.iv_signature:
                if (!tvSubmit.isEnabled())
                    return;
                showSignDialog();
                break;
            case R.id.tv_submit:
                // userId is only set by setData, so submit is refused until a student has been
                // chosen.
                if (null == userId) {
                    ToastUtils.showShortToast("请先选择学员");
                    return;
                }

                // A signature counts if either a stored URL or a freshly drawn bitmap exists.
                if ((null == signUrl || signUrl.length() == 0) && null == mBitmap) {
                    ToastUtils.showShortToast("请先添加老师签名");
                    return;
                }

                //设置点击后就不允许再点击，直到请求到最新的信息
                tvSubmit.setEnabled(false);
                //如果签名的路径已存在就不再上传
                if (null != signUrl && signUrl.length() > 0) {
                    updateScore(signUrl);
                } else {
                    // The drawn bitmap goes through Utils.compressImage to get a file, and
                    // updateImage continues to updateScore with the URL the upload returns.
                    updateImage(Utils.compressImage(mContext, mBitmap));
                }
                break;
        }
    }

    private void updateScore(String signName) {
        // An empty score means checkScore has not run in this view, so it runs now to fill the
        // score, verdict and key-item text read below.
        if (tvScore.getText().length() == 0) {
            checkScore();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isExam", 1);
            jsonObject.put("courseId", courseId);
            jsonObject.put("userId", userId);
            // Empty marks are sent as 0; text that is not an integer makes parseInt throw
            // NumberFormatException, which is not a JSONException and so escapes the catch.
            jsonObject.put("look", tvRes1.getText().length() == 0 ? 0 : Integer.parseInt(tvRes1.getText().toString()));
            jsonObject.put("protect", tvRes2.getText().length() == 0 ? 0 : Integer.parseInt(tvRes2.getText().toString()));
            jsonObject.put("comfort", tvRes3.getText().length() == 0 ? 0 : Integer.parseInt(tvRes3.getText().toString()));
            jsonObject.put("showIdentity", tvRes4.getText().length() == 0 ? 0 : Integer.parseInt(tvRes4.getText().toString()));
            // List rows 1 to 7 map to cut, stanch, clean, bindMethod, bindState, prop and examine,
            // so key rows 2 and 5 are sent as stanch and bindState.
            jsonObject.put("cut", dataList.get(1).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(1).getExamResult()));
            jsonObject.put("stanch", dataList.get(2).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(2).getExamResult()));
            jsonObject.put("clean", dataList.get(3).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(3).getExamResult()));
            jsonObject.put("bindMethod", dataList.get(4).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(4).getExamResult()));
            jsonObject.put("bindState", dataList.get(5).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(5).getExamResult()));
            jsonObject.put("prop", dataList.get(6).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(6).getExamResult()));
            jsonObject.put("examine", dataList.get(7).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList.get(7).getExamResult()));
            jsonObject.put("signName", signName);
            // The key items alone, as tvKeyCheck shows them; the score and the verdict go in point
            // and state.
            jsonObject.put("keyProject", tvKeyCheck.getText().toString().equals("重点考核全部合格") ? 1 : 0);
            jsonObject.put("point", tvScore.getText().toString());
            jsonObject.put("state", tvResult.getText().toString().equals("合格") ? 1 : 0);
            jsonObject.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TTT", jsonObject.toString());

        OkGo.<String>post(Config.domain + "/jhpx/padCourseResultNew/csjh")
                .upJson(jsonObject.toString())
                .headers("Authorization", SPU.getToken(mContext))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // tvSubmit is null once onDestroyView has unbound the views, so a response
                        // that arrives later is ignored.
                        if (tvSubmit == null)
                            return;
                        // A body that does not contain "code" is not parsed; submit is re-enabled
                        // for another try.
                        if (response == null || response.body() == null || !response.body().contains("code")) {
                            tvSubmit.setEnabled(true);
                            return;
                        }

                        Log.e("TTT", response.body());
                        CommonBean commonBean = new Gson().fromJson(response.body(), CommonBean.class);
                        // Code 0 means the result was saved: the host activity, which must be a
                        // TraumaCareExamAct or the cast throws, updates its examined count, and
                        // signing and submitting stay locked until setData selects a new student.
                        if (commonBean.getCode() == 0) {
                            ToastUtils.showShortToast(commonBean.getMessage());
                            ((TraumaCareExamAct) mContext).setLeftExamedNum();

                            ivSignature.setEnabled(false);
                            tvSubmit.setEnabled(false);

                            // Blank verdict and score are filled in as a fail and 0 for display.
                            if (tvResult.getText().length() == 0)
                                tvResult.setText("不合格");
                            if (tvScore.getText().length() == 0)
                                tvScore.setText("0");
                        } else if (commonBean.getCode() == 401) {
                            SPU.putLogout(mContext, true);
                            goToActivityQuick(LoginAct.class);
                        } else {
                            tvSubmit.setEnabled(true);
                            ToastUtils.showShortToast(commonBean.getMessage());
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        // No answer or a non-2xx one: submit is re-enabled for a retry.
                        if (tvSubmit == null)
                            return;
                        tvSubmit.setEnabled(true);
                    }
                });
    }

    private void updateImage(File file) {
        // Multipart upload of the signature file, with the stored URL sent as oldUrl; the URL in
        // the response's data becomes the new signature.
        OkGo.<String>post(Config.domain + "/oss/file/upload")
                .isMultipart(true)
                .params("file", file)
                .params("oldUrl", SPU.getSignName(mContext))
                .headers("Authorization", SPU.getToken(mContext))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A response after the view is destroyed is dropped, as in updateScore.
                        if (tvSubmit == null)
                            return;
                        if (response == null || response.body() == null
                                || !response.body().contains("code")) {
                            tvSubmit.setEnabled(true);
                            return;
                        }

                        Log.e("TTT", response.body());
                        UrlBean bean = new Gson().fromJson(response.body(), UrlBean.class);

                        // The URL is saved in SPU before the score request, so the next view built
                        // by initData loads it instead of asking for a new upload.
                        if (bean.getCode() == 0 && bean.getData() != null) {
                            SPU.setSignName(mContext, bean.getData().getUrl());
                            updateScore(bean.getData().getUrl());
                        } else {
                            tvSubmit.setEnabled(true);
                            ToastUtils.showShortToast(bean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (tvSubmit == null)
                            return;
                        tvSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Adds the four header marks and every non-empty list result from index 1 on except key rows 2
     * and 5, which must both be "1" instead. Example: headers 1,1,1,1 with rows 1, 3, 6, 7 at 1
     * and row 4 at 2 give 4 + 4 + 2 = 10, a pass; a total of 6, or a cross on row 2 or 5, gives
     * 不合格.
     */
    private void checkScore() {
        boolean pass = true;

        int score = 0;
        score += tvRes1.getText().length() > 0 ? Integer.parseInt(tvRes1.getText().toString()) : 0;
        score += tvRes2.getText().length() > 0 ? Integer.parseInt(tvRes2.getText().toString()) : 0;
        score += tvRes3.getText().length() > 0 ? Integer.parseInt(tvRes3.getText().toString()) : 0;
        score += tvRes4.getText().length() > 0 ? Integer.parseInt(tvRes4.getText().toString()) : 0;

        for (int i = 1; i < dataList.size(); i++) {
            if (dataList.get(i).getExamResult().length() > 0 && i != 2 && i != 5) {
                score += Integer.parseInt(dataList.get(i).getExamResult());
            }
            if (i == 2 || i == 5) {
                if (!dataList.get(i).getExamResult().equals("1")) {
                    pass = false;
                }
            }
        }
        tvScore.setText(String.valueOf(score));
        tvResult.setText(pass && score >= 7 ? "合格" : "不合格");
        ivPass.setSelected(pass && score >= 7);
        // The not-pass image is always selected opposite to the pass image.
        ivNotPass.setSelected(!ivPass.isSelected());
        tvKeyCheck.setText(pass ? "重点考核全部合格" : "重点考核不合格");
    }


    /**
     * The dialog is created once and reused; each signature it returns replaces mBitmap and is
     * shown at once.
     */
    private void showSignDialog() {
        if (null == signDialog) {
            signDialog = new SignDialog();
            signDialog.setMyDialogOnClick(bitmap -> {
                mBitmap = bitmap;
                ivSignature.setImageBitmap(mBitmap);
            });
        }
        // Shown through the activity's framework FragmentManager, not this fragment's child
        // manager.
        signDialog.show(getActivity().getFragmentManager(), "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view, which is what the tvSubmit null checks in the network
        // callbacks detect.
        if (null != unbinder)
            unbinder.unbind();
        // The bitmap is recycled and dropped here, so a recreated view asks for a new signature.
        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
