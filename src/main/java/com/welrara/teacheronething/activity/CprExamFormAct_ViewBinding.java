/*
 * Attaches CprExamFormAct's view fields to the views with matching ids and later clears them. The
 * one-argument constructor uses the window's decor view as the root, so the activity's content
 * must be set before binding. The two-argument constructor looks up each field under that root.
 * unbind nulls every field and the stored target, and a second unbind throws. The activity gets an
 * instance through ButterKnife.bind(this) in onCreate and releases it in onDestroy.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class CprExamFormAct_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind; a null value is what marks the bindings as already cleared.
   */
  private CprExamFormAct target;

  public CprExamFormAct_ViewBinding(CprExamFormAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public CprExamFormAct_ViewBinding(CprExamFormAct target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in the message if the id is missing from the
    // layout or the view has the wrong type, so a layout change surfaces at bind time instead of
    // as a later NullPointerException.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.tvRes1 = Utils.findRequiredViewAsType(source, R.id.tv_res1, "field 'tvRes1'", TextView.class);
    target.tvRes2 = Utils.findRequiredViewAsType(source, R.id.tv_res2, "field 'tvRes2'", TextView.class);
    target.tvRes3 = Utils.findRequiredViewAsType(source, R.id.tv_res3, "field 'tvRes3'", TextView.class);
    target.tvRes4 = Utils.findRequiredViewAsType(source, R.id.tv_res4, "field 'tvRes4'", TextView.class);
    target.tvRes5 = Utils.findRequiredViewAsType(source, R.id.tv_res5, "field 'tvRes5'", TextView.class);
    target.tvRes6 = Utils.findRequiredViewAsType(source, R.id.tv_res6, "field 'tvRes6'", TextView.class);
    target.rvFormCenter = Utils.findRequiredViewAsType(source, R.id.rv_form_center, "field 'rvFormCenter'", RecyclerView.class);
    target.rvFormBottom = Utils.findRequiredViewAsType(source, R.id.rv_form_bottom, "field 'rvFormBottom'", RecyclerView.class);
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
    CprExamFormAct target = this.target;
    // Calling unbind twice is rejected here rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared so that a late network callback in the activity sees null views and
    // returns early instead of writing to detached views.
    target.ivAvatar = null;
    target.tvName = null;
    target.tvNumber = null;
    target.tvRes1 = null;
    target.tvRes2 = null;
    target.tvRes3 = null;
    target.tvRes4 = null;
    target.tvRes5 = null;
    target.tvRes6 = null;
    target.rvFormCenter = null;
    target.rvFormBottom = null;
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
