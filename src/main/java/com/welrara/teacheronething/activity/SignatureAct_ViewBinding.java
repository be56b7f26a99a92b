/*
 * Binds a SignatureAct to its layout: the signature image, the modify, clear and submit buttons,
 * the plain mView and the SignView pad. The three buttons get debouncing click listeners that
 * forward to the activity's onViewClicked. unbind() may run once; it nulls the activity's fields
 * and removes those listeners through the references kept here.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.widget.SignView;

public class SignatureAct_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(). A null value means a second unbind() call throws.
   */
  private SignatureAct target;

  /**
   * Held only so unbind() can detach the listener from each clickable view.
   */
  private View tvModifyView;

  private View tvClearView;

  private View tvSubmitView;

  public SignatureAct_ViewBinding(SignatureAct target) {
    // Uses the window's decor view as the source, so the activity's content layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public SignatureAct_ViewBinding(final SignatureAct target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is missing or the view is not
    // an ImageView.
    target.oldSignature = Utils.findRequiredViewAsType(source, R.id.old_signature, "field 'oldSignature'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_modify, "field 'tvModify' and method 'onViewClicked'");
    target.tvModify = Utils.castView(view, R.id.tv_modify, "field 'tvModify'", TextView.class);
    tvModifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // mView is typed as plain View, so no cast is needed and any view type under this id is
    // accepted.
    target.mView = Utils.findRequiredView(source, R.id.view, "field 'mView'");
    // The custom SignView must sit under this id, or binding fails at the cast.
    target.sign = Utils.findRequiredViewAsType(source, R.id.sign, "field 'sign'", SignView.class);
    view = Utils.findRequiredView(source, R.id.tv_clear, "field 'tvClear' and method 'onViewClicked'");
    target.tvClear = Utils.castView(view, R.id.tv_clear, "field 'tvClear'", TextView.class);
    tvClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    tvSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SignatureAct target = this.target;
    // Guards against a second call, which would otherwise hit the view references already nulled
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldSignature = null;
    target.tvModify = null;
    target.mView = null;
    target.sign = null;
    target.tvClear = null;
    target.tvSubmit = null;

    tvModifyView.setOnClickListener(null);
    tvModifyView = null;
    tvClearView.setOnClickListener(null);
    tvClearView = null;
    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
  }
}
