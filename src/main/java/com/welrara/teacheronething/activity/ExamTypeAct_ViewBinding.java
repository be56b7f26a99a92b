/*
 * Looks up the views of the exam-type screen inside a root view, stores them in an ExamTypeAct's
 * fields, and sends clicks on seven of them to its onViewClicked method; unbind reverses all of
 * this. Each clickable view is also kept in a private field of this binding so that unbind can
 * remove its listener later. Construction must come first, and unbind may run only once
 * afterwards, because the second call finds target already null and throws.
 */
package com.welrara.teacheronething.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class ExamTypeAct_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; unbind sets it to null, and a null value marks the binding
   * as already cleared.
   */
  private ExamTypeAct target;

  /**
   * Kept only so unbind can clear the click listener on this view; the six view fields below serve
   * the same purpose.
   */
  private View layoutType1View;

  private View layoutType2View;

  private View layoutType3View;

  private View layoutType4View;

  private View tvHasHardwareView;

  private View tvNoHardwareView;

  private View ivSwitchView;

  /**
   * Searches from the window's decor view, so the activity must have set its content view before
   * this constructor runs.
   */
  public ExamTypeAct_ViewBinding(ExamTypeAct target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws, naming the field and method from its description string, if the
   * id is missing or the view has the wrong class, so a layout that drops or retypes a view fails
   * when binding instead of later.
   */
  public ExamTypeAct_ViewBinding(final ExamTypeAct target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_type1, "field 'layoutType1' and method 'onViewClicked'");
    target.layoutType1 = Utils.castView(view, R.id.layout_type1, "field 'layoutType1'", ConstraintLayout.class);
    layoutType1View = view;
    // The tapped view is passed on, so one onViewClicked method can tell all seven clickable views
    // apart by that argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_type2, "field 'layoutType2' and method 'onViewClicked'");
    target.layoutType2 = Utils.castView(view, R.id.layout_type2, "field 'layoutType2'", ConstraintLayout.class);
    layoutType2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_type3, "field 'layoutType3' and method 'onViewClicked'");
    target.layoutType3 = Utils.castView(view, R.id.layout_type3, "field 'layoutType3'", ConstraintLayout.class);
    layoutType3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_type4, "field 'layoutType4' and method 'onViewClicked'");
    target.layoutType4 = Utils.castView(view, R.id.layout_type4, "field 'layoutType4'", ConstraintLayout.class);
    layoutType4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The four date views, tvClose and tvOpen get no listener; they are only bound for display.
    target.tvDate1 = Utils.findRequiredViewAsType(source, R.id.tv_date1, "field 'tvDate1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_has_hardware, "field 'tvHasHardware' and method 'onViewClicked'");
    target.tvHasHardware = Utils.castView(view, R.id.tv_has_hardware, "field 'tvHasHardware'", TextView.class);
    tvHasHardwareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_no_hardware, "field 'tvNoHardware' and method 'onViewClicked'");
    target.tvNoHardware = Utils.castView(view, R.id.tv_no_hardware, "field 'tvNoHardware'", TextView.class);
    tvNoHardwareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDate2 = Utils.findRequiredViewAsType(source, R.id.tv_date2, "field 'tvDate2'", TextView.class);
    target.tvDate3 = Utils.findRequiredViewAsType(source, R.id.tv_date3, "field 'tvDate3'", TextView.class);
    target.tvDate4 = Utils.findRequiredViewAsType(source, R.id.tv_date4, "field 'tvDate4'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_switch, "field 'ivSwitch' and method 'onViewClicked'");
    target.ivSwitch = Utils.castView(view, R.id.iv_switch, "field 'ivSwitch'", ImageView.class);
    ivSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tvClose'", TextView.class);
    target.tvOpen = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tvOpen'", TextView.class);
  }

  @Override
  public void unbind() {
    ExamTypeAct target = this.target;
    // A repeated unbind stops here instead of clearing the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding view references after the binding is
    // released.
    target.layoutType1 = null;
    target.layoutType2 = null;
    target.layoutType3 = null;
    target.layoutType4 = null;
    target.tvDate1 = null;
    target.tvHasHardware = null;
    target.tvNoHardware = null;
    target.tvDate2 = null;
    target.tvDate3 = null;
    target.tvDate4 = null;
    target.ivSwitch = null;
    target.tvClose = null;
    target.tvOpen = null;

    // The anonymous listeners capture target, so removing them keeps the view tree from pointing
    // back to the activity.
    layoutType1View.setOnClickListener(null);
    layoutType1View = null;
    layoutType2View.setOnClickListener(null);
    layoutType2View = null;
    layoutType3View.setOnClickListener(null);
    layoutType3View = null;
    layoutType4View.setOnClickListener(null);
    layoutType4View = null;
    tvHasHardwareView.setOnClickListener(null);
    tvHasHardwareView = null;
    tvNoHardwareView.setOnClickListener(null);
    tvNoHardwareView = null;
    ivSwitchView.setOnClickListener(null);
    ivSwitchView = null;
  }
}
