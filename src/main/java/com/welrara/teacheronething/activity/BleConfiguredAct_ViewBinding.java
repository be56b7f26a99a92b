/*
 * Binds BleConfiguredAct's rvBle field to the R.id.rv_ble view and clears it on unbind. The
 * one-argument constructor searches under the window's decor view.
 */
package com.welrara.teacheronething.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrara.teacheronething.R;

public class BleConfiguredAct_ViewBinding implements Unbinder {
  private BleConfiguredAct target;

  public BleConfiguredAct_ViewBinding(BleConfiguredAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public BleConfiguredAct_ViewBinding(BleConfiguredAct target, View source) {
    this.target = target;

    target.rvBle = Utils.findRequiredViewAsType(source, R.id.rv_ble, "field 'rvBle'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BleConfiguredAct target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvBle = null;
  }
}
