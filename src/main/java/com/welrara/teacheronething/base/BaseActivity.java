/*
 * Base screen for subclasses. onCreate installs a shared title-bar layout, registers the activity
 * with AppManager, styles the window and status bar, and wires the back icon and the right
 * subtitle to overridable hooks. Subclasses then put their own layout into the content area and
 * adjust the bar through the setters. The goToActivity family starts other screens with a slide-in
 * animation. backOnClick and the hardware back key both close the screen with a slide-out, and
 * onDestroy removes the activity from AppManager again.
 */
package com.welrara.teacheronething.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.utils.DoubleClickUtils;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.SPU;

public abstract class BaseActivity extends AppCompatActivity {

    protected AppManager appManager = AppManager.getAppManager();
    /**
     * Captured in onCreate and null until then, which is why setTitleBackColor checks it.
     */
    private Window window;

    private ConstraintLayout layoutBaseRoot;        //Root布局
    private ConstraintLayout layoutContent;         //内部布局
    private ImageView ivBaseBack;                   //回退icon
    private TextView tvBaseTitle;                   //导航标题
    private TextView tvBaseSub;                     //导航副标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must be set before the findViewById calls below. Otherwise they return null,
        // and the setters that check these fields do nothing.
        setContentView(R.layout.activity_common_title);
        appManager.addActivity(this);
        window = this.getWindow();
        NavigationBarUtil.focusNotAle(window);
        NavigationBarUtil.hideNavigationBar(window);
        NavigationBarUtil.clearFocusNotAle(window);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // setStatusBarColor to take effect. setTitleBackColor later replaces the white set here.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.WHITE);

        layoutBaseRoot = findViewById(R.id.layout_base_root);
        ivBaseBack = findViewById(R.id.iv_base_back);
        tvBaseTitle = findViewById(R.id.tv_base_title);
        tvBaseSub = findViewById(R.id.tv_base_sub);
        layoutContent = findViewById(R.id.layout_content);

        layoutBaseRoot.setPadding(0, SPU.getStatusHeight(this),0,0);

        // The lambdas dispatch to the hooks virtually, so a subclass override of backOnClick or
        // rightOnClick applies to these taps. rightOnClick does nothing by default.
        ivBaseBack.setOnClickListener(V -> backOnClick());
        tvBaseSub.setOnClickListener(V -> rightOnClick());

    }
    /**
     * 对布局部分进行填充
     * @param resID
     */
    public void setContentLayout(int resID){
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout params of the XML root, so MATCH_PARENT
        // params are set by hand on the next line. Each call adds one more child, so calling it
        // twice stacks two layouts.
        View view = inflater.inflate(resID,null);
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // layoutContent is null until BaseActivity.onCreate has run, so a call made earlier
        // inflates the view and silently drops it.
        if(layoutContent != null){
            layoutContent.addView(view);
        }
    }

    /**
     * 对布局部分进行填充
     * @param resID
     */
    public void setContentLayoutNoTitle(int resID){
        // Only the title text is hidden. The back icon and the right subtitle stay visible.
        if(tvBaseTitle != null){
            tvBaseTitle.setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(resID,null);
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(layoutContent != null){
            layoutContent.addView(view);
        }
    }


    /**
     * Starts c only when DoubleClickUtils.check() returns false; otherwise the call does nothing.
     * Unlike the one-argument overload, c is not checked for null.
     */
    public void goToActivity(Class c, Bundle data) {
        if (!DoubleClickUtils.check()) {
            Intent intent = new Intent(this, c);
            if (data != null) {
                intent.putExtras(data);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.into_right, R.anim.stay_still);
        }
    }

    /**
     * Same launch as goToActivity but without the DoubleClickUtils check, so startActivity runs on
     * every call.
     */
    public void goToActivityAtOnce(Class c, Bundle data) {
        Intent intent = new Intent(this, c);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.into_right, R.anim.stay_still);
    }


    /**
     * requestCode comes back to this activity's onActivityResult. Like goToActivity, the start is
     * skipped when DoubleClickUtils.check() returns true.
     */
    public void goToActivityForResult(Class c, Bundle data, int requestCode) {
        if (!DoubleClickUtils.check()) {
            Intent intent = new Intent(this, c);
            if (data != null) {
                intent.putExtras(data);
            }
            startActivityForResult(intent, requestCode);
            overridePendingTransition(R.anim.into_right, R.anim.stay_still);
        }
    }

    /**
     * The one-argument overloads ignore a null c instead of passing it on.
     */
    public void goToActivity(Class c) {
        if (c != null) {
            goToActivity(c, null);
        }
    }
    /**
     * No null check, no extras and no DoubleClickUtils check.
     */
    public void goToActivityQuick(Class c) {
        this.startActivity(new Intent(this, c));
        overridePendingTransition(R.anim.into_right, R.anim.stay_still);
    }

    public void goToActivityAtOnce(Class c) {
        if (c != null) {
            goToActivityAtOnce(c, null);
        }
    }

    public void goToActivityForResult(Class c, int requestCode) {
        if (c != null) {
            goToActivityForResult(c, null, requestCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置标题栏
     * @param leftText 左标题
     * @param rightText 右标题
     * @param rightTextColorId 右侧标题颜色
     */
    public void setTitle(String leftText, String rightText, int rightTextColorId){
        if(tvBaseTitle == null || tvBaseSub == null){
            return;
        }
        tvBaseTitle.setText(leftText);
        tvBaseSub.setText(rightText);
        // A rightTextColorId of 0 falls back to R.color.col_101010, since 0 is never a valid
        // resource id. Any other value must be a color resource id, not a color int.
        tvBaseSub.setTextColor(getResources().getColor(rightTextColorId==0? R.color.col_101010 : rightTextColorId));
    }

    /**
     * 设置标题栏的背景颜色
     * @param colorId
     */
    public void setTitleBackColor(int colorId){
        if(layoutBaseRoot == null){
            return;
        }
        // colorId serves both as a background resource and as a color resource for the status bar,
        // so it must name a color resource.
        layoutBaseRoot.setBackgroundResource(colorId);
        if(window != null){
            window.setStatusBarColor(getResources().getColor(colorId));
        }
    }

    public void setBackStyle(int style){
        if(ivBaseBack == null){
            return;
        }
        // A style of 1 selects the white back icon, and every other value selects the default
        // icon.
        ivBaseBack.setImageResource(style == 1 ? R.mipmap.img_back_white: R.mipmap.img_back);
    }

    public void setBackEnabled(boolean enable){
        if(ivBaseBack == null){
            return;
        }
        // A disabled icon no longer runs backOnClick on tap, but the hardware back key still does
        // through onKeyDown.
        ivBaseBack.setEnabled(enable);
    }

    public void rightOnClick(){}


    public void backOnClick() {
        finish();
        // The 0 means no enter animation for the screen underneath, while out_right plays as this
        // one leaves.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to backOnClick, so overriding backOnClick changes both
        // the icon and the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backOnClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        appManager.finishActivity(this);
    }
}
