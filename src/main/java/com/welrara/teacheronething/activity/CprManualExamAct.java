/*
 * Runs a hand-scored CPR exam sheet. A teacher toggles marks in six top fields, in a centre table
 * of five-cycle rows and in a bottom list, then submits them with a signature. Row templates come
 * from the cpr_manual.json asset and are pre-filled with default marks. Every tap changes the
 * shared lists or a field's text and then calls checkScore, which recomputes the total, the
 * key-row check and the pass state. Submit uploads a newly drawn signature first when one exists,
 * then posts all marks as JSON. The enabled state of tvSubmit locks every edit handler while a
 * submission is pending and after it succeeds.
 */
package com.welrara.teacheronething.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welrara.teacheronething.bean.CprManualBean;
import com.welrara.teacheronething.bean.UrlBean;
import com.welrara.teacheronething.dialog.SignDialog;
import com.welrara.teacheronething.utils.ReadJsonUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe :心肺复苏手控考试
 */

public class CprManualExamAct extends BaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;                     //头像
    @BindView(R.id.tv_name)
    TextView tvName;                        //姓名
    @BindView(R.id.tv_number)
    TextView tvNumber;                      //身份证号
    @BindView(R.id.tv_date)
    TextView tvDate;                        //考核日期
    /**
     * The text itself is the mark: empty or "0" counts as 0, and "1" counts as 1. checkScore and
     * updateScore parse it as an integer.
     */
    @BindView(R.id.tv_res1)
    TextView tvRes1;                        //分值0,1,pass=1
    @BindView(R.id.tv_res2)
    TextView tvRes2;                        //分值0,1,pass=1
    @BindView(R.id.tv_res3)
    TextView tvRes3;                        //分值0,1,pass=1
    @BindView(R.id.tv_res4)
    TextView tvRes4;                        //分值0,1,pass=1
    @BindView(R.id.tv_res5)
    TextView tvRes5;                        //分值0,1,pass=1
    @BindView(R.id.tv_res6)
    TextView tvRes6;                        //分值0,1,pass=1
    @BindView(R.id.rv_form_center)
    RecyclerView rvFormCenter;              //表格中部动态数据
    @BindView(R.id.rv_form_bottom)
    RecyclerView rvFormBottom;              //表格底部动态数据
    @BindView(R.id.tv_key_check)
    TextView tvKeyCheck;                    //重点考核是否通过
    @BindView(R.id.iv_pass)
    ImageView ivPass;                       //考核通过
    @BindView(R.id.iv_not_pass)
    ImageView ivNotPass;                    //考核不通过
    /**
     * updateScore sends this text as the "point" field.
     */
    @BindView(R.id.tv_score)
    TextView tvScore;                       //得分
    /**
     * updateScore sends state 1 only when this text equals "合格", which checkScore sets.
     */
    @BindView(R.id.tv_result)
    TextView tvResult;                      //是否合格
    @BindView(R.id.iv_signature)
    ImageView ivSignature;                  //老师签名
    /**
     * Besides submitting, its enabled flag gates every mark toggle and the signature dialog, so
     * disabling it freezes the whole sheet.
     */
    @BindView(R.id.tv_submit)
    TextView tvSubmit;                      //提交成绩
    /**
     * Hidden by the layout by default; onCreate makes it visible.
     */
    @BindView(R.id.layout_score)
    LinearLayout layoutScore;

    /**
     * signUrl is the signature URL saved by an earlier session and read from SPU; empty or null
     * means no saved signature. courseId and userId come from the intent extras and go into the
     * payload.
     */
    private String signUrl, courseId, userId;
    private Unbinder unbinder;
    /**
     * Created on first use in showSignDialog and reused afterwards, so its callback is set only
     * once.
     */
    private SignDialog signDialog;
    /**
     * The signature drawn in this session. When it is non-null, submitting uploads it before the
     * scores. onDestroy recycles it.
     */
    private Bitmap mBitmap;

    /**
     * Centre rows in a fixed order. Rows 0-3 pass when at least three of five cycles are marked.
     * Row 4 uses only cycle 1 and is worth 0 or 2. Later rows score the count of marked cycles.
     * updateScore reads indices 0 to 6.
     */
    private List<CprManualBean.Bean1> dataList1;
    /**
     * Bottom rows; updateScore maps indices 0 to 7 onto named payload fields.
     */
    private List<CprManualBean.Bean2> dataList2;
    private CommonRecycleviewAdapter<CprManualBean.Bean1> adapter1;
    private CommonRecycleviewAdapter<CprManualBean.Bean2> adapter2;

    /**
     * Binds views and reads the extras, then loads and pre-fills the row lists, computes the first
     * score, and only then attaches the adapters that read those lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout must be set before ButterKnife.bind, or the @BindView fields cannot
        // be found.
        setContentLayout(R.layout.activity_cpr_manual_exam);
        setTitle("心肺复苏考试", "", 0);
        unbinder = ButterKnife.bind(this);
        layoutScore.setVisibility(View.VISIBLE);

        // getExtras returns null when the intent has no extras. The launching screen must supply
        // courseId, userId, avatar, userName and idNumber.
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getString("courseId");
        userId = bundle.getString("userId");

        // Shows the avatar cropped to a circle, falling back to the default avatar image when
        // loading fails.
        Glide.with(this)
                .load(bundle.getString("avatar"))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(R.mipmap.img_default_avatar)
                .into(ivAvatar);
        tvName.setText(bundle.getString("userName"));
        tvNumber.setText(bundle.getString("idNumber"));

        // The exam date shown is today's device date. Calendar.MONTH is zero-based, hence the +1:
        // in March it yields 2, which displays as 3.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        tvDate.setText(String.format("考核日期：%s年%s月%s日", year, month, day));

        // A signature stored earlier is shown straight away and lets the teacher submit without
        // drawing a new one.
        signUrl = SPU.getSignName(this);
        if (signUrl != null && signUrl.length() > 0) {
            Glide.with(this)
                    .load(SPU.getSignName(this))
                    .into(ivSignature);
        }

        // TypeToken supplies the full generic type so Gson can build CprManualBean with its two
        // typed lists from the asset text.
        Type type = new TypeToken<CprManualBean>() {
        }.getType();
        CprManualBean manualBean = new Gson().fromJson(ReadJsonUtils.getJson(
                "cpr_manual.json", this
        ), type);
        dataList1 = manualBean.getList1();
        dataList2 = manualBean.getList2();

        // Pre-fills the default marks so a fresh sheet starts fully marked. Every row gets cycle 1
        // = "1". Row 4 stops there with result "2". Rows 0-3 get all five cycles and result "1"
        // (pass). Later rows get all five cycles and result "5", which matches the five marks.
        for (int i = 0; i < dataList1.size(); i++) {
            dataList1.get(i).setExamCycle1("1");
            if (i == 4) {
                dataList1.get(i).setExamResult("2");
            } else {
                dataList1.get(i).setExamCycle2("1");
                dataList1.get(i).setExamCycle3("1");
                dataList1.get(i).setExamCycle4("1");
                dataList1.get(i).setExamCycle5("1");
                dataList1.get(i).setExamResult(i < 4 ? "1" : "5");
            }
        }

        // Computes the score before the adapters exist, so the total and pass labels reflect the
        // defaults when the screen first shows.
        checkScore();

        // Setting the change duration to zero removes the cross-fade that notifyItemChanged would
        // play after every tap. requireNonNull throws if a list has no item animator.
        Objects.requireNonNull(rvFormCenter.getItemAnimator()).setChangeDuration(0);
        Objects.requireNonNull(rvFormBottom.getItemAnimator()).setChangeDuration(0);
        rvFormCenter.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false
        ));
        rvFormBottom.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false
        ));
        // Binds one centre row. Each of the five cycle cells toggles its mark, recomputes that
        // row's result, rebinds the row and refreshes the totals.
        adapter1 = new CommonRecycleviewAdapter<CprManualBean.Bean1>(dataList1, this, R.layout.item_cpr_manual_center) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv_project, dataList1.get(position).getExamProject());

                TextView tvScore = holder.getTextView(R.id.tv_score);
                tvScore.setText(dataList1.get(position).getExamScore());
                // Grey score cells mark rows 0-3, which gate the key check instead of adding
                // points.
                tvScore.setBackgroundResource(position < 4 ? R.color.col_CECECE : R.color.white);

                ImageView imageCycle1 = holder.getImageView(R.id.iv_cycle1);
                ImageView imageCycle2 = holder.getImageView(R.id.iv_cycle2);
                ImageView imageCycle3 = holder.getImageView(R.id.iv_cycle3);
                ImageView imageCycle4 = holder.getImageView(R.id.iv_cycle4);
                ImageView imageCycle5 = holder.getImageView(R.id.iv_cycle5);

                LinearLayout layoutCycle1 = (LinearLayout) holder.getView(R.id.layout_cycle1);
                LinearLayout layoutCycle2 = (LinearLayout) holder.getView(R.id.layout_cycle2);
                LinearLayout layoutCycle3 = (LinearLayout) holder.getView(R.id.layout_cycle3);
                LinearLayout layoutCycle4 = (LinearLayout) holder.getView(R.id.layout_cycle4);
                LinearLayout layoutCycle5 = (LinearLayout) holder.getView(R.id.layout_cycle5);
                // Row 4 uses only cycle 1, so cycles 2-5 are greyed here and their click handlers
                // ignore taps on that row.
                layoutCycle2.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle3.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle4.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle5.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                // Cell image: a blank white background for an empty value, img_dui for "1", and
                // img_cuo for any other value such as "0".
                imageCycle1.setBackgroundResource(dataList1.get(position).getExamCycle1().length() == 0 ? R.drawable.bg_white_6dp : dataList1.get(position).getExamCycle1().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                imageCycle2.setBackgroundResource(dataList1.get(position).getExamCycle2().length() == 0 ? R.drawable.bg_white_6dp : dataList1.get(position).getExamCycle2().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                imageCycle3.setBackgroundResource(dataList1.get(position).getExamCycle3().length() == 0 ? R.drawable.bg_white_6dp :dataList1.get(position).getExamCycle3().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                imageCycle4.setBackgroundResource(dataList1.get(position).getExamCycle4().length() == 0 ? R.drawable.bg_white_6dp :dataList1.get(position).getExamCycle4().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                imageCycle5.setBackgroundResource(dataList1.get(position).getExamCycle5().length() == 0 ? R.drawable.bg_white_6dp :dataList1.get(position).getExamCycle5().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);

                TextView tvResult = holder.getTextView(R.id.tv_result);
                ImageView imageResult = holder.getImageView(R.id.iv_result);
                // Rows 4 and later show the numeric result as text. Rows 0-3 hide that text and
                // show the result image inside layout_result instead.
                tvResult.setText(dataList1.get(position).getExamResult());
                // Empty result shows grey, "1" shows img_dui, anything else shows img_cuo. Only
                // rows 0-3 display this, since layout_result is hidden from row 4 on.
                imageResult.setBackgroundResource(dataList1.get(position).getExamResult().length() == 0 ? R.color.col_CECECE : dataList1.get(position).getExamResult().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
                tvResult.setVisibility(position >= 4 ? View.VISIBLE : View.GONE);
                holder.setViewVisible(position < 4, R.id.layout_result);

                // Cycle 1 is the only cell active on every row, including row 4.
                layoutCycle1.setOnClickListener(v -> {
                    // A disabled submit button means a submission is pending or done, so the tap
                    // is ignored.
                    if (!tvSubmit.isEnabled()) return;
                    // Toggles the mark: "1" becomes "0", and anything else, including empty,
                    // becomes "1".
                    if (dataList1.get(position).getExamCycle1().equals("1")) {
                        dataList1.get(position).setExamCycle1("0");
                    } else {
                        dataList1.get(position).setExamCycle1("1");
                    }
                    // On row 4 the single mark decides the whole result: marked gives "2",
                    // unmarked gives "0".
                    if (position == 4) {
                        dataList1.get(position).setExamResult(
                                dataList1.get(position).getExamCycle1().equals("1") ? "2" : "0"
                        );
                    } else {
                        // Rows 0-3 pass with three or more marks. For example, cycles 1,0,1,0,1
                        // sum to 3 and give "1", while 1,0,0,0,1 sum to 2 and give "0".
                        if (position < 4) {
                            int result = calThreePoints(position);
                            dataList1.get(position).setExamResult(result < 3 ? "0" : "1");
                        } else {
                            // Rows after 4 store the mark count as the result. Four marked cycles
                            // give "4", which checkScore adds to the total.
                            dataList1.get(position).setExamResult(String.valueOf(calThreePoints(position)));
                        }
                    }
                    // Rebinds only this row so its images and result reflect the new values.
                    // checkScore then refreshes the sheet-wide labels.
                    notifyItemChanged(position);
                    checkScore();
                });
                // Cycles 2-5 follow the same steps as cycle 1, except that taps on row 4 return
                // early.
                layoutCycle2.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position == 4) return;
                    if (dataList1.get(position).getExamCycle2().equals("1")) {
                        dataList1.get(position).setExamCycle2("0");
                    } else {
                        dataList1.get(position).setExamCycle2("1");
                    }
                    if (position < 4) {
                        int result = calThreePoints(position);
                        dataList1.get(position).setExamResult(result < 3 ? "0" : "1");
                    } else {
                        dataList1.get(position).setExamResult(String.valueOf(calThreePoints(position)));
                    }
                    notifyItemChanged(position);
                    checkScore();
                });
                layoutCycle3.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position == 4) return;
                    if (dataList1.get(position).getExamCycle3().equals("1")) {
                        dataList1.get(position).setExamCycle3("0");
                    } else {
                        dataList1.get(position).setExamCycle3("1");
                    }
                    if (position < 4) {
                        int result = calThreePoints(position);
                        dataList1.get(position).setExamResult(result < 3 ? "0" : "1");
                    } else {
                        dataList1.get(position).setExamResult(String.valueOf(calThreePoints(position)));
                    }
                    notifyItemChanged(position);
                    checkScore();
                });
                layoutCycle4.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position == 4) return;
                    if (dataList1.get(position).getExamCycle4().equals("1")) {
                        dataList1.get(position).setExamCycle4("0");
                    } else {
                        dataList1.get(position).setExamCycle4("1");
                    }
                    if (position < 4) {
                        int result = calThreePoints(position);
                        dataList1.get(position).setExamResult(result < 3 ? "0" : "1");
                    } else {
                        dataList1.get(position).setExamResult(String.valueOf(calThreePoints(position)));
                    }
                    notifyItemChanged(position);
                    checkScore();
                });
                layoutCycle5.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position == 4) return;
                    if (dataList1.get(position).getExamCycle5().equals("1")) {
                        dataList1.get(position).setExamCycle5("0");
                    } else {
                        dataList1.get(position).setExamCycle5("1");
                    }
                    if (position < 4) {
                        int result = calThreePoints(position);
                        dataList1.get(position).setExamResult(result < 3 ? "0" : "1");
                    } else {
                        dataList1.get(position).setExamResult(String.valueOf(calThreePoints(position)));
                    }
                    notifyItemChanged(position);
                    checkScore();
                });
            }
        };
        rvFormCenter.setAdapter(adapter1);

        // Binds one bottom row. Tapping its result text cycles the mark, rebinds the row and
        // refreshes the totals.
        adapter2 = new CommonRecycleviewAdapter<CprManualBean.Bean2>(dataList2, this, R.layout.item_cpr_manual_bottom) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv_project, dataList2.get(position).getExamProject());
                holder.setText(R.id.tv_standard, dataList2.get(position).getExamStandard());
                holder.setText(R.id.tv_score, dataList2.get(position).getExamScore());

                TextView tvResult = holder.getTextView(R.id.tv_result);
                tvResult.setText(dataList2.get(position).getExamResult());

                tvResult.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    // Tap cycle for an item whose score is "2": 1 → 2 → 0 → 1. For any other
                    // score: 1 → 0 → 1. An empty result becomes "1" on the first tap.
                    if (dataList2.get(position).getExamResult().equals("1")) {
                        dataList2.get(position).setExamResult(
                                dataList2.get(position).getExamScore().equals("2") ? "2" : "0"
                        );
                    } else {
                        if (dataList2.get(position).getExamResult().equals("2")) {
                            dataList2.get(position).setExamResult("0");
                        } else {
                            dataList2.get(position).setExamResult("1");
                        }
                    }
                    // Rebinds the tapped row so the new text shows, then recomputes the totals.
                    notifyItemChanged(position);
                    checkScore();
                });
            }
        };
        rvFormBottom.setAdapter(adapter2);
    }

    /**
     * 计算五个cycle的得分之和
     */
    private int calThreePoints(int position) {
        // Adds the five cycle marks of one centre row, counting empty ones as 0; the result ranges
        // from 0 to 5 when marks are "0" or "1". For example, "1","1","0","","1" gives 3. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(dataList1.get(position).getExamCycle1().length() == 0 ? "0" : dataList1.get(position).getExamCycle1()) +
                Integer.parseInt(dataList1.get(position).getExamCycle2().length() == 0 ? "0" : dataList1.get(position).getExamCycle2()) +
                Integer.parseInt(dataList1.get(position).getExamCycle3().length() == 0 ? "0" : dataList1.get(position).getExamCycle3()) +
                Integer.parseInt(dataList1.get(position).getExamCycle4().length() == 0 ? "0" : dataList1.get(position).getExamCycle4()) +
                Integer.parseInt(dataList1.get(position).getExamCycle5().length() == 0 ? "0" : dataList1.get(position).getExamCycle5());
    }

    /**
     * ButterKnife routes clicks on the six top mark fields, the signature image and the submit
     * button here.
     */
    @OnClick({R.id.iv_signature, R.id.tv_submit, R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4, R.id.tv_res5, R.id.tv_res6})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_res1:                  //环境安全
                if (!tvSubmit.isEnabled()) return;
                // Toggles the top mark: empty or "0" becomes "1", and anything else becomes "0".
                // The other five cases repeat this for their own field.
                if (tvRes1.getText().length() == 0 || tvRes1.getText().toString().equals("0")) {
                    tvRes1.setText("1");
                } else {
                    tvRes1.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res2:                  //安全防护
                if (!tvSubmit.isEnabled()) return;
                if (tvRes2.getText().length() == 0 || tvRes2.getText().toString().equals("0")) {
                    tvRes2.setText("1");
                } else {
                    tvRes2.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res3:                  //判断意识
                if (!tvSubmit.isEnabled()) return;
                if (tvRes3.getText().length() == 0 || tvRes3.getText().toString().equals("0")) {
                    tvRes3.setText("1");
                } else {
                    tvRes3.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res4:                  //判断呼吸
                if (!tvSubmit.isEnabled()) return;
                if (tvRes4.getText().length() == 0 || tvRes4.getText().toString().equals("0")) {
                    tvRes4.setText("1");
                } else {
                    tvRes4.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res5:                  //出示证件
                if (!tvSubmit.isEnabled()) return;
                if (tvRes5.getText().length() == 0 || tvRes5.getText().toString().equals("0")) {
                    tvRes5.setText("1");
                } else {
                    tvRes5.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res6:                  //请人帮助
                if (!tvSubmit.isEnabled()) return;
                if (tvRes6.getText().length() == 0 || tvRes6.getText().toString().equals("0")) {
                    tvRes6.setText("1");
                } else {
                    tvRes6.setText("0");
                }
                checkScore();
                break;
            // Submitting requires a signature, either one saved earlier or one drawn in this
            // session.
            case R.id.tv_submit:
                if ((signUrl == null || signUrl.length() == 0) && mBitmap == null) {
                    ToastUtils.showShortToast("请先添加老师签名");
                    return;
                }
                // Disabled before any request so a second tap cannot submit twice; this also locks
                // all editing. Failure paths, including onError, re-enable it, and success leaves
                // it disabled.
                tvSubmit.setEnabled(false);

                // Without a drawing made here the saved signature URL is submitted directly.
                // Otherwise the drawn bitmap is compressed to a file and uploaded first, and
                // updateImage then chains into updateScore with the returned URL.
                if (mBitmap == null) {
                    updateScore(signUrl);
                } else {
                    updateImage(Utils.compressImage(this, mBitmap));
                }
                break;
            // The signature can be drawn only while the sheet is still editable.
            case R.id.iv_signature:
                if (!tvSubmit.isEnabled()) return;
                showSignDialog();
                break;
        }
    }

    /**
     * 提交成绩
     */
    private void updateScore(String signUrl) {
        // Recomputes the totals if the score label is still empty, since the payload reads its
        // values from the label texts.
        if (tvScore.getText().length() == 0) {
            checkScore();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Empty top marks are sent as 0; otherwise each field's text is parsed into an
            // integer.
            jsonObject.put("isExam", 1);
            jsonObject.put("courseId", courseId);
            jsonObject.put("userId", userId);
            jsonObject.put("look", tvRes1.getText().length() == 0 ? 0 : Integer.parseInt(tvRes1.getText().toString()));
            jsonObject.put("protect", tvRes2.getText().length() == 0 ? 0 : Integer.parseInt(tvRes2.getText().toString()));
            jsonObject.put("judgeConscious", tvRes3.getText().length() == 0 ? 0 : Integer.parseInt(tvRes3.getText().toString()));
            jsonObject.put("judgeBreathe", tvRes4.getText().length() == 0 ? 0 : Integer.parseInt(tvRes4.getText().toString()));
            jsonObject.put("showIdentity", tvRes5.getText().length() == 0 ? 0 : Integer.parseInt(tvRes5.getText().toString()));
            jsonObject.put("callHelp", tvRes6.getText().length() == 0 ? 0 : Integer.parseInt(tvRes6.getText().toString()));

            // Each five-cycle row is sent as a comma-joined string of its five cycles and then its
            // result, with empty values as 0. A fully marked row 0 sends "1,1,1,1,1,1", and a
            // fully marked row 5 sends "1,1,1,1,1,5".
            jsonObject.put("pressPlaceState", (dataList1.get(0).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle1())) + "," +
                    (dataList1.get(0).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle2())) + "," +
                    (dataList1.get(0).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle3())) + "," +
                    (dataList1.get(0).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle4())) + "," +
                    (dataList1.get(0).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle5())) + "," +
                    (dataList1.get(0).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamResult())));
            jsonObject.put("pressRateState", (dataList1.get(1).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle1())) + "," +
                    (dataList1.get(1).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle2())) + "," +
                    (dataList1.get(1).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle3())) + "," +
                    (dataList1.get(1).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle4())) + "," +
                    (dataList1.get(1).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle5())) + "," +
                    (dataList1.get(1).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamResult())));
            jsonObject.put("pressDeepnessState", (dataList1.get(2).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle1())) + "," +
                    (dataList1.get(2).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle2())) + "," +
                    (dataList1.get(2).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle3())) + "," +
                    (dataList1.get(2).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle4())) + "," +
                    (dataList1.get(2).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle5())) + "," +
                    (dataList1.get(2).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamResult())));
            jsonObject.put("pressRecoverState", (dataList1.get(3).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle1())) + "," +
                    (dataList1.get(3).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle2())) + "," +
                    (dataList1.get(3).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle3())) + "," +
                    (dataList1.get(3).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle4())) + "," +
                    (dataList1.get(3).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle5())) + "," +
                    (dataList1.get(3).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamResult())));
            // Row 4 has a single mark, so only its result (0 or 2) is sent, as an integer.
            jsonObject.put("examine", dataList1.get(4).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(4).getExamResult()));
            jsonObject.put("blowState", (dataList1.get(5).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle1())) + "," +
                    (dataList1.get(5).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle2())) + "," +
                    (dataList1.get(5).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle3())) + "," +
                    (dataList1.get(5).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle4())) + "," +
                    (dataList1.get(5).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle5())) + "," +
                    (dataList1.get(5).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamResult())));
            jsonObject.put("pressBlowState", (dataList1.get(6).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle1())) + "," +
                    (dataList1.get(6).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle2())) + "," +
                    (dataList1.get(6).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle3())) + "," +
                    (dataList1.get(6).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle4())) + "," +
                    (dataList1.get(6).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle5())) + "," +
                    (dataList1.get(6).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamResult())));

            // The bottom list is sent field by field by index. The list must hold at least eight
            // rows, or get throws IndexOutOfBoundsException.
            jsonObject.put("powerOpen", dataList2.get(0).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(0).getExamResult()));
            jsonObject.put("electrode", dataList2.get(1).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(1).getExamResult()));
            jsonObject.put("plug", dataList2.get(2).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(2).getExamResult()));
            jsonObject.put("analyse", dataList2.get(3).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(3).getExamResult()));
            jsonObject.put("defibrillate", dataList2.get(4).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(4).getExamResult()));
            jsonObject.put("press", dataList2.get(5).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(5).getExamResult()));
            jsonObject.put("reassess", dataList2.get(6).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(6).getExamResult()));
            jsonObject.put("nurse", dataList2.get(7).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(7).getExamResult()));

            // Uses the parameter, which is either the saved URL or the URL just returned by the
            // upload.
            jsonObject.put("signName", signUrl);
            // keyProject is the key-row check shown in tvKeyCheck, whatever the total.
            jsonObject.put("keyProject", tvKeyCheck.getText().toString().equals("重点考核全部合格") ? 1 : 0);
            // The total is sent as the score label's text, so it depends on checkScore having run
            // after the last change.
            jsonObject.put("point", tvScore.getText().toString());
            jsonObject.put("state", tvResult.getText().toString().equals("合格") ? 1 : 0);
            jsonObject.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TTT", jsonObject.toString());
        // Posts the payload as a JSON body, with the stored token as the Authorization header.
        OkGo.<String>post(Config.domain + "/jhpx/padCourseResultNew/xffs")
                .upJson(jsonObject.toString())
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The activity may be closing, or destroyed with its views unbound, when
                        // the response arrives; its views are left untouched then.
                        if (isFinishing() || isDestroyed()) return;
                        // A body without "code" is treated as a failure and re-enables submit.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            CommonBean bean = new Gson().fromJson(response.body(), CommonBean.class);
                            // Code 0: the result code 1003 reports the submission to the calling
                            // screen. Keeping the signature and submit controls disabled locks the
                            // sheet against further edits.
                            if (bean.getCode() == 0) {
                                ToastUtils.showShortToast(bean.getMessage());
                                setResult(1003);
                                ivSignature.setEnabled(false);
                                tvSubmit.setEnabled(false);
                            } else if (bean.getCode() == 401) {
                                SPU.putLogout(CprManualExamAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            } else {
                                tvSubmit.setEnabled(true);
                                ToastUtils.showShortToast(bean.getMessage());
                            }
                        } else {
                            tvSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // No answer or a failed one: submit is re-enabled so the teacher can retry.
                        if (isFinishing() || isDestroyed()) return;
                        tvSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * 上传图片
     */
    private void updateImage(File file) {
        // Uploads the drawn signature as a multipart file, passing the previously stored URL as
        // oldUrl. On success the returned URL is saved to SPU, and updateScore is called with it.
        OkGo.<String>post(Config.domain + "/oss/file/upload")
                .isMultipart(true)
                .params("file", file)
                .params("oldUrl", SPU.getSignName(this))
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The activity may be closing, or destroyed with its views unbound, when
                        // the response arrives; its views are left untouched then.
                        if (isFinishing() || isDestroyed()) return;
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            UrlBean bean = new Gson().fromJson(response.body(), UrlBean.class);
                            // The URL is taken only when the code is 0 and data is present. Any
                            // other reply shows the server message and allows a retry.
                            if (bean.getCode() == 0 && bean.getData() != null) {
                                // The new URL is stored before scoring, so a later session shows
                                // this signature.
                                SPU.setSignName(CprManualExamAct.this, bean.getData().getUrl());
                                updateScore(bean.getData().getUrl());
                            } else {
                                tvSubmit.setEnabled(true);
                                ToastUtils.showShortToast(bean.getMessage());
                            }
                        } else {
                            tvSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed upload re-enables submit so it can be retried.
                        if (isFinishing() || isDestroyed()) return;
                        tvSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * 获取分值
     */
    private void checkScore() {
        // The total combines the six top marks, the results of centre rows 4 and later, and every
        // bottom result; empty values are skipped. Rows 0-3 add no points and only gate the key
        // check. Worked example with seven centre rows at their defaults and all six top marks
        // "1": 6 + 2 + 5 + 5 = 18, so the bottom list must add 3 more to reach 21.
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
        if (tvRes5.getText().length() > 0) {
            totalScore += Integer.parseInt(tvRes5.getText().toString());
        }
        if (tvRes6.getText().length() > 0) {
            totalScore += Integer.parseInt(tvRes6.getText().toString());
        }

        // Any one of rows 0-3 with fewer than three marks fails the key check, whatever the total.
        boolean isPass = true;
        for (int i = 0; i < dataList1.size(); i++) {
            if (i < 4) {
                if (calThreePoints(i) < 3 ) {
                    isPass = false;
                }
            } else {
                // From row 4 on, the stored result is already the row's points, so it is added
                // directly.
                if (dataList1.get(i).getExamResult().length() > 0) {
                    totalScore += Integer.parseInt(dataList1.get(i).getExamResult());
                }
            }
        }
        for (int i = 0; i < dataList2.size(); i++) {
            if (dataList2.get(i).getExamResult().length() > 0) {
                totalScore += Integer.parseInt(dataList2.get(i).getExamResult());
            }
        }

        tvScore.setText(String.valueOf(totalScore));
        // A pass needs both all key rows passing and a total of at least 21. A total of 25 with
        // one key row at 2 marks still fails.
        tvResult.setText(isPass && totalScore >= 21 ? "合格" : "不合格");
        ivPass.setSelected(isPass && totalScore >= 21 ? true : false);
        // The two indicators are always in opposite selected states.
        ivNotPass.setSelected(!ivPass.isSelected());
        // The key-check label is set independently of the total. updateScore sends keyProject 1
        // when it shows the passing text.
        tvKeyCheck.setText(isPass ? "重点考核全部合格" : "重点考核不合格");
    }

    /**
     * 显示老师签名
     */
    private void showSignDialog() {
        // The dialog is created once. Its callback stores the drawn bitmap, which submitting will
        // upload, and shows it in place of the saved signature.
        if (signDialog == null) {
            signDialog = new SignDialog();
            signDialog.setMyDialogOnClick(bitmap -> {
                mBitmap = bitmap;
                ivSignature.setImageBitmap(mBitmap);
            });
        }
        // Opens the dialog through the platform fragment manager. Each confirmed drawing replaces
        // mBitmap.
        signDialog.show(getFragmentManager(), "");
    }

    @Override
    protected void onDestroy() {
        // Unbinds the ButterKnife views after the base teardown. The network callbacks check
        // isDestroyed before touching any view.
        super.onDestroy();
        unbinder.unbind();
        // Recycles the drawn signature to free its pixel memory. It is null if nothing was drawn.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }
}
