/*
 * Draws the left half of a CPR training screen: a figure with two marker dots, a blow-volume bar
 * built from three segment views, a heart icon whose image and size follow press depth, and a
 * button that starts or ends training. onCreateView inflates and binds the views, then configView
 * scales every size and margin by a screen ratio from SPU and keeps the layout params that later
 * updates reuse. Each reading then goes to showBlowOrPressDot, which clears both displays and
 * draws either the blow or the press state, blow first. The button flips mStart and reports it to
 * the CprTrainAct host, while setStart and setStop set the state without that callback.
 */
package com.welrara.teacheronething.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.activity.CprTrainAct;
import com.welrara.teacheronething.base.BaseFragment;
import com.welrara.teacheronething.utils.SPU;

/**
 * CPR采集板分离视图:左边部分（样图和采集动画部分）
 */
public class CprTrainLeftFra extends BaseFragment {

    /**
     * Starts true, so the first tap on the button sets it to false, shows the start label and
     * reports false to the activity.
     */
    private boolean mStart = true;
    /**
     * Multiplier for every pixel size below; at 1 the design sizes are used unchanged.
     */
    private float mRate;//屏幕适配比例

    @BindView(R.id.iv_person)
    ImageView ivPerson;//样图

    @BindView(R.id.iv_dot_blow)
    ImageView ivDotBlow;//吹气位置图标

    @BindView(R.id.iv_dot_press)
    ImageView ivDotPress;//按压位置图标

    @BindView(R.id.layout_blow)
    LinearLayout layoutBlow;//吹气动画布局

    @BindView(R.id.view_blow1)
    View viewBlow1;//吹气动画部分1

    @BindView(R.id.view_blow2)
    View viewBlow2;//吹气动画部分2

    @BindView(R.id.view_blow3)
    View viewBlow3;//吹气动画部分3

    @BindView(R.id.view1)
    View view1;//吹气数值游标

    @BindView(R.id.view2)
    View view2;//吹气数值游标

    @BindView(R.id.view3)
    View view3;//吹气数值游标

    @BindView(R.id.view4)
    View view4;//吹气数值游标

    @BindView(R.id.layout_heart)
    RelativeLayout layoutHeart;//按压动画布局

    @BindView(R.id.iv_press_heart)
    ImageView ivPressHeart;//按压动画图标

    @BindView(R.id.tv_press_num)
    TextView tvPressNum;//按压值显示

    @BindView(R.id.tv_blow_num)
    TextView tvBlowNum;

    @BindView(R.id.tv_operate)
    TextView tvOperate;//操作按钮:开始/结束培训

