/*
 * Binds a SignInAct to the views of its layout and later clears that binding. The constructor
 * finds each required view by id under a source view and stores it in the activity's fields. It
 * also gives four of those views a debouncing click listener that forwards to the activity's
 * onViewClicked. unbind() may run once: it nulls the activity's fields and removes those four
 * listeners through the references this object kept.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class SignInAct_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(). A null value marks the binding as already
   * cleared.
   */
  private SignInAct target;

  /**
   * Kept only so unbind() can remove the click listener. The target field holds the same view cast
   * to ImageView.
   */
  private View ivSwitchView;

  private View tvStudentPageView;

  private View tvTeacherPageView;

  private View tvQrCodeView;

  public SignInAct_ViewBinding(SignInAct target) {
    // Searches the window's decor view, so the activity's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SignInAct_ViewBinding(final SignInAct target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is absent under source, and the
    // description string names the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.iv_switch, "field 'ivSwitch' and method 'onViewClicked'");
    // castView throws if the found view is not an ImageView, so a layout change of view type fails
    // here at bind time.
    target.ivSwitch = Utils.castView(view, R.id.iv_switch, "field 'ivSwitch'", ImageView.class);
    ivSwitchView = view;
    // DebouncingOnClickListener drops a second click that arrives before it re-enables itself, so
    // a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views only get fields and no listener, so there is nothing to detach for them in
    // unbind().
    target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tvClose'", TextView.class);
    target.tvOpen = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tvOpen'", TextView.class);
    target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tv_teacher, "field 'tvTeacher'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_student_page, "field 'tvStudentPage' and method 'onViewClicked'");
    target.tvStudentPage = Utils.castView(view, R.id.tv_student_page, "field 'tvStudentPage'", TextView.class);
    tvStudentPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_teacher_page, "field 'tvTeacherPage' and method 'onViewClicked'");
    target.tvTeacherPage = Utils.castView(view, R.id.tv_teacher_page, "field 'tvTeacherPage'", TextView.class);
    tvTeacherPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tv_qr_code only gets a click listener and has no field on the target. tvQrCodeView is the
    // only reference kept for unbind().
    view = Utils.findRequiredView(source, R.id.tv_qr_code, "method 'onViewClicked'");
    tvQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SignInAct target = this.target;
    // A second unbind() fails here instead of running into the view references that the first call
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSwitch = null;
    target.tvClose = null;
    target.tvOpen = null;
    target.tvTeacher = null;
    target.tvType = null;
    target.tvDate = null;
    target.tvStudentPage = null;
    target.tvTeacherPage = null;

    ivSwitchView.setOnClickListener(null);
    ivSwitchView = null;
    tvStudentPageView.setOnClickListener(null);
    tvStudentPageView = null;
    tvTeacherPageView.setOnClickListener(null);
    tvTeacherPageView = null;
    tvQrCodeView.setOnClickListener(null);
    tvQrCodeView = null;
  }
}
