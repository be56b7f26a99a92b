/*
 * Runs a CPR exam for one student: it shows the student's details from the intent extras, builds
 * two score sheets from the bundled cpr_manual.json, and connects over BLE to the configured
 * manikin so its frames fill the compression and blowing rows. The teacher toggles the six opening
 * steps, the editable cycle cells and the bottom items, and every toggle or device update
 * recomputes the total through checkScore. On connect, notifications are enabled first and a
 * command is written; the first successful write starts a 5 s watchdog that only a device reply
 * cancels, and if it expires connectShortFail is set and the same device is reconnected.
 * Submitting needs a signature: a newly drawn one is uploaded first and its returned URL is posted
 * with the sheet. tvSubmit's enabled state gates every edit, so nothing can change while a
 * submission is running or after one has succeeded.
 */
package com.welrara.teacheronething.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.MyApplication;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.adapter.CommonRecycleviewAdapter;
import com.welrara.teacheronething.adapter.RecycleViewHolder;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.CommonBean;
import com.welrara.teacheronething.bean.ConfiguredBleBean;
import com.welrara.teacheronething.bean.CprManualBean;
import com.welrara.teacheronething.bean.CycleDataDTO;
import com.welrara.teacheronething.bean.UrlBean;
import com.welrara.teacheronething.dialog.OpenBleProgreessDialog;
import com.welrara.teacheronething.dialog.SignDialog;
import com.welrara.teacheronething.utils.ByteUtils;
import com.welrara.teacheronething.utils.DummyInstruct;
import com.welrara.teacheronething.utils.ReadJsonUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Tool;
import com.welrara.teacheronething.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CprAutoExamAct extends BaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_mac)
    TextView tvMac;
    @BindView(R.id.tv_change)
    TextView tvChange;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.layout_score)
    LinearLayout layoutScore;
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
    @BindView(R.id.tv_press)
    TextView tvPress;
    @BindView(R.id.tv_blow)
    TextView tvBlow;
    @BindView(R.id.tv_countdown)
    TextView tvCountdown;
    @BindView(R.id.tv_connect)
    TextView tvConnect;
    @BindView(R.id.rv_form_center)
    RecyclerView rvFormCenter;
    @BindView(R.id.rv_form_bottom)
    RecyclerView rvFormBottom;
    @BindView(R.id.tv_key_check)
    TextView tvKeyCheck;
    @BindView(R.id.iv_pass)
    ImageView ivPass;
    @BindView(R.id.iv_not_pass)
    ImageView ivNotPass;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.iv_signature)
    ImageView ivSignature;

    /**
     * Created on the first device-change click and reused afterwards; it carries the current MAC
     * into BleConfiguredAct.
     */
    private Bundle mBundle;
    /**
     * Read from the intent extras in onCreate and sent unchanged in the score JSON.
     */
    private String courseId;
    private String userId;

    /**
     * Singleton set in initBLE; every connect, notify, write and disconnect in this class goes
     * through it.
     */
    private BleManager mBleManager;
    /**
     * Null until onConnectSuccess stores the connected device, so each disconnect path checks it
     * before touching the manager; the watchdog reconnects with this object rather than by MAC.
     */
    private BleDevice mBleDevice;
    /**
     * Comes from the "bleData" extra and is replaced by "returnBle" when the teacher picks another
     * device; its MAC is what initBLE and onActivityResult connect to.
     */
    private ConfiguredBleBean.BleBean bleBean;
    /**
     * Created during construction on the main thread, so the delayed connect steps and the
     * reconnect also run there and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * True only after notifications are on and the setup delay has passed; onCharacteristicChanged
     * drops every frame while it is false, and setData4 clears it once the final frame arrives, so
     * later frames no longer change the sheet.
     */
    private boolean isConnecting = false;

    /**
     * Signature drawn in SignDialog that has not been uploaded yet; when non-null, submit uploads
     * it before posting the score.
     */
    private Bitmap mBitmap;
    private SignDialog signDialog;
    /**
     * The adapters bind these lists directly, so changing a bean and calling notify is enough to
     * redraw a row.
     */
    private CommonRecycleviewAdapter<CprManualBean.Bean1> adapter1;
    private List<CprManualBean.Bean1> dataList1;
    private CommonRecycleviewAdapter<CprManualBean.Bean2> adapter2;
    private List<CprManualBean.Bean2> dataList2;
    private Unbinder unbinder;
    /**
     * The 210 s exam countdown; it stays null until a press frame starts it, and the null checks
     * keep it from being started twice.
     */
    private CountDownTimer timer;
    /**
     * The 30 s lock on the change-device button, started after each connect and after a cancelled
     * device change.
     */
    private CountDownTimer timerChange;
    /**
     * The 5 s reply watchdog started by the first successful write; a reply frame cancels it,
     * otherwise it switches to short-fail mode and reconnects.
     */
    private CountDownTimer timers;
    /**
     * Holds the first half of a split frame until the next fragment arrives; it is cleared after
     * each join attempt and on every new connection.
     */
    private String lastHex;//传送的分包数据

    /**
     * Counts successful writes, including the shutdown writes, but only reaching 1 starts the
     * watchdog; it resets only when a new device is chosen, so the watchdog runs once per chosen
     * device.
     */
    private int writeSuccessNum;
    /**
     * Set by the watchdog; it changes how frame types 0x11, 0x12/0x15 and 0x14 are read, and makes
     * the connect sequence send the DummyInstruct 0x03 command after an extra 500 ms.
     */
    private boolean connectShortFail = false;//虚断
    /**
     * URL of the stored teacher signature; when it is non-empty, submit can go ahead without a new
     * drawing.
     */
    private String signUrl;

    /**
     * Fills the header from the extras, builds both sheet adapters with their click rules, then
     * starts the BLE connection last, because frames write straight into dataList1 and refresh
     * adapter1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_cpr_auto_exam);
        setTitle("心肺复苏考试", "", 0);
        unbinder = ButterKnife.bind(CprAutoExamAct.this);

        layoutScore.setVisibility(View.VISIBLE);

        // Any failure while reading the extras is only printed, so the fields it would set keep
        // their defaults.
        try {
            Bundle extras = getIntent().getExtras();
            courseId = extras.getString("courseId");
            userId = extras.getString("userId");

            Glide.with(this).load(extras.getString("avatar"))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .error(R.mipmap.img_default_avatar).into(ivAvatar);

            tvName.setText(extras.getString("userName"));
            tvNumber.setText(extras.getString("idNumber"));

            bleBean = (ConfiguredBleBean.BleBean) extras.getSerializable("bleData");
            // The MAC is shown without its colon separators.
            tvMac.setText(String.format("", bleBean.getBleMac().replaceAll(":", "")));

        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so it is shifted by one, e.g. March reads 2 and prints
        // 3.
        tvDate.setText(String.format("考核日期：%s年%s月%s日", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));

        // A signature stored earlier is shown straight away, which lets the teacher submit without
        // drawing again.
        signUrl = SPU.getSignName(this);
        if (signUrl != null && signUrl.length() > 0) {
            Glide.with(this).load(SPU.getSignName(this)).into(ivSignature);
        }

        // Parses the sheet template. From the keys updateScore sends, dataList1 rows are 0 press
        // place, 1 press rate, 2 press depth, 3 press recovery, 4 examine, 5 blow and 6
        // press-blow, and dataList2 holds eight AED and care items in a fixed order.
        String json = ReadJsonUtils.getJson("cpr_manual.json", CprAutoExamAct.this);
        Type listType = new TypeToken<CprManualBean>() {}.getType();
        Gson gson = new Gson();
        CprManualBean cprManualBean = gson.fromJson(json, listType);

        dataList1 = cprManualBean.getList1();
        dataList2 = cprManualBean.getList2();

        // A change duration of zero stops notifyItemChanged from cross-fading the row after each
        // toggle.
        Objects.requireNonNull(rvFormCenter.getItemAnimator()).setChangeDuration(0);
        Objects.requireNonNull(rvFormBottom.getItemAnimator()).setChangeDuration(0);

        rvFormCenter.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvFormBottom.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter1 = new CommonRecycleviewAdapter<CprManualBean.Bean1>(
                dataList1, this, R.layout.item_cpr_manual_center) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv_project, dataList1.get(position).getExamProject());
                TextView tvScore = holder.getTextView(R.id.tv_score);
                tvScore.setText(dataList1.get(position).getExamScore());
                // The score column is greyed for the four compression rows, which feed only the
                // key-item check and not the total.
                tvScore.setBackgroundResource(position < 4 ? R.color.col_CECECE : R.color.white);

                ImageView ivCycle1 = holder.getImageView(R.id.iv_cycle1);
                ImageView ivCycle2 = holder.getImageView(R.id.iv_cycle2);
                ImageView ivCycle3 = holder.getImageView(R.id.iv_cycle3);
                ImageView ivCycle4 = holder.getImageView(R.id.iv_cycle4);
                ImageView ivCycle5 = holder.getImageView(R.id.iv_cycle5);

                LinearLayout layoutCycle1 = (LinearLayout) holder.getView(R.id.layout_cycle1);
                LinearLayout layoutCycle2 = (LinearLayout) holder.getView(R.id.layout_cycle2);
                LinearLayout layoutCycle3 = (LinearLayout) holder.getView(R.id.layout_cycle3);
                LinearLayout layoutCycle4 = (LinearLayout) holder.getView(R.id.layout_cycle4);
                LinearLayout layoutCycle5 = (LinearLayout) holder.getView(R.id.layout_cycle5);

                // Row 4 uses only cycle 1, so its other four cycle cells are greyed.
                layoutCycle2.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle3.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle4.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);
                layoutCycle5.setBackgroundResource(position == 4 ? R.color.col_CECECE : R.color.white);

                // A mark of zero length shows a blank cell, "1" shows a tick and any other value
                // shows a cross; cycles 2 to 5 follow the same rule.
                ivCycle1.setBackgroundResource(dataList1.get(position).getExamCycle1().length() == 0 ? R.drawable.bg_white_6dp :
                        dataList1.get(position).getExamCycle1().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);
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
                // A result that is still unset shows a grey cell instead of a tick or a cross.
                ivResult.setBackgroundResource(
                        dataList1.get(position).getExamResult().length() == 0 ? R.color.col_CECECE :
                                dataList1.get(position).getExamResult().equals("1") ? R.mipmap.img_dui : R.mipmap.img_cuo);

                // Rows 4 and up show their result as text; rows 0 to 3 show the result icon
                // instead.
                tvResult.setVisibility(position >= 4 ? View.VISIBLE : View.GONE);
                holder.setViewVisible(position < 4, R.id.layout_result);

                // Cycle 1 can be edited only on rows 4 and 5; rows 0 to 3 and 6 are filled from
                // device data by setData. The toggle turns "1" into "0" and any other value into
                // "1".
                layoutCycle1.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position < 4 || position > 5) return;
                    if (dataList1.get(position).getExamCycle1().equals("1")) {
                        dataList1.get(position).setExamCycle1("0");
                    } else {
                        dataList1.get(position).setExamCycle1("1");
                    }
                    // Row 4 scores 2 when ticked and 0 otherwise; row 5 scores its number of
                    // ticked cycles, e.g. three ticks give "3".
                    if (position == 4) {//判读结果单独处理
                        dataList1.get(position).setExamResult(dataList1.get(position).getExamCycle1().equals("1") ? "2" : "0");
                    } else {
                        dataList1.get(position).setExamResult(calThreePoints(position) + "");
                    }
                    // Redraws only this row, then recomputes the total and the pass state.
                    notifyItemChanged(position);
                    checkScore();
                });

                // Cycles 2 to 5 are editable only on the blowing row, so its result stays equal to
                // its count of ticks.
                layoutCycle2.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position != 5) return;
                    if (dataList1.get(position).getExamCycle2().equals("1")) {
                        dataList1.get(position).setExamCycle2("0");
                    } else {
                        dataList1.get(position).setExamCycle2("1");
                    }
                    dataList1.get(position).setExamResult(calThreePoints(position) + "");
                    notifyItemChanged(position);
                    checkScore();
                });

                layoutCycle3.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position != 5) return;
                    if (dataList1.get(position).getExamCycle3().equals("1")) {
                        dataList1.get(position).setExamCycle3("0");
                    } else {
                        dataList1.get(position).setExamCycle3("1");
                    }
                    dataList1.get(position).setExamResult(calThreePoints(position) + "");
                    notifyItemChanged(position);
                    checkScore();
                });

                layoutCycle4.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position != 5) return;
                    if (dataList1.get(position).getExamCycle4().equals("1")) {
                        dataList1.get(position).setExamCycle4("0");
                    } else {
                        dataList1.get(position).setExamCycle4("1");
                    }
                    dataList1.get(position).setExamResult(calThreePoints(position) + "");
                    notifyItemChanged(position);
                    checkScore();
                });

                layoutCycle5.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (position != 5) return;
                    if (dataList1.get(position).getExamCycle5().equals("1")) {
                        dataList1.get(position).setExamCycle5("0");
                    } else {
                        dataList1.get(position).setExamCycle5("1");
                    }
                    dataList1.get(position).setExamResult(calThreePoints(position) + "");
                    notifyItemChanged(position);
                    checkScore();
                });
            }
        };
        rvFormCenter.setAdapter(adapter1);

        adapter2 = new CommonRecycleviewAdapter<CprManualBean.Bean2>(
                dataList2, this, R.layout.item_cpr_manual_bottom) {
            @Override
            protected void onBindView(RecycleViewHolder holder, int position) {
                holder.setText(R.id.tv_project, dataList2.get(position).getExamProject());
                holder.setText(R.id.tv_standard, dataList2.get(position).getExamStandard());
                holder.setText(R.id.tv_score, dataList2.get(position).getExamScore());
                TextView tvResult = holder.getTextView(R.id.tv_result);
                tvResult.setText(dataList2.get(position).getExamResult());//0错 1对 2不扣分项

                // The result cycles on each click: "1" becomes "2" when the item's score is "2"
                // and "0" otherwise, "2" becomes "0", and any other value becomes "1"; for a
                // 2-point item that gives 1, 2, 0, 1.
                tvResult.setOnClickListener(v -> {
                    if (!tvSubmit.isEnabled()) return;
                    if (dataList2.get(position).getExamResult().equals("1")) {
                        dataList2.get(position).setExamResult(dataList2.get(position).getExamScore().equals("2") ? "2" : "0");
                    } else {
                        if (dataList2.get(position).getExamResult().equals("2")) {
                            dataList2.get(position).setExamResult("0");
                        } else {
                            dataList2.get(position).setExamResult("1");
                        }
                    }
                    notifyItemChanged(position);
                    checkScore();
                });
            }
        };
        rvFormBottom.setAdapter(adapter2);

        initBLE();
    }

    /**
     * Every action except submit stops as soon as tvSubmit is disabled, which happens during an
     * upload and after a successful submission.
     */
    @OnClick({R.id.iv_signature, R.id.tv_change, R.id.tv_submit, R.id.tv_res1, R.id.tv_res2, R.id.tv_res3, R.id.tv_res4, R.id.tv_res5, R.id.tv_res6})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_signature://签名
                if (!tvSubmit.isEnabled()) return;
                showSignDialog();
                break;
            case R.id.tv_change://更改
                if (!tvSubmit.isEnabled()) return;
                // Opens the device picker in change mode with the current MAC; onActivityResult
                // handles its answer under request code 1002.
                if (mBundle == null) mBundle = new Bundle();
                mBundle.putInt("type", 1);
                mBundle.putBoolean("isChange", true);
                mBundle.putString("changeMac", bleBean.getBleMac());
                mBundle.putBoolean("isBleConfig", false);
                goToActivityForResult(BleConfiguredAct.class, mBundle, 1002);
                break;
            case R.id.tv_res1:
                if (!tvSubmit.isEnabled()) return;
                // Each opening step flips between "1" and "0", starting from "1" when it is blank;
                // checkScore adds it to the total as one point.
                if (tvRes1.getText().length() == 0 || tvRes1.getText().toString().equals("0")) {
                    tvRes1.setText("1");
                } else {
                    tvRes1.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res2:
                if (!tvSubmit.isEnabled()) return;
                if (tvRes2.getText().length() == 0 || tvRes2.getText().toString().equals("0")) {
                    tvRes2.setText("1");
                } else {
                    tvRes2.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res3:
                if (!tvSubmit.isEnabled()) return;
                if (tvRes3.getText().length() == 0 || tvRes3.getText().toString().equals("0")) {
                    tvRes3.setText("1");
                } else {
                    tvRes3.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res4:
                if (!tvSubmit.isEnabled()) return;
                if (tvRes4.getText().length() == 0 || tvRes4.getText().toString().equals("0")) {
                    tvRes4.setText("1");
                } else {
                    tvRes4.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res5:
                if (!tvSubmit.isEnabled()) return;
                if (tvRes5.getText().length() == 0 || tvRes5.getText().toString().equals("0")) {
                    tvRes5.setText("1");
                } else {
                    tvRes5.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_res6:
                if (!tvSubmit.isEnabled()) return;
                if (tvRes6.getText().length() == 0 || tvRes6.getText().toString().equals("0")) {
                    tvRes6.setText("1");
                } else {
                    tvRes6.setText("0");
                }
                checkScore();
                break;
            case R.id.tv_submit://提交
                // A submission needs either a stored signature URL or a new drawing. The button is
                // disabled first so it can't be sent twice, and each failure callback turns it
                // back on.
                if ((signUrl != null && signUrl.length() != 0) || mBitmap != null) {
                    tvSubmit.setEnabled(false);
                    if (mBitmap == null) {
                        updateScore(signUrl);
                        return;
                    }
                    // A new drawing wins over the stored URL: it is compressed and uploaded, and
                    // updateImage then passes the returned URL on to updateScore.
                    updateImage(Utils.compressImage(CprAutoExamAct.this, mBitmap));
                } else {
                    ToastUtils.showShortToast("请先添加老师签名");
                }
                break;
        }
    }

    /**
     * Builds the JSON body from both sheets and the opening steps, and posts it with the login
     * token.
     */
    private void updateScore(String oldUrl) {
        // The score is computed first if it was never shown, so the point and state fields are not
        // sent blank.
        if (tvScore.getText().length() == 0) {
            checkScore();
        }

        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("isExam", 1);//考试
            mJSONObject.put("courseId", courseId);
            mJSONObject.put("userId", userId);
            mJSONObject.put("look", tvRes1.getText().length() == 0 ? 0 : Integer.parseInt(tvRes1.getText().toString()));
            mJSONObject.put("protect", tvRes2.getText().length() == 0 ? 0 : Integer.parseInt(tvRes2.getText().toString()));
            mJSONObject.put("judgeConscious", tvRes3.getText().length() == 0 ? 0 : Integer.parseInt(tvRes3.getText().toString()));
            mJSONObject.put("judgeBreathe", tvRes4.getText().length() == 0 ? 0 : Integer.parseInt(tvRes4.getText().toString()));
            mJSONObject.put("showIdentity", tvRes5.getText().length() == 0 ? 0 : Integer.parseInt(tvRes5.getText().toString()));
            mJSONObject.put("callHelp", tvRes6.getText().length() == 0 ? 0 : Integer.parseInt(tvRes6.getText().toString()));
            // Each cycle row goes out as "c1,c2,c3,c4,c5,result" with unset values sent as 0, e.g.
            // marks 1,1,0,1,1 with result "1" give "1,1,0,1,1,1". All marks are parsed as
            // integers.
            mJSONObject.put("pressPlaceState", (dataList1.get(0).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle1())) + ","
                    + (dataList1.get(0).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle2())) + ","
                    + (dataList1.get(0).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle3())) + ","
                    + (dataList1.get(0).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle4())) + ","
                    + (dataList1.get(0).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamCycle5())) + ","
                    + (dataList1.get(0).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(0).getExamResult()))
            );
            mJSONObject.put("pressRateState", (dataList1.get(1).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle1())) + ","
                    + (dataList1.get(1).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle2())) + ","
                    + (dataList1.get(1).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle3())) + ","
                    + (dataList1.get(1).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle4())) + ","
                    + (dataList1.get(1).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamCycle5())) + ","
                    + (dataList1.get(1).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(1).getExamResult()))
            );
            mJSONObject.put("pressDeepnessState", (dataList1.get(2).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle1())) + ","
                    + (dataList1.get(2).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle2())) + ","
                    + (dataList1.get(2).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle3())) + ","
                    + (dataList1.get(2).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle4())) + ","
                    + (dataList1.get(2).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamCycle5())) + ","
                    + (dataList1.get(2).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(2).getExamResult()))
            );
            mJSONObject.put("pressRecoverState", (dataList1.get(3).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle1())) + ","
                    + (dataList1.get(3).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle2())) + ","
                    + (dataList1.get(3).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle3())) + ","
                    + (dataList1.get(3).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle4())) + ","
                    + (dataList1.get(3).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamCycle5())) + ","
                    + (dataList1.get(3).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(3).getExamResult()))
            );
            // Row 4 is sent only as its result, because its cycles are not scored one by one.
            mJSONObject.put("examine", dataList1.get(4).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(4).getExamResult()));
            mJSONObject.put("blowState", (dataList1.get(5).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle1())) + ","
                    + (dataList1.get(5).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle2())) + ","
                    + (dataList1.get(5).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle3())) + ","
                    + (dataList1.get(5).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle4())) + ","
                    + (dataList1.get(5).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamCycle5())) + ","
                    + (dataList1.get(5).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(5).getExamResult()))
            );
            mJSONObject.put("pressBlowState", (dataList1.get(6).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle1())) + ","
                    + (dataList1.get(6).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle2())) + ","
                    + (dataList1.get(6).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle3())) + ","
                    + (dataList1.get(6).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle4())) + ","
                    + (dataList1.get(6).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamCycle5())) + ","
                    + (dataList1.get(6).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList1.get(6).getExamResult()))
            );
            // The bottom items are read by index 0 to 7, so this order must match the order of
            // list2 in cpr_manual.json.
            mJSONObject.put("powerOpen", dataList2.get(0).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(0).getExamResult()));
            mJSONObject.put("electrode", dataList2.get(1).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(1).getExamResult()));
            mJSONObject.put("plug", dataList2.get(2).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(2).getExamResult()));
            mJSONObject.put("analyse", dataList2.get(3).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(3).getExamResult()));
            mJSONObject.put("defibrillate", dataList2.get(4).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(4).getExamResult()));
            mJSONObject.put("press", dataList2.get(5).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(5).getExamResult()));
            mJSONObject.put("reassess", dataList2.get(6).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(6).getExamResult()));
            mJSONObject.put("nurse", dataList2.get(7).getExamResult().length() == 0 ? 0 : Integer.parseInt(dataList2.get(7).getExamResult()));
            mJSONObject.put("signName", oldUrl);
            // The key-item and pass flags are taken from the label texts that checkScore writes,
            // so changing those strings changes what is sent.
            mJSONObject.put("keyProject", tvKeyCheck.getText().toString().equals("重点考核全部合格") ? 1 : 0);
            mJSONObject.put("point", tvScore.getText().toString());
            mJSONObject.put("state", tvResult.getText().toString().equals("合格") ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TTT", mJSONObject.toString());
        OkGo.<String>post(Config.domain + "/jhpx/padCourseResultNew/xffs")
                .upJson(mJSONObject.toString())
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply that arrives after the activity has started closing is ignored.
                        if (isFinishing() || isDestroyed()) return;
                        // Only a body containing "code" is parsed; anything else just turns the
                        // submit button back on.
                        if (response != null && response.body() != null
                                && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            CommonBean mCommonBean = (new Gson()).fromJson(response.body(), CommonBean.class);
                            // On code 0 the caller receives result 1003, the signature and submit
                            // controls stay locked, the timers stop and the device is sent a
                            // command and disconnected.
                            if (mCommonBean.getCode() == 0) {
                                ToastUtils.showShortToast(mCommonBean.getMessage());
                                setResult(1003);

                                ivSignature.setEnabled(false);
                                tvSubmit.setEnabled(false);
                                isConnecting = false;
                                tvConnect.setText("");
                                tvConnect.setSelected(false);
                                tvChange.setText("");
                                tvChange.setEnabled(false);
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                if (timerChange != null) {
                                    timerChange.cancel();
                                    timerChange = null;
                                }
                                if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {//断开设备
                                    if (connectShortFail) {
                                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                                    } else {
                                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                                    }
                                    mBleManager.disconnect(mBleDevice);
                                }
                            } else if (mCommonBean.getCode() == 401) {
                                SPU.putLogout(CprAutoExamAct.this, true);
                                goToActivityQuick(LoginAct.class);
                            } else {
                                tvSubmit.setEnabled(true);
                                ToastUtils.showShortToast(mCommonBean.getMessage());
                            }
                        } else {
                            tvSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing() || isDestroyed()) return;
                        tvSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Uploads the compressed signature as multipart form data, sending the stored URL as oldUrl.
     * On success the new URL is saved with SPU and then posted together with the score. Every
     * failure turns the submit button back on.
     */
    private void updateImage(File mFile) {
        OkGo.<String>post(Config.domain + "/oss/file/upload")
                .isMultipart(true)
                .params("file", mFile)
                .params("oldUrl", SPU.getSignName(this))
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isFinishing() || isDestroyed()) return;
                        if (response != null && response.body() != null
                                && response.body().contains("code")) {
                            Log.e("TTT", response.body());
                            UrlBean urlBean = (new Gson()).fromJson(response.body(), UrlBean.class);
                            if (urlBean.getCode() == 0 && urlBean.getData() != null) {
                                SPU.setSignName(CprAutoExamAct.this, urlBean.getData().getUrl());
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
                        if (isFinishing() || isDestroyed()) return;
                        tvSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Locks the change-device button for 30 s. Any running lock is cancelled first, so only one
     * countdown can update the button; the caller disables the button before starting it.
     */
    private void changeCountDown() {
        if (timerChange != null) {
            timerChange.cancel();
            timerChange = null;
        }
        // The extra 50 ms makes the first tick read 30 s rather than 29.
        timerChange = new CountDownTimer(30000 + 50, 1000) {
            @Override
            public void onTick(long l) {
                // Ticks under one second are skipped, so the label never shows 0 before onFinish
                // turns the button back on. l / 1000 gives whole seconds, e.g. 12500 ms gives 12.
                if (tvChange != null && l >= 1000) {
                    tvChange.setText(String.format("", l / 1000));
                }
            }

            @Override
            public void onFinish() {
                timerChange.cancel();
                timerChange = null;
                if (tvChange != null) {
                    tvChange.setEnabled(true);
                    tvChange.setText("");
                }
            }
        };
        timerChange.start();
    }

    /**
     * Starts the 210 s exam countdown; callers start it only while timer is null. When it expires
     * it sends a command to the device if the device is still connected.
     */
    private void startCountDown() {
        timer = new CountDownTimer(210000, 1000) {
            @Override
            public void onTick(long l) {
                tvCountdown.setText(String.format("", (l / 1000)));
            }

            @Override
            public void onFinish() {
                timer.cancel();
                timer = null;
                if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {
                    if (connectShortFail) {
                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                    } else {
                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                    }
                }
            }
        };
        timer.start();
    }

    /**
     * Five entries, one per CPR cycle: setData3 creates them and setData4 completes them.
     */
    private List<CycleDataDTO> cycleDataList;

    /**
     * Builds the five cycles from a cycle-data frame. Cycle i takes unsigned bytes 5+i and 10+i,
     * plus byte 15+i for the first three cycles only, e.g. cycle 2 reads bytes 6, 11 and 16. The
     * remaining values start at 0 until setData4. The sheet is scored straight away, so partial
     * results show.
     */
    private void setData3(byte[] data) {
        if (data.length < 18) return;  // reads up to byte 17
        if (cycleDataList == null) {
            cycleDataList = new ArrayList<>();
        } else {
            cycleDataList.clear();
        }
        cycleDataList.add(new CycleDataDTO(
                data[5] & 0XFF, data[10] & 0XFF, data[15] & 0XFF, 0, 0));
        cycleDataList.add(new CycleDataDTO(
                data[6] & 0XFF, data[11] & 0XFF, data[16] & 0XFF, 0, 0));
        cycleDataList.add(new CycleDataDTO(
                data[7] & 0XFF, data[12] & 0XFF, data[17] & 0XFF, 0, 0));
        cycleDataList.add(new CycleDataDTO(
                data[8] & 0XFF, data[13] & 0XFF, 0, 0, 0));
        cycleDataList.add(new CycleDataDTO(
                data[9] & 0XFF, data[14] & 0XFF, 0, 0, 0));
        setData(cycleDataList);
    }

    /**
     * Handles the final frame. It first ends the exam (frame processing off, countdown stopped),
     * then, if the five cycles exist, sets reduction from bytes 7 to 11, blowing from bytes 12 to
     * 16 and the depth of cycles 4 and 5 from bytes 5 and 6, rescores the sheet and sends a
     * command to the device.
     */
    private void setData4(byte[] data) {
        if (data.length < 17) return;  // reads up to byte 16
        isConnecting = false;
        tvConnect.setText("");
        tvConnect.setSelected(false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Without a preceding cycle frame the list is not five long, so only a log line is
        // written; the connection state has still been reset above.
        if (cycleDataList != null && cycleDataList.size() == 5) {
            cycleDataList.get(0).setCyclePressReduction(data[7] & 0XFF);
            cycleDataList.get(0).setCyclePressBlowAir(data[12] & 0XFF);
            cycleDataList.get(1).setCyclePressReduction(data[8] & 0XFF);
            cycleDataList.get(1).setCyclePressBlowAir(data[13] & 0XFF);
            cycleDataList.get(2).setCyclePressReduction(data[9] & 0XFF);
            cycleDataList.get(2).setCyclePressBlowAir(data[14] & 0XFF);
            cycleDataList.get(3).setCyclePressReduction(data[10] & 0XFF);
            cycleDataList.get(3).setCyclePressBlowAir(data[15] & 0XFF);
            cycleDataList.get(4).setCyclePressReduction(data[11] & 0XFF);
            cycleDataList.get(4).setCyclePressBlowAir(data[16] & 0XFF);
            cycleDataList.get(3).setCyclePressDepth(data[5] & 0XFF);
            cycleDataList.get(4).setCyclePressDepth(data[6] & 0XFF);

            setData(cycleDataList);
            if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {
                if (connectShortFail) {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                } else {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                }
            }
        } else {
            Log.e("TTT", "");
        }
    }

    /**
     * Receives every notification from the read characteristic; onCharacteristicChanged is where
     * all device data enters the sheet.
     */
    private final BleNotifyCallback bleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            Log.e("通知打开成功", "");
        }

        // A notify failure marks the device as disconnected and shows the exception in a toast.
        @Override
        public void onNotifyFailure(BleException exception) {
            Log.e("通知打开失败", "");
            tvConnect.setText("");
            tvConnect.setSelected(false);
            ToastUtils.showShortToast("通知打开失败" + exception.toString());
        }

        // Converts the frame to hex, drops two fixed frames, strips a 6-byte prefix where present,
        // joins split frames, lets a reply cancel the watchdog, and then dispatches on the type in
        // byte 4.
        @Override
        public void onCharacteristicChanged(byte[] data) {
            String hex = Tool._byteToHexString(data);
            Log.e("", hex + "");
            if (hex.equals("") || hex.equals("")) return;
            if (hex.startsWith("") || hex.startsWith("")) {
                // Twelve hex characters are six bytes, so the hex and the byte array are trimmed
                // by the same amount and stay aligned.
                hex = hex.substring(12);
                data = ByteUtils.getByteArr(data, 6, data.length - 6);
            }
            // Fragmented packets are joined in lastHex until a full 40-char frame is available
            if (hex.length() != 40 || !hex.startsWith("") || !hex.endsWith("")) {
                // A fragment that has the start marker but no end marker is stored and the
                // callback returns. A later fragment with only the end marker is appended, and a
                // joined string of 40 hex characters replaces data. lastHex is cleared either way,
                // so unmatched pieces are dropped, and hex itself still holds only the last
                // fragment.
                if (hex.startsWith("") && !hex.endsWith("")) {
                    lastHex = hex;
                    return;
                }
                if (lastHex != null && hex.endsWith("") && !hex.startsWith("")) {
                    lastHex += hex;
                }
                if (lastHex != null && lastHex.startsWith("")) lastHex = lastHex.replace("", "");
                if (lastHex != null && lastHex.startsWith("")) lastHex = lastHex.replace("", "");
                if (lastHex != null && lastHex.length() == 40) {
                    data = ByteUtils.hexStr2Bytes(lastHex);
                }
                lastHex = null;
            }

            // A reply frame cancels the 5 s watchdog, which confirms that the link answers. This
            // happens before the isConnecting check.
            if (timers != null && data.length > 5 && (hex.contains("") || hex.contains(""))) {
                timers.cancel();
                timers = null;
            }
            // Frames that arrive before the connect setup ends or after the final frame are
            // ignored.
            if (!isConnecting) return;

            // Later reads go up to byte 16, so anything shorter than 16 bytes is rejected here.
            if (data.length < 16) {
                Log.e("qqqqq", "无效数据长度" + data.length);
                return;
            }

            switch (data[4]) {
                // Type 0x11: in normal mode a nonzero byte 12 starts the exam countdown the first
                // time; in short-fail mode byte 16 is shown as the blow count.
                case 0x11:
                    if (connectShortFail) {
                        if (tvBlow != null && data.length > 16) {
                            tvBlow.setText((data[16] & 0xFF) + "");
                        }
                    } else {
                        int press = data[12] & 0XFF;
                        if (timer == null && press > 0) startCountDown();
                    }
                    break;
                case 0x12:
                case 0x15:
                    // The press value is a big-endian 16-bit number in bytes 6 and 7, e.g. 0x01
                    // and 0x2C give 300; in short-fail mode the first nonzero value starts the
                    // countdown.
                    int pressValue = ((data[6] & 0XFF) << 8) + (data[7] & 0XFF);
                    if (connectShortFail && timer == null && pressValue > 0) {
                        startCountDown();
                    }
                    if (tvBlow != null) {
                        tvPress.setText(pressValue + "");
                    }
                    break;
                // Type 0x14 is read only in normal mode: a frame longer than 16 bytes updates the
                // blow count and stops there; otherwise the frame goes to setData4.
                case 0x14:
                    if (!connectShortFail) {
                        if (tvBlow != null && data.length > 16) {
                            tvBlow.setText((data[16] & 0xFF) + "");
                            break;
                        }
                        setData4(data);
                    }
                    break;
                // Types 0x13 and 0x16 carry the per-cycle values; 0x17 is the final frame that
                // completes and ends the exam.
                case 0x16:
                case 0x13:
                    setData3(data);
                    break;
                case 0x17:
                    setData4(data);
                    break;
                default:
                    Log.e("无效类型数据：", Tool.byteToHexString(data));
                    break;
            }
        }
    };

    /**
     * Drives the connection UI; a successful connect starts the timed setup that enables
     * notifications and sends the first command.
     */
    private final BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            Log.e("", "");
            OpenBleProgreessDialog.show(CprAutoExamAct.this, "");
        }

        // A failed connect resets the status label and closes the progress dialog; in short-fail
        // mode a toast is also shown.
        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e(exception.toString() + "", "");
            tvConnect.setText("");
            tvConnect.setSelected(false);
            if (connectShortFail) ToastUtils.showShortToast("");
            OpenBleProgreessDialog.dismiss();
        }

        // Notifications are enabled 500 ms after connecting, and frame processing starts 500 ms
        // after that, so replies to the first command are not missed. The change button is then
        // locked for 30 s, stale fragments are cleared, and the command is written: in short-fail
        // mode the DummyInstruct 0x03 command with the MAC bytes after another 500 ms, otherwise
        // at once.
        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            mBleDevice = bleDevice;
            handler.postDelayed(() -> {
                mBleManager.notify(mBleDevice, Config.MainServiceUUID, Config.ReadUUID, bleNotifyCallback);
                handler.postDelayed(() -> {
                    isConnecting = true;
                    if (tvConnect != null) {
                        tvConnect.setText("");
                        tvConnect.setSelected(true);
                        tvChange.setEnabled(false);
                    }
                    changeCountDown();
                    lastHex = null;
                    if (connectShortFail) {
                        handler.postDelayed(() -> {
                            mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID,
                                    DummyInstruct.getInstruct((byte) 0x03, Utils.mac2Bytes(mBleDevice.getMac())), bleWriteCallback);
                        }, 500);
                    } else {
                        mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID,
                                new byte[]{}, bleWriteCallback);
                    }

                    OpenBleProgreessDialog.dismiss();
                }, 500);
            }, 500);
        }

        // Any disconnect marks the device offline and drops all connections, including the one
        // started by the watchdog's reconnect.
        @Override
        public void onDisConnected(boolean b, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Log.e("", "");
            tvConnect.setText("");
            tvConnect.setSelected(false);
            mBleManager.disconnectAllDevice();
            OpenBleProgreessDialog.dismiss();
        }
    };

    /**
     * Shared by every write, including the shutdown writes.
     */
    private final BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int i, int i1, byte[] bytes) {
            Log.e("", "");
            writeSuccessNum++;
            // Only the first successful write starts the watchdog, because later writes push the
            // count past 1.
            if (writeSuccessNum == 1) startCountDowns();
        }

        // A failed write shows a toast, marks the link offline, and sends a command and
        // disconnects if the device is still connected.
        @Override
        public void onWriteFailure(BleException e) {
            Log.e("", "");
            ToastUtils.showShortToast("指令发送失败");
            tvConnect.setText("");
            tvConnect.setSelected(false);
            if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {//断开设备
                if (connectShortFail) {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                } else {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                }
                mBleManager.disconnect(mBleDevice);
            }
        }
    };

    /**
     * Gives the device 5 s to answer. If no reply frame cancels this timer, short-fail mode is
     * switched on, all connections are dropped and the same BleDevice is reconnected after 1 s,
     * which runs onConnectSuccess again with the short-fail command.
     */
    private void startCountDowns() {
        timers = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                timers.cancel();
                timers = null;
                connectShortFail = true;
                mBleManager.disconnectAllDevice();
                handler.postDelayed(() -> mBleManager.connect(mBleDevice, bleGattCallback),1000);
            }
        };
        timers.start();
    }

    /**
     * Sets up the BleManager singleton with the application context: logging on, one reconnect
     * attempt after 5 s, a 20 s operation timeout. It then connects by the configured MAC, so
     * bleBean must be set before this runs.
     */
    private void initBLE() {
        mBleManager = BleManager.getInstance();
        mBleManager.init(MyApplication.getInstance());
        mBleManager
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(20000);
        mBleManager.connect(bleBean.getBleMac(), bleGattCallback);
    }

    /**
     * Resets the sheet before connecting to a newly chosen device. The six opening steps become 1,
     * row 4 is ticked with 2 points, row 5 has all cycles ticked with 5 points, rows 0 to 3 and 6
     * are blank, and bottom items 0, 2, 6 and 7 get 1 while the rest get 2. Those defaults add up
     * to 25, but the blank compression rows fail the key-item check.
     */
    public void clearData() {
        tvPress.setText("0");
        tvBlow.setText("0");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        tvPress.setText("0");
        tvBlow.setText("0");
        tvCountdown.setText("");
        tvConnect.setText("");
        tvConnect.setSelected(false);

        tvRes1.setText("1");
        tvRes2.setText("1");
        tvRes3.setText("1");
        tvRes4.setText("1");
        tvRes5.setText("1");
        tvRes6.setText("1");

        for (int i = 0; i < dataList1.size(); i++) {
            dataList1.get(i).setExamCycle1(i == 4 || i == 5 ? "1" : "");
            dataList1.get(i).setExamCycle2(i == 5 ? "1" : "");
            dataList1.get(i).setExamCycle3(i == 5 ? "1" : "");
            dataList1.get(i).setExamCycle4(i == 5 ? "1" : "");
            dataList1.get(i).setExamCycle5(i == 5 ? "1" : "");
            dataList1.get(i).setExamResult(i == 4 ? "2" : i == 5 ? "5" : "");
        }

        for (int i = 0; i < dataList2.size(); i++) {
            dataList2.get(i).setExamResult(i == 0 || i == 2 || i == 6 || i == 7 ? "1" : "2");
        }

        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();

        tvKeyCheck.setText("重点考核不合格");
        ivPass.setSelected(false);
        ivNotPass.setSelected(false);
        // Score and result are blanked, so updateScore recomputes them if submit is pressed before
        // any other change.
        tvScore.setText("");
        tvResult.setText("");

        // The drawing is dropped with the sheet; the stored signature, if any, shows again.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            ivSignature.setImageDrawable(null);
            if (signUrl != null && signUrl.length() > 0) Glide.with(this).load(signUrl).into(ivSignature);
        }
    }

    /**
     * For request 1002 with a returned device: the old device gets a command and is disconnected,
     * the sheet is reset, the new bleBean is shown and connected after 3 s with short-fail mode
     * and the write count reset. The tvMac checks skip this once views are unbound. A cancelled
     * pick locks the change button again for 30 s.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == 1002 && data != null && tvMac != null) {
            if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {//断开设备
                if (connectShortFail) {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                } else {
                    mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
                }
                mBleManager.disconnect(mBleDevice);
            }
            clearData();

            OpenBleProgreessDialog.show(CprAutoExamAct.this, "");
            bleBean = (ConfiguredBleBean.BleBean) data.getSerializableExtra("returnBle");
            tvMac.setText(String.format("", bleBean.getBleMac().replaceAll(":", "")));
            tvMac.postDelayed(() -> {
                connectShortFail = false;
                writeSuccessNum = 0;
                if (tvMac != null) mBleManager.connect(bleBean.getBleMac(), bleGattCallback);
            }, 3000);
        } else if (requestCode == 1002) {
            tvChange.setEnabled(false);
            changeCountDown();
        }
    }

    /**
     * The total adds the six opening steps, the results of rows 4 to 6 and all bottom results;
     * rows 0 to 3 add nothing but each needs at least three passing cycles for the key items to
     * pass. A pass needs the key items and a total of at least 21, e.g. 6 + 2 + 5 + 4 + 12 = 29.
     */
    private void checkScore() {
        int totalScore = 0;
        boolean isPass = true;//关键项目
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
        for (int i = 0; i < dataList1.size(); i++) {
            if (i < 4 && calThreePoints(i) < 3) {
                isPass = false;
            }
            if (i >= 4 && dataList1.get(i).getExamResult().length() > 0) {
                totalScore += Integer.parseInt(dataList1.get(i).getExamResult());
            }
        }
        for (int i = 0; i < dataList2.size(); i++) {
            if (dataList2.get(i).getExamResult().length() > 0) {
                totalScore += Integer.parseInt(dataList2.get(i).getExamResult());
            }
        }
        tvScore.setText(String.valueOf(totalScore));
        tvResult.setText(isPass && totalScore >= 21 ? "合格" : "不合格");
        ivPass.setSelected(isPass && totalScore >= 21);
        // The fail icon is always the opposite of the pass icon.
        ivNotPass.setSelected(!ivPass.isSelected());
        tvKeyCheck.setText(isPass ? "重点考核全部合格" :
                "重点考核不合格");
    }

    /**
     * Counts a row's passing cycles by adding its five marks, with unset marks counted as 0; each
     * mark is parsed as an integer, e.g. marks 1, 1, 0, 1 and unset give 3.
     */
    private int calThreePoints(int position) {
        return (dataList1.get(position).getExamCycle1().length() == 0 ? 0 : Integer.parseInt(dataList1.get(position).getExamCycle1())) +
                (dataList1.get(position).getExamCycle2().length() == 0 ? 0 : Integer.parseInt(dataList1.get(position).getExamCycle2())) +
                (dataList1.get(position).getExamCycle3().length() == 0 ? 0 : Integer.parseInt(dataList1.get(position).getExamCycle3())) +
                (dataList1.get(position).getExamCycle4().length() == 0 ? 0 : Integer.parseInt(dataList1.get(position).getExamCycle4())) +
                (dataList1.get(position).getExamCycle5().length() == 0 ? 0 : Integer.parseInt(dataList1.get(position).getExamCycle5()));
    }

    /**
     * Turns the five cycles into five lists, one per value: press, frequency, depth, reduction and
     * blowing. Row i for i from 0 to 3 reads list i and row 6 reads the blowing list; a device
     * value of 0 marks that cycle as passed. Rows 4 and 5 stay as the teacher set them. The list
     * must hold five cycles, because indexes up to 4 are read.
     */
    public void setData(List<CycleDataDTO> cycleDataList) {
        List<Integer> cyclePress = new ArrayList<>();
        List<Integer> cyclePressFrequenc = new ArrayList<>();
        List<Integer> cyclePressDepth = new ArrayList<>();
        List<Integer> cyclePressReduction = new ArrayList<>();
        List<Integer> cyclePressBlowAir = new ArrayList<>();
        List<List<Integer>> allPressData = new ArrayList<>();

        for (int i = 0; i < cycleDataList.size(); i++) {
            CycleDataDTO temp = cycleDataList.get(i);
            cyclePress.add(temp.getCyclePress());
            cyclePressFrequenc.add(temp.getCyclePressFrequenc());
            cyclePressDepth.add(temp.getCyclePressDepth());
            cyclePressReduction.add(temp.getCyclePressReduction());
            cyclePressBlowAir.add(temp.getCyclePressBlowAir());
        }

        allPressData.add(cyclePress);
        allPressData.add(cyclePressFrequenc);
        allPressData.add(cyclePressDepth);
        allPressData.add(cyclePressReduction);
        allPressData.add(cyclePressBlowAir);

        for (int i = 0; i < dataList1.size(); i++) {
            if (i < 4) {
                dataList1.get(i).setExamCycle1(allPressData.get(i).get(0) == 0 ? "1":"0");
                dataList1.get(i).setExamCycle2(allPressData.get(i).get(1) == 0 ? "1":"0");
                dataList1.get(i).setExamCycle3(allPressData.get(i).get(2) == 0 ? "1":"0");
                dataList1.get(i).setExamCycle4(allPressData.get(i).get(3) == 0 ? "1":"0");
                dataList1.get(i).setExamCycle5(allPressData.get(i).get(4) == 0 ? "1":"0");
                // Rows 0 to 3 pass with at least three good cycles, e.g. values 0, 0, 2, 0, 1 give
                // marks 1, 1, 0, 1, 0, a count of 3 and result "1". Row 6 instead scores its count
                // of good cycles.
                dataList1.get(i).setExamResult(calThreePoints(i) < 3 ? "0" : "1");
            } else if (i == 6) {
                dataList1.get(i).setExamCycle1(allPressData.get(4).get(0) == 0 ? "1":"0");
                dataList1.get(i).setExamCycle2(allPressData.get(4).get(1) == 0 ? "1":"0");
                dataList1.get(i).setExamCycle3(allPressData.get(4).get(2) == 0 ? "1":"0");
                dataList1.get(i).setExamCycle4(allPressData.get(4).get(3) == 0 ? "1":"0");
                dataList1.get(i).setExamCycle5(allPressData.get(4).get(4) == 0 ? "1":"0");
                dataList1.get(i).setExamResult(calThreePoints(i) + "");
            }
        }

        adapter1.notifyDataSetChanged();
        checkScore();
    }

    /**
     * Creates the dialog once and reuses it; a drawn signature is kept in mBitmap and shown, so
     * the next submit uploads it.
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

    /**
     * Unbinds the views, cancels all three timers, sends a command to the device and disconnects
     * it if it is still connected, then frees the dialog, the bitmap and the BleManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerChange != null) {
            timerChange.cancel();
            timerChange = null;
        }
        if (timers != null) {
            timers.cancel();
            timers = null;
        }
        if (mBleDevice != null && mBleManager.isConnected(mBleDevice)) {//断开设备
            if (connectShortFail) {
                mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
            } else {
                mBleManager.write(mBleDevice, Config.MainServiceUUID, Config.WriteUUID, new byte[]{}, bleWriteCallback);
            }
            mBleManager.disconnect(mBleDevice);
        }
        OpenBleProgreessDialog.destroy();
        if (mBitmap != null) mBitmap.recycle();
        mBleManager.destroy();
    }
}
