/*
 * Assigns each view field of a CprTrainLeftFra from the given root view and routes clicks on the
 * operate button to the fragment's onViewClicked through a debouncing listener. Every lookup is
 * required, so a missing or mistyped view fails the binding at once. The button is also held here
 * so unbind can detach its listener after clearing the fragment's fields. There is only the
 * two-argument constructor, so the caller supplies the root, and unbind may run only once.
 */
package com.welrara.teacheronething.activity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class CprTrainLeftFra_ViewBinding implements Unbinder {
  private CprTrainLeftFra target;

  /**
   * Kept only so unbind can remove the button's listener after the fragment's field is nulled.
   */
  private View tvOperateView;

  public CprTrainLeftFra_ViewBinding(final CprTrainLeftFra target, View source) {
    this.target = target;

    // The fragment's view fields are assigned only here, so they stay null until this constructor
    // has run.
    target.ivPerson = Utils.findRequiredViewAsType(source, R.id.iv_person, "field 'ivPerson'", ImageView.class);
    target.ivDotBlow = Utils.findRequiredViewAsType(source, R.id.iv_dot_blow, "field 'ivDotBlow'", ImageView.class);
    target.ivDotPress = Utils.findRequiredViewAsType(source, R.id.iv_dot_press, "field 'ivDotPress'", ImageView.class);
    target.layoutBlow = Utils.findRequiredViewAsType(source, R.id.layout_blow, "field 'layoutBlow'", LinearLayout.class);
    // The bar segments and cursors are bound as plain View, so no type check is made for them.
    target.viewBlow1 = Utils.findRequiredView(source, R.id.view_blow1, "field 'viewBlow1'");
    target.viewBlow2 = Utils.findRequiredView(source, R.id.view_blow2, "field 'viewBlow2'");
    target.viewBlow3 = Utils.findRequiredView(source, R.id.view_blow3, "field 'viewBlow3'");
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
    target.layoutHeart = Utils.findRequiredViewAsType(source, R.id.layout_heart, "field 'layoutHeart'", RelativeLayout.class);
    target.ivPressHeart = Utils.findRequiredViewAsType(source, R.id.iv_press_heart, "field 'ivPressHeart'", ImageView.class);
    target.tvPressNum = Utils.findRequiredViewAsType(source, R.id.tv_press_num, "field 'tvPressNum'", TextView.class);
    target.tvBlowNum = Utils.findRequiredViewAsType(source, R.id.tv_blow_num, "field 'tvBlowNum'", TextView.class);
    View view;
    // One lookup serves both the field and the listener, and the description names both, so a
    // failure message says which binding needed the view.
    view = Utils.findRequiredView(source, R.id.tv_operate, "field 'tvOperate' and method 'onViewClicked'");
    target.tvOperate = Utils.castView(view, R.id.tv_operate, "field 'tvOperate'", TextView.class);
    tvOperateView = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap
    // cannot toggle training twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CprTrainLeftFra target = this.target;
    // Clearing this.target marks the binding as spent, which makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPerson = null;
    target.ivDotBlow = null;
    target.ivDotPress = null;
    target.layoutBlow = null;
    target.viewBlow1 = null;
    target.viewBlow2 = null;
    target.viewBlow3 = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.view4 = null;
    target.layoutHeart = null;
    target.ivPressHeart = null;
    target.tvPressNum = null;
    target.tvBlowNum = null;
    target.tvOperate = null;

    // Removing the listener drops the anonymous listener's reference to the fragment.
    tvOperateView.setOnClickListener(null);
    tvOperateView = null;
  }
}
