/*
 * Wires the fragment's views and click handlers in ButterKnife's generated binding form: the
 * constructor looks up each view by id in the inflated layout, stores it in the fragment's fields
 * and forwards taps on the six clickable views to onViewClicked. unbind reverses this by nulling
 * the fields and removing the listeners, and it may run only once.
 */
package com.welrara.teacheronething.activity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class TraumaRescueLeftFra_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, and that is how a second call is detected.
   */
  private TraumaRescueLeftFra target;

  /**
   * The six clickable views are kept here so unbind can still remove their listeners after the
   * fragment's own fields are cleared.
   */
  private View tvRes1Click;
  private View tvRes2Click;
  private View tvRes3Click;
  private View tvRes4Click;
  private View ivSignatureClick;
  private View tvSubmitClick;

  public TraumaRescueLeftFra_ViewBinding(final TraumaRescueLeftFra target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_res1, "field 'tvRes1' and method 'onViewClicked'");
    target.tvRes1 = Utils.castView(view, R.id.tv_res1, "field 'tvRes1'", TextView.class);
    tvRes1Click = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has handled the
    // previous one, so a fast double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_res2, "field 'tvRes2' and method 'onViewClicked'");
    target.tvRes2 = Utils.castView(view, R.id.tv_res2, "field 'tvRes2'", TextView.class);
    tvRes2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_res3, "field 'tvRes3' and method 'onViewClicked'");
    target.tvRes3 = Utils.castView(view, R.id.tv_res3, "field 'tvRes3'", TextView.class);
    tvRes3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_res4, "field 'tvRes4' and method 'onViewClicked'");
    target.tvRes4 = Utils.castView(view, R.id.tv_res4, "field 'tvRes4'", TextView.class);
    tvRes4Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are looked up and cast in one call.
    target.rvForm = Utils.findRequiredViewAsType(source, R.id.rv_form, "field 'rvForm'", RecyclerView.class);
    target.layoutScore = Utils.findRequiredViewAsType(source, R.id.layout_score, "field 'layoutScore'", LinearLayout.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_signature, "field 'ivSignature' and method 'onViewClicked'");
    target.ivSignature = Utils.castView(view, R.id.iv_signature, "field 'ivSignature'", ImageView.class);
    ivSignatureClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvKeyCheck = Utils.findRequiredViewAsType(source, R.id.tv_key_check, "field 'tvKeyCheck'", TextView.class);
    target.ivPass = Utils.findRequiredViewAsType(source, R.id.iv_pass, "field 'ivPass'", ImageView.class);
    target.ivNotPass = Utils.findRequiredViewAsType(source, R.id.iv_not_pass, "field 'ivNotPass'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    tvSubmitClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TraumaRescueLeftFra target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what lets the fragment's network callbacks tell that its view is gone.
    target.tvRes1 = null;
    target.tvRes2 = null;
    target.tvRes3 = null;
    target.tvRes4 = null;
    target.rvForm = null;
    target.layoutScore = null;
    target.tvScore = null;
    target.tvResult = null;
    target.tvDate = null;
    target.ivSignature = null;
    target.tvKeyCheck = null;
    target.ivPass = null;
    target.ivNotPass = null;
    target.tvSubmit = null;

    // Listeners are removed so the detached views no longer hold a reference to the fragment.
    tvRes1Click.setOnClickListener(null);
    tvRes1Click = null;
    tvRes2Click.setOnClickListener(null);
    tvRes2Click = null;
    tvRes3Click.setOnClickListener(null);
    tvRes3Click = null;
    tvRes4Click.setOnClickListener(null);
    tvRes4Click = null;
    ivSignatureClick.setOnClickListener(null);
    ivSignatureClick = null;
    tvSubmitClick.setOnClickListener(null);
    tvSubmitClick = null;
  }
}
