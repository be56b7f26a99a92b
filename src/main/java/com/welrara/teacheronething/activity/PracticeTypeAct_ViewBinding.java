/*
 * Binding that routes taps on the four PracticeTypeAct tiles to onViewClicked and detaches them on
 * unbind. Each tile is found as a required view, kept in a field, and given a debouncing listener.
 * unbind() clears the target and then removes each listener in the order the tiles were bound.
 */
package com.welrara.teacheronething.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class PracticeTypeAct_ViewBinding implements Unbinder {
  /**
   * Set while bound and cleared by unbind(), which treats null as already unbound.
   */
  private PracticeTypeAct target;

  private View img1View;

  private View img2View;

  private View img3View;

  private View img4View;

  public PracticeTypeAct_ViewBinding(PracticeTypeAct target) {
    // Binds against the decor view, so setContentLayout must run before ButterKnife.bind, as it
    // does in PracticeTypeAct.
    this(target, target.getWindow().getDecorView());
  }

  public PracticeTypeAct_ViewBinding(final PracticeTypeAct target, View source) {
    this.target = target;

    View view;
    // Binding fails with an exception if the layout has no such id, naming onViewClicked in the
    // message.
    view = Utils.findRequiredView(source, R.id.img1, "method 'onViewClicked'");
    img1View = view;
    // The debouncing listener collapses rapid repeat taps, so a double tap cannot open
    // BleConfiguredAct or TrialExamAct twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img2, "method 'onViewClicked'");
    img2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img3, "method 'onViewClicked'");
    img3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img4, "method 'onViewClicked'");
    img4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PracticeTypeAct target = this.target;
    // Throws on a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view drops its listener, which holds the activity, and the view reference is then
    // cleared.
    img1View.setOnClickListener(null);
    img1View = null;
    img2View.setOnClickListener(null);
    img2View = null;
    img3View.setOnClickListener(null);
    img3View = null;
    img4View.setOnClickListener(null);
    img4View = null;
  }
}
