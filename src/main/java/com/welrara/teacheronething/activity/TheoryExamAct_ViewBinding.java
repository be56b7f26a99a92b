/*
 * Looks up each view field of TheoryExamAct by id in a root view and assigns it, and forwards
 * clicks on the pager arrows, the page label, the total label and the backdrop to onViewClicked;
 * unbind reverses both steps. Each required lookup in Butter Knife fails with an exception naming
 * the field when its id is missing or the view has the wrong type, so the layout must contain all
 * of them. target stays set until unbind, and a second unbind throws.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class TheoryExamAct_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private TheoryExamAct target;

  private View view;

  private View tvLastView;

  private View tvNextView;

  private View tvPagesView;

  private View tvTotalView;

  public TheoryExamAct_ViewBinding(TheoryExamAct target) {
    // The window's decor view is the root, so lookups search the whole activity content set by
    // setContentLayout.
    this(target, target.getWindow().getDecorView());
  }

  public TheoryExamAct_ViewBinding(final TheoryExamAct target, View source) {
    this.target = target;

    // The quoted text names the field in the exception thrown when the lookup fails.
    target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tv_teacher, "field 'tvTeacher'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", EditText.class);
    target.rvNumber = Utils.findRequiredViewAsType(source, R.id.rv_number, "field 'rvNumber'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.linePage = Utils.findRequiredView(source, R.id.line_page, "field 'linePage'");
    target.layoutPage = Utils.findRequiredViewAsType(source, R.id.layout_page, "field 'layoutPage'", ConstraintLayout.class);
    // One local view handles all five clickable views. tvLastView, tvNextView, tvPagesView and
    // tvTotalView each keep one of them so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_last, "field 'tvLast' and method 'onViewClicked'");
    target.tvLast = Utils.castView(view, R.id.tv_last, "field 'tvLast'", ImageView.class);
    tvLastView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks, so a double tap on an arrow
    // moves only one page.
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
    // tv_page is only displayed and gets no listener.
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
    view = Utils.findRequiredView(source, R.id.tv_total, "field 'tvTotal' and method 'onViewClicked'");
    target.tvTotal = Utils.castView(view, R.id.tv_total, "field 'tvTotal'", TextView.class);
    tvTotalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rvPageNum = Utils.findRequiredViewAsType(source, R.id.rv_page_num, "field 'rvPageNum'", RecyclerView.class);
    // After this assignment view holds the backdrop. Together with tvLastView to tvTotalView it
    // covers all five clickable views.
    view = Utils.findRequiredView(source, R.id.view, "field 'bgView' and method 'onViewClicked'");
    target.bgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TheoryExamAct target = this.target;
    // A repeat call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding already counts as cleared while the teardown below
    // runs.
    this.target = null;

    // Nulling the fields removes the activity's references to the views.
    target.tvTeacher = null;
    target.tvType = null;
    target.tvDate = null;
    target.etNumber = null;
    target.rvNumber = null;
    target.tvEmpty = null;
    target.linePage = null;
    target.layoutPage = null;
    target.tvLast = null;
    target.tvNext = null;
    target.tvPage = null;
    target.tvPages = null;
    target.tvTotal = null;
    target.rvPageNum = null;
    target.bgView = null;

    // view is the backdrop at this point, not tv_last. tv_last is cleared through tvLastView.
    view.setOnClickListener(null);
    view = null;
    // Each of these views was stored only so its listener could be removed here.
    tvLastView.setOnClickListener(null);
    tvLastView = null;
    tvNextView.setOnClickListener(null);
    tvNextView = null;
    tvPagesView.setOnClickListener(null);
    tvPagesView = null;
    tvTotalView.setOnClickListener(null);
    tvTotalView = null;
  }
}