    /**
     * Set in configView and mutated in place by showBlowOrPressDot, so that method depends on
     * configView having run first.
     */
    private RelativeLayout.LayoutParams paramsPress;//按压图标参数
    private LinearLayout.LayoutParams paramsBlow1, paramsBlow2, paramsBlow3;//动画图标参数

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cpr_train_left, null);
        unbinder = ButterKnife.bind(this, view);
        // Must come after binding, because configView reads and rewrites the bound views' layout
        // params.
        configView();
        return view;
    }

    @OnClick({R.id.tv_operate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_operate:
                // The label shows the action the next tap will take: while training runs it offers
                // to end, otherwise to start.
                mStart = !mStart;
                tvOperate.setText(mStart ? "结束培训" : "开始培训");
                ((CprTrainAct) mContext).startOrFinish(mStart, 0);
                break;
        }
    }

    /**
     * 设置完成状态
     */
    public void setStop() {
        // Only the local state and label change here; the activity is not called back, unlike a
        // button tap.
        mStart = false;
        tvOperate.setText("开始培训");
    }

    /**
     * 设置开始状态
     */
    public void setStart() {
        mStart = true;
        // The null check lets the activity call this before the views are bound or after they are
        // unbound, in which case only mStart changes.
        if (tvOperate != null) {
            tvOperate.setText("结束培训");
        }
    }

    /**
     * 按压和吹气状态变化
     *
     * @param press  按压值
     * @param blowCount 吹气值
     */
    public void showBlowOrPressDot(int press, int blowCount) {
        // Both dots are hidden and all three bar segments zeroed first, so a blow bar does not
        // linger when a press reading arrives.
        ivDotPress.setVisibility(View.GONE);
        ivDotBlow.setVisibility(View.GONE);
        paramsBlow1.width = 0;
        paramsBlow2.width = 0;
        paramsBlow3.width = 0;
        viewBlow1.setLayoutParams(paramsBlow1);
        viewBlow2.setLayoutParams(paramsBlow2);
        viewBlow3.setLayoutParams(paramsBlow3);
        // A negative value passes neither this check nor the later one, so its label keeps its
        // last text while dots and bar stay cleared.
        if (blowCount == 0) {
            tvBlowNum.setText("0ml");
        }
        if (press == 0) {
            tvPressNum.setText("0" + "mm");
            ivPressHeart.setImageResource(R.mipmap.img_press_heart1);
            // Press zero also shrinks the heart back to its base size of 60 scaled pixels, the
            // same size configView starts it at.
            paramsPress.width = paramsPress.height = (int) (60 * mRate);
            ivPressHeart.setLayoutParams(paramsPress);
        }

        // Blow is checked before press, so when both are above zero only the blow state is drawn
        // and the press label and heart keep their previous look.
        if (blowCount > 0) {
            ivDotBlow.setVisibility(View.VISIBLE);
            //吹气数值改变及动画变化
            if (blowCount <= 8) {
                tvBlowNum.setText(blowCount * 100 + "ml");
                paramsBlow1.width = (int) (18 * blowCount * mRate);
                paramsBlow2.width = 0;
                paramsBlow3.width = 0;
            } else if (blowCount <= 10) {
                tvBlowNum.setText(blowCount * 100 + "ml");
                paramsBlow1.width = (int) (144 * mRate);
                paramsBlow2.width = (int) (18 * (blowCount - 8) * mRate);
                paramsBlow3.width = 0;
            } else if (blowCount <= 12) {
                tvBlowNum.setText(blowCount * 100 + "ml");
                paramsBlow1.width = (int) (144 * mRate);
                paramsBlow2.width = (int) (36 * mRate);
                paramsBlow3.width = (int) (18 * (blowCount - 10) * mRate);
            } else {
                tvBlowNum.setText("1200ml");
                paramsBlow1.width = (int) (144 * mRate);
                paramsBlow2.width = (int) (36 * mRate);
                paramsBlow3.width = (int) (60 * mRate);
            }
            viewBlow1.setLayoutParams(paramsBlow1);
            viewBlow2.setLayoutParams(paramsBlow2);
            viewBlow3.setLayoutParams(paramsBlow3);
        } else if (press > 0) {
            ivDotPress.setVisibility(View.VISIBLE);
            //按压数值动画及数值变化
            int pressValue = (int) (press * 70f / 29f);
            tvPressNum.setText(pressValue + "mm");
            if (pressValue < 50) {
                ivPressHeart.setImageResource(R.mipmap.img_press_heart2);
            } else if (pressValue <= 60) {
                ivPressHeart.setImageResource(R.mipmap.img_press_heart3);
            } else {
                ivPressHeart.setImageResource(R.mipmap.img_press_heart4);
            }
            // Adds 60 scaled px per 29 units on top of the base 60: press 29 at mRate 1 gives
            // 120.
            paramsPress.width = paramsPress.height = (int) (mRate * (60 + press * 60f / 29f));
            ivPressHeart.setLayoutParams(paramsPress);
        }
    }

    private void configView() {
        // Read first because every size and margin below is multiplied by it.
        mRate = SPU.getScreenRate(mContext);
        //根据屏幕比例调整图标大小及位置
        ConstraintLayout.LayoutParams paramsPerson = (ConstraintLayout.LayoutParams) ivPerson.getLayoutParams();
        ConstraintLayout.LayoutParams paramsBlow = (ConstraintLayout.LayoutParams) ivDotBlow.getLayoutParams();
        ConstraintLayout.LayoutParams paramsPress = (ConstraintLayout.LayoutParams) ivDotPress.getLayoutParams();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutBlow.getLayoutParams();
        ConstraintLayout.LayoutParams paramsLayoutPress = (ConstraintLayout.LayoutParams) layoutHeart.getLayoutParams();
        // The field holds the heart icon's params inside its RelativeLayout; the local paramsPress
        // of the same name is the press dot's ConstraintLayout params.
        this.paramsPress = (RelativeLayout.LayoutParams) ivPressHeart.getLayoutParams();
        ConstraintLayout.LayoutParams v1 = (ConstraintLayout.LayoutParams) view1.getLayoutParams();
        ConstraintLayout.LayoutParams v2 = (ConstraintLayout.LayoutParams) view2.getLayoutParams();
        ConstraintLayout.LayoutParams v3 = (ConstraintLayout.LayoutParams) view3.getLayoutParams();
        // Stored as fields so showBlowOrPressDot can change these segment widths for each reading.
        paramsBlow1 = (LinearLayout.LayoutParams) viewBlow1.getLayoutParams();
        paramsBlow2 = (LinearLayout.LayoutParams) viewBlow2.getLayoutParams();
        paramsBlow3 = (LinearLayout.LayoutParams) viewBlow3.getLayoutParams();
        // Each design value is multiplied by mRate and truncated: at 1.5 the figure becomes 370 by
        // 387.
        paramsPerson.width = (int) (mRate * 247);
        paramsPerson.height = (int) (mRate * 258);
        paramsBlow.topMargin = (int) (mRate * 52);
        paramsBlow.rightMargin = (int) (mRate * 87);
        paramsPress.bottomMargin = (int) (mRate * 96);
        paramsPress.leftMargin = (int) (mRate * 88);
        params.width = (int) (mRate * 216);
        paramsLayoutPress.width = paramsLayoutPress.height = (int) (mRate * 160);
        // Only the first three cursors get a margin here; view4 keeps its layout value.
        v1.rightMargin = (int) (210 * mRate);
        v2.rightMargin = (int) (120 * mRate);
        v3.rightMargin = (int) (30 * mRate);
        this.paramsPress.width = this.paramsPress.height = (int) (60 * mRate);
        // Each edited params object is set back on its view so the new sizes and margins take
        // effect on the next layout pass.
        ivPressHeart.setLayoutParams(this.paramsPress);
        ivPerson.setLayoutParams(paramsPerson);
        ivDotBlow.setLayoutParams(paramsBlow);
        ivDotPress.setLayoutParams(paramsPress);
        layoutBlow.setLayoutParams(params);
        layoutHeart.setLayoutParams(paramsLayoutPress);
        view1.setLayoutParams(v1);
        view2.setLayoutParams(v2);
        view3.setLayoutParams(v3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView, so the check covers a view torn down before
        // binding happened.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
