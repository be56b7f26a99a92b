/*
 * Binding that connects the four PersonalAct entries to onViewClicked and removes those
 * connections when unbound. The constructor finds each required view, keeps a reference to it, and
 * sets a debouncing click listener. unbind() clears the target first and then detaches each
 * listener.
 */
package com.welrara.teacheronething.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class PersonalAct_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound. unbind() uses this to detect a second call.
   */
  private PersonalAct target;

  private View tvLoggerView;

  private View tvModifyPassView;

  private View tvSignatureView;

  private View tvLogoutView;

  public PersonalAct_ViewBinding(PersonalAct target) {
    // Uses the window's decor view as the root, so the content layout must be set before binding,
    // as PersonalAct does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public PersonalAct_ViewBinding(final PersonalAct target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout. The description text names the
    // method in that error.
    view = Utils.findRequiredView(source, R.id.tv_logger, "method 'onViewClicked'");
    tvLoggerView = view;
    // DebouncingOnClickListener ignores taps that arrive before the previous one has been handled,
    // so a quick double tap triggers one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_modify_pass, "method 'onViewClicked'");
    tvModifyPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_signature, "method 'onViewClicked'");
    tvSignatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onViewClicked'");
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PersonalAct target = this.target;
    // A second unbind throws instead of failing later on the views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener also releases the anonymous listener that holds the activity.
    tvLoggerView.setOnClickListener(null);
    tvLoggerView = null;
    tvModifyPassView.setOnClickListener(null);
    tvModifyPassView = null;
    tvSignatureView.setOnClickListener(null);
    tvSignatureView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
  }
}
