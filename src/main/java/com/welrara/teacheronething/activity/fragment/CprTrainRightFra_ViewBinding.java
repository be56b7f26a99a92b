/*
 * Binds the view fields of a CprTrainRightFra from the given root and routes clicks on eight of
 * them to the fragment's single onViewClicked: six result views, the signature image and the
 * submit button. The other views, two RecyclerViews, the score layout, the score, result and date
 * texts, a check label and two pass images, are bound without listeners. Every lookup is required,
 * so a missing or mistyped view fails the binding at once. The clickable views are also held here
 * so unbind can detach their listeners after it clears the fragment's fields, and unbind may run
 * only once.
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

public class CprTrainRightFra_ViewBinding implements Unbinder {
  private CprTrainRightFra target;

  /**
   * Private copies of the eight clickable views, kept only so unbind can remove their listeners
   * once the fragment's fields are nulled.
   */
  private View tvRes1View;
  private View tvRes2View;
  private View tvRes3View;
  private View tvRes4View;
  private View tvRes5View;
  private View tvRes6View;
  private View ivSignatureView;
  private View tvSubmitView;

  /**
   * The caller supplies the root view; each field on the fragment is assigned here, so none can be
   * used before this constructor has run.
   */
  public CprTrainRightFra_ViewBinding(final CprTrainRightFra target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener, and the description names both, so a
    // failure message says which binding needed the view.
    view = Utils.findRequiredView(source, R.id.tv_res1, "field 'tvRes1' and method 'onViewClicked'");
    target.tvRes1 = Utils.castView(view, R.id.tv_res1, "field 'tvRes1'", TextView.class);
    tvRes1View = view;
    // Every clickable view gets its own debouncing listener, but each calls the same onViewClicked
    // with the clicked view as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_res2, "field 'tvRes2' and method 'onViewClicked'");
    target.tvRes2 = Utils.castView(view, R.id.tv_res2, "field 'tvRes2'", TextView.class);
    tvRes2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_res3, "field 'tvRes3' and method 'onViewClicked'");
    target.tvRes3 = Utils.castView(view, R.id.tv_res3, "field 'tvRes3'", TextView.class);
    tvRes3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_res4, "field 'tvRes4' and method 'onViewClicked'");
    target.tvRes4 = Utils.castView(view, R.id.tv_res4, "field 'tvRes4'", TextView.class);
    tvRes4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_res5, "field 'tvRes5' and method 'onViewClicked'");
    target.tvRes5 = Utils.castView(view, R.id.tv_res5, "field 'tvRes5'", TextView.class);
    tvRes5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_res6, "field 'tvRes6' and method 'onViewClicked'");
    target.tvRes6 = Utils.castView(view, R.id.tv_res6, "field 'tvRes6'", TextView.class);
    tvRes6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The two RecyclerViews are only bound here; nothing in this class sets adapters or layout
    // managers on them.
    target.rvFormCenter = Utils.findRequiredViewAsType(source, R.id.rv_form_center, "field 'rvFormCenter'", RecyclerView.class);
    target.rvFormBottom = Utils.findRequiredViewAsType(source, R.id.rv_form_bottom, "field 'rvFormBottom'", RecyclerView.class);
    target.layoutScore = Utils.findRequiredViewAsType(source, R.id.layout_score, "field 'layoutScore'", LinearLayout.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    // The signature image is the only ImageView among the clickable views; the pass images below
    // get no listener.
    view = Utils.findRequiredView(source, R.id.iv_signature, "field 'ivSignature' and method 'onViewClicked'");
    target.ivSignature = Utils.castView(view, R.id.iv_signature, "field 'ivSignature'", ImageView.class);
    ivSignatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three views are bound between the signature and submit listeners but get none of their
    // own.
    target.tvKeyCheck = Utils.findRequiredViewAsType(source, R.id.tv_key_check, "field 'tvKeyCheck'", TextView.class);
    target.ivPass = Utils.findRequiredViewAsType(source, R.id.iv_pass, "field 'ivPass'", ImageView.class);
    target.ivNotPass = Utils.findRequiredViewAsType(source, R.id.iv_not_pass, "field 'ivNotPass'", ImageView.class);
    // The last lookup and listener; a missing submit view fails the binding only after all the
    // earlier fields have already been set.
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
    CprTrainRightFra target = this.target;
    // Clearing this.target marks the binding as spent, which makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seventeen bound fields are nulled, the clickable ones as well, so the fragment holds no
    // view references after unbinding.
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

    // Each of the eight listeners is removed and its private view reference dropped, so the
    // anonymous listeners no longer keep the fragment reachable through those views.
    tvRes1View.setOnClickListener(null);
    tvRes1View = null;
    tvRes2View.setOnClickListener(null);
    tvRes2View = null;
    tvRes3View.setOnClickListener(null);
    tvRes3View = null;
    tvRes4View.setOnClickListener(null);
    tvRes4View = null;
    tvRes5View.setOnClickListener(null);
    tvRes5View = null;
    tvRes6View.setOnClickListener(null);
    tvRes6View = null;
    ivSignatureView.setOnClickListener(null);
    ivSignatureView = null;
    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
  }
}
