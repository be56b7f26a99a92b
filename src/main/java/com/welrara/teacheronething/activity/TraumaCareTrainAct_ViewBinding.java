/*
 * Binds TraumaCareTrainAct's view fields by id and routes taps on tv_operate to its click method,
 * and unbind reverses this. When built from the activity alone it looks views up under the
 * window's decor view. Each required lookup names its field in the error message, so a layout
 * lacking one of these ids fails at bind time.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.widget.DragProgressView;

public class TraumaCareTrainAct_ViewBinding implements Unbinder {
  private TraumaCareTrainAct target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View tvOperateView;

  public TraumaCareTrainAct_ViewBinding(TraumaCareTrainAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public TraumaCareTrainAct_ViewBinding(final TraumaCareTrainAct target, View source) {
    this.target = target;

    target.tvModeTitle = Utils.findRequiredViewAsType(source, R.id.tv_mode_title, "field 'tvModeTitle'", TextView.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tv_model, "field 'tvModel'", TextView.class);
    target.ivModel = Utils.findRequiredViewAsType(source, R.id.iv_model, "field 'ivModel'", ImageView.class);
    target.dp = Utils.findRequiredViewAsType(source, R.id.dp, "field 'dp'", DragProgressView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.tvKg = Utils.findRequiredViewAsType(source, R.id.tv_kg, "field 'tvKg'", TextView.class);
    target.ivModelBig = Utils.findRequiredViewAsType(source, R.id.iv_model_big, "field 'ivModelBig'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.tv_operate, "field 'tvOperate' and method 'click'");
    target.tvOperate = Utils.castView(view, R.id.tv_operate, "field 'tvOperate'", TextView.class);
    tvOperateView = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession before forwarding to
    // click, so one press does not toggle the session twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TraumaCareTrainAct target = this.target;
    // A second unbind throws because target was already cleared; nulling target first is what
    // makes this check work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvModeTitle = null;
    target.tvModel = null;
    target.ivModel = null;
    target.dp = null;
    target.tvResult = null;
    target.tvKg = null;
    target.ivModelBig = null;
    target.tvOperate = null;

    tvOperateView.setOnClickListener(null);
    tvOperateView = null;
  }
}
