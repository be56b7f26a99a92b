/*
 * Binds the views of a VersionLogAct layout to the activity's fields and sends clicks on three of
 * them to the activity's single onViewClicked, then undoes both in unbind. The two-argument
 * constructor looks up each id under the given root, and a required view that is missing or of the
 * wrong type fails the binding at once. The three clickable views are also held in this object's
 * own fields, because unbind clears the activity's fields first and still needs those views to
 * detach their listeners. unbind may run only once; a second call throws.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class VersionLogAct_ViewBinding implements Unbinder {
  private VersionLogAct target;

  /**
   * Private copies of the clickable views, kept only so unbind can remove their listeners after
   * the target's fields are nulled.
   */
  private View tvLastView;
  private View tvNextView;
  private View tvPagesView;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content must already be set
   * when this runs or the required lookups fail.
   */
  public VersionLogAct_ViewBinding(VersionLogAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public VersionLogAct_ViewBinding(final VersionLogAct target, View source) {
    this.target = target;

    target.rvNumber = Utils.findRequiredViewAsType(source, R.id.rv_number, "field 'rvNumber'", RecyclerView.class);
    target.linePage = Utils.findRequiredView(source, R.id.line_page, "field 'linePage'");
    target.layoutPage = Utils.findRequiredViewAsType(source, R.id.layout_page, "field 'layoutPage'", LinearLayout.class);
    View view;
    // One lookup serves both the field and the click listener, and the description names both, so
    // a failure message says which binding needed it.
    view = Utils.findRequiredView(source, R.id.tv_last, "field 'tvLast' and method 'onViewClicked'");
    target.tvLast = Utils.castView(view, R.id.tv_last, "field 'tvLast'", ImageView.class);
    tvLastView = view;
    // The debouncing listener drops a click that follows another too closely, so quick repeated
    // taps do not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", ImageView.class);
    tvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tvPage is bound between the clickable views but gets no listener.
    target.tvPage = Utils.findRequiredViewAsType(source, R.id.tv_page, "field 'tvPage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_pages, "field 'tvPages' and method 'onViewClicked'");
    target.tvPages = Utils.castView(view, R.id.tv_pages, "field 'tvPages'", TextView.class);
    tvPagesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    VersionLogAct target = this.target;
    // Clearing this.target marks the binding as spent, which makes a second unbind fail here
    // instead of touching already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvNumber = null;
    target.linePage = null;
    target.layoutPage = null;
    target.tvLast = null;
    target.tvNext = null;
    target.tvPage = null;
    target.tvPages = null;
    target.tvTotal = null;
    target.tvEmpty = null;

    // Removing the listener drops the anonymous listener's reference to the activity along with
    // it.
    tvLastView.setOnClickListener(null);
    tvLastView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;
    tvPagesView.setOnClickListener(null);
    tvPagesView = null;
  }
}
