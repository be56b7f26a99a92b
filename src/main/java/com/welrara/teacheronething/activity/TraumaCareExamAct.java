/*
 * Runs a two-tab trauma rescue exam for one student at a time. One fragment backs the
 * external-bleeding tab and another backs the broken-limbs tab; both are added once and swapped by
 * hide/show. A student is picked in StudentListAct with request 1101, and its reply sets the
 * attempt limit, both tabs' attempt counts and the user id, which are pushed into both fragments.
 * setLeftExamedNum and setRightExamedNum count finished attempts per tab, move away from a tab
 * whose attempts are used up, and leave the screen once both are. Until a student is chosen userId
 * is null and the attempt checks are skipped.
 */
package com.welrara.teacheronething.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.activity.fragment.TraumaRescueLeftFra;
import com.welrara.teacheronething.activity.fragment.TraumaRescueRightFra;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.utils.ToastUtils;

/**
 * Description :创伤伤员救护考核页面
 */
public class TraumaCareExamAct extends BaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_info)
    TextView tvInfo;

    @BindView(R.id.tv_external_bleeding)
    TextView tvExternalBleeding;
    @BindView(R.id.tv_broken_limbs)
    TextView tvBrokenLimbs;

    /**
     * courseId and typeCoding come from the launching intent and are forwarded to the student
     * list; userId, examNum and the two counts are only set by the student-list reply.
     */
    private String courseId;
    private String typeCoding;
    private String userId;
    /**
     * Attempt limit shared by both tabs; it stays 0 until a student is chosen.
     */
    private int examNum;
    /**
     * Attempts used on the external-bleeding (left) tab; rightExamedNum counts the broken-limbs
     * (right) tab.
     */
    private int leftExamedNum;
    private int rightExamedNum;

    private Unbinder unbinder;
    /**
     * Created on the first student-list launch and reused; every key it carries is rewritten
     * before each launch.
     */
    private Bundle mBundle;
    private TraumaRescueLeftFra leftFra;
    private TraumaRescueRightFra rightFra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_trauma_care_exam);
        unbinder = ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getString("id");
        typeCoding = bundle.getString("typeCoding");
        // The external-bleeding tab starts selected and larger (24dip against 20dip), matching
        // leftFra being the visible fragment after the transaction below.
        tvExternalBleeding.setSelected(true);
        tvExternalBleeding.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        tvBrokenLimbs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        leftFra = new TraumaRescueLeftFra();
        rightFra = new TraumaRescueRightFra();
        // rightFra is added and hidden before leftFra is added, so only the left fragment shows at
        // first; both stay attached, and changeFragment only toggles visibility, so each fragment
        // keeps its state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, rightFra)
                .hide(rightFra)
                .add(R.id.container, leftFra).commit();
    }

    @OnClick({R.id.tv_broken_limbs, R.id.tv_change_stu, R.id.tv_external_bleeding})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_broken_limbs:
                // With a student chosen, examNum 2 and rightExamedNum 2, the tap only shows the
                // attempts-exceeded toast; tapping the tab that is already selected does nothing.
                if (userId != null && rightExamedNum >= examNum) {
                    ToastUtils.showShortToast("已超过考试次数");
                } else if (!tvBrokenLimbs.isSelected()) {
                    tvBrokenLimbs.setSelected(true);
                    tvExternalBleeding.setSelected(false);
                    tvBrokenLimbs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    tvExternalBleeding.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    changeFragment(1);
                }
                break;
            case R.id.tv_external_bleeding:
                if (userId != null && leftExamedNum >= examNum) {
                    ToastUtils.showShortToast("已超过考试次数");
                } else if (!tvExternalBleeding.isSelected()) {
                    tvExternalBleeding.setSelected(true);
                    tvBrokenLimbs.setSelected(false);
                    tvExternalBleeding.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    tvBrokenLimbs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    changeFragment(0);
                }
                break;
            // Opens the student list with the current course, user and selected tab; the tab
            // decides the title text and the type, 1 for external bleeding or 3 for broken limbs.
            // userId is null on the first pick.
            case R.id.tv_change_stu:
                if (mBundle == null)
                    mBundle = new Bundle();
                mBundle.putString("userId", userId);
                mBundle.putString("id", courseId);
                mBundle.putString("typeCoding", typeCoding);
                mBundle.putString("title", tvExternalBleeding.isSelected() ? "外出血救护" : "四肢骨折救护");
                mBundle.putInt("type", tvExternalBleeding.isSelected() ? 1 : 3);
                mBundle.putBoolean("isExam", true);
                mBundle.putBoolean("fromTrauma", true);
                goToActivityForResult(StudentListAct.class, mBundle, 1101);
                break;
        }
    }

    /**
     * Counts one finished attempt on the left tab and sets result 1003 on every call. With examNum
     * 2, left going 1 to 2 and right at 0, only the left side is used up, so the view moves to the
     * right tab; once both reach the limit the toast shows and backOnClick runs 500 ms later
     * through tvName's message queue.
     */
    public void setLeftExamedNum() {
        leftExamedNum++;
        setResult(1003);
        if (leftExamedNum >= examNum && rightExamedNum >= examNum) {
            ToastUtils.showShortToast("已超过考试次数");
            tvName.postDelayed(this::backOnClick, 500);
        } else if (leftExamedNum >= examNum) {
            tvBrokenLimbs.setSelected(true);
            tvExternalBleeding.setSelected(false);
            tvBrokenLimbs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            tvExternalBleeding.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            changeFragment(1);
        }
    }

    /**
     * Mirror of setLeftExamedNum for the right tab: when only the right side is used up, the view
     * moves back to the left tab.
     */
    public void setRightExamedNum() {
        rightExamedNum++;
        setResult(1003);
        if (leftExamedNum >= examNum && rightExamedNum >= examNum) {
            ToastUtils.showShortToast("已超过考试次数");
            tvName.postDelayed(this::backOnClick, 500);
        } else if (rightExamedNum >= examNum) {
            tvExternalBleeding.setSelected(true);
            tvBrokenLimbs.setSelected(false);
            tvExternalBleeding.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            tvBrokenLimbs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            changeFragment(0);
        }
    }

    /**
     * 1 shows the right (broken-limbs) fragment and any other value shows the left one; only
     * visibility changes, while callers set the tab text selection.
     */
    private void changeFragment(int num) {
        if (num == 1) {
            getSupportFragmentManager().beginTransaction()
                    .hide(leftFra).show(rightFra).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .hide(rightFra).show(leftFra).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1101:
                // Only a reply with result code 1101 and an intent is used; any other result keeps
                // the previous student and counts.
                if (resultCode == 1101 && data != null) {
                    Bundle bundle = data.getBundleExtra("data");
                    examNum = bundle.getInt("examNum");
                    leftExamedNum = bundle.getInt("leftExamedNum");
                    rightExamedNum = bundle.getInt("rightExamedNum");
                    userId = bundle.getString("userId");
                    // The avatar is loaded as a circle, and the default avatar image is shown if
                    // loading fails.
                    Glide.with(this)
                            .load(bundle.getString("avatar"))
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .error(R.mipmap.img_default_avatar)
                            .into(ivAvatar);
                    tvName.setText(bundle.getString("userName"));
                    tvInfo.setText(bundle.getString("idNumber"));

                    // Both fragments get the same course and the new user, so either tab can start
                    // an attempt for this student.
                    leftFra.setData(courseId, userId);
                    rightFra.setData(courseId, userId);

                    // Go to the right tab if it has attempts left and is already selected or the
                    // left side is used up. Otherwise go to the left tab if it has attempts left.
                    // If neither condition holds, the selection is left as it was.
                    if (rightExamedNum < examNum && (tvBrokenLimbs.isSelected() || leftExamedNum >= examNum)) {
                        // For example, examNum 2, leftExamedNum 2 and rightExamedNum 0 land here
                        // even when the left tab was selected.
                        tvBrokenLimbs.setSelected(true);
                        tvExternalBleeding.setSelected(false);
                        tvBrokenLimbs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                        tvExternalBleeding.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        changeFragment(1);
                    } else if (leftExamedNum < examNum) {
                        tvExternalBleeding.setSelected(true);
                        tvBrokenLimbs.setSelected(false);
                        tvExternalBleeding.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                        tvBrokenLimbs.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        changeFragment(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view bindings after the superclass teardown.
        unbinder.unbind();
    }
}
