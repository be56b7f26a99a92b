/*
 * Binds the twenty-four views of the fracture score sheet into FractureOfLimbsFormAct's fields,
 * and unbind sets them back to null. It attaches no listeners, so besides target it keeps no
 * references of its own. ButterKnife.bind in the activity's onCreate creates this binding after
 * the content layout is set, and onDestroy calls unbind once.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class FractureOfLimbsFormAct_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which marks the binding as released.
   */
  private FractureOfLimbsFormAct target;

  /**
   * Searches from the window's decor view, which works only because the activity calls
   * setContentLayout before binding.
   */
  public FractureOfLimbsFormAct_ViewBinding(FractureOfLimbsFormAct target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws, with the field name in the message, if the id is missing or the view's
   * class differs, so a layout change that drops or retypes one of these views fails at bind time.
   */
  public FractureOfLimbsFormAct_ViewBinding(FractureOfLimbsFormAct target, View source) {
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.tvRes1 = Utils.findRequiredViewAsType(source, R.id.tv_res1, "field 'tvRes1'", TextView.class);
    target.tvRes2 = Utils.findRequiredViewAsType(source, R.id.tv_res2, "field 'tvRes2'", TextView.class);
    target.tvRes3 = Utils.findRequiredViewAsType(source, R.id.tv_res3, "field 'tvRes3'", TextView.class);
    target.tvRes4 = Utils.findRequiredViewAsType(source, R.id.tv_res4, "field 'tvRes4'", TextView.class);
    target.tvRes5 = Utils.findRequiredViewAsType(source, R.id.tv_res5, "field 'tvRes5'", TextView.class);
    target.tvRes6 = Utils.findRequiredViewAsType(source, R.id.tv_res6, "field 'tvRes6'", TextView.class);
    target.tvRes7 = Utils.findRequiredViewAsType(source, R.id.tv_res7, "field 'tvRes7'", TextView.class);
    target.ivRes8 = Utils.findRequiredViewAsType(source, R.id.iv_res8, "field 'ivRes8'", ImageView.class);
    target.tvRes9 = Utils.findRequiredViewAsType(source, R.id.tv_res9, "field 'tvRes9'", TextView.class);
    target.tvRes10 = Utils.findRequiredViewAsType(source, R.id.tv_res10, "field 'tvRes10'", TextView.class);
    target.ivRes11 = Utils.findRequiredViewAsType(source, R.id.iv_res11, "field 'ivRes11'", ImageView.class);
    target.tvRes12 = Utils.findRequiredViewAsType(source, R.id.tv_res12, "field 'tvRes12'", TextView.class);
    target.layoutScore = Utils.findRequiredViewAsType(source, R.id.layout_score, "field 'layoutScore'", LinearLayout.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.ivSignature = Utils.findRequiredViewAsType(source, R.id.iv_signature, "field 'ivSignature'", ImageView.class);
    target.tvKeyCheck = Utils.findRequiredViewAsType(source, R.id.tv_key_check, "field 'tvKeyCheck'", TextView.class);
    target.ivPass = Utils.findRequiredViewAsType(source, R.id.iv_pass, "field 'ivPass'", ImageView.class);
    target.ivNotPass = Utils.findRequiredViewAsType(source, R.id.iv_not_pass, "field 'ivNotPass'", ImageView.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
  }

  @Override
  public void unbind() {
    FractureOfLimbsFormAct target = this.target;
    // A second unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments every bound field is null; the activity's network callback checks
    // tvRes1 for null to detect this state.
    target.ivAvatar = null;
    target.tvName = null;
    target.tvInfo = null;
    target.tvRes1 = null;
    target.tvRes2 = null;
    target.tvRes3 = null;
    target.tvRes4 = null;
    target.tvRes5 = null;
    target.tvRes6 = null;
    target.tvRes7 = null;
    target.ivRes8 = null;
    target.tvRes9 = null;
    target.tvRes10 = null;
    target.ivRes11 = null;
    target.tvRes12 = null;
    target.layoutScore = null;
    target.tvScore = null;
    target.tvResult = null;
    target.tvDate = null;
    target.ivSignature = null;
    target.tvKeyCheck = null;
    target.ivPass = null;
    target.ivNotPass = null;
    target.tvSubmit = null;
  }
}
