/*
 * Binds the views of CprManualExamAct: each required view is looked up under a source view, cast
 * and stored in the activity's fields. Clicks on the six result labels, the signature image and
 * the submit button all go through debouncing listeners to the activity's single onViewClicked,
 * which receives the tapped view. The clickable views are also kept in this object's own fields so
 * that unbind can detach their listeners after it has cleared the activity's fields. The
 * constructor must run once the activity's layout is in place, and unbind may run only once.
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

public class CprManualExamAct_ViewBinding implements Unbinder {
    /**
     * Non-null while bindings are live; unbind sets it to null and uses that to reject a second
     * call.
     */
    private CprManualExamAct target;

    /**
     * The listener-bearing views are held here, not read back from the activity, because unbind
     * nulls the activity's fields before it removes the listeners.
     */
    private View tvRes1ClickView;
    private View tvRes2ClickView;
    private View tvRes3ClickView;
    private View tvRes4ClickView;
    private View tvRes5ClickView;
    private View tvRes6ClickView;
    private View ivSignatureClickView;
    private View tvSubmitClickView;

    /**
     * Searches the whole decor view, so the content layout must already be set, or the first
     * lookup throws.
     */
    public CprManualExamAct_ViewBinding(CprManualExamAct target) {
        this(target, target.getWindow().getDecorView());
    }

    public CprManualExamAct_ViewBinding(final CprManualExamAct target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException, quoting the given description, when
        // the id is absent or the view is not an ImageView.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
        // A clickable view is fetched untyped first because the same object is both cast into the
        // typed field and used as the click target; the description names both the field and the
        // method so a lookup failure points at each.
        View tvRes1View = Utils.findRequiredView(source, R.id.tv_res1, "field 'tvRes1' and method 'onViewClicked'");
        target.tvRes1 = Utils.castView(tvRes1View, R.id.tv_res1, "field 'tvRes1'", TextView.class);
        tvRes1ClickView = tvRes1View;
        // DebouncingOnClickListener drops a repeat tap that comes before the earlier one has been
        // handled, so a double tap yields one onViewClicked call.
        tvRes1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every listener here passes the tapped view itself, so onViewClicked has to tell
                // the eight clickable views apart by their id.
                target.onViewClicked(p0);
            }
        });
        View tvRes2View = Utils.findRequiredView(source, R.id.tv_res2, "field 'tvRes2' and method 'onViewClicked'");
        target.tvRes2 = Utils.castView(tvRes2View, R.id.tv_res2, "field 'tvRes2'", TextView.class);
        tvRes2ClickView = tvRes2View;
        tvRes2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View tvRes3View = Utils.findRequiredView(source, R.id.tv_res3, "field 'tvRes3' and method 'onViewClicked'");
        target.tvRes3 = Utils.castView(tvRes3View, R.id.tv_res3, "field 'tvRes3'", TextView.class);
        tvRes3ClickView = tvRes3View;
        tvRes3View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View tvRes4View = Utils.findRequiredView(source, R.id.tv_res4, "field 'tvRes4' and method 'onViewClicked'");
        target.tvRes4 = Utils.castView(tvRes4View, R.id.tv_res4, "field 'tvRes4'", TextView.class);
        tvRes4ClickView = tvRes4View;
        tvRes4View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View tvRes5View = Utils.findRequiredView(source, R.id.tv_res5, "field 'tvRes5' and method 'onViewClicked'");
        target.tvRes5 = Utils.castView(tvRes5View, R.id.tv_res5, "field 'tvRes5'", TextView.class);
        tvRes5ClickView = tvRes5View;
        tvRes5View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View tvRes6View = Utils.findRequiredView(source, R.id.tv_res6, "field 'tvRes6' and method 'onViewClicked'");
        target.tvRes6 = Utils.castView(tvRes6View, R.id.tv_res6, "field 'tvRes6'", TextView.class);
        tvRes6ClickView = tvRes6View;
        tvRes6View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Display-only views from here to tvDate get a field and no listener, so unbind has
        // nothing to detach for them.
        target.rvFormCenter = Utils.findRequiredViewAsType(source, R.id.rv_form_center, "field 'rvFormCenter'", RecyclerView.class);
        target.rvFormBottom = Utils.findRequiredViewAsType(source, R.id.rv_form_bottom, "field 'rvFormBottom'", RecyclerView.class);
        target.layoutScore = Utils.findRequiredViewAsType(source, R.id.layout_score, "field 'layoutScore'", LinearLayout.class);
        target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        // The signature image is clickable, unlike the other images, and follows the same find,
        // cast and listen pattern as the result labels.
        View ivSignatureView = Utils.findRequiredView(source, R.id.iv_signature, "field 'ivSignature' and method 'onViewClicked'");
        target.ivSignature = Utils.castView(ivSignatureView, R.id.iv_signature, "field 'ivSignature'", ImageView.class);
        ivSignatureClickView = ivSignatureView;
        ivSignatureView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvKeyCheck = Utils.findRequiredViewAsType(source, R.id.tv_key_check, "field 'tvKeyCheck'", TextView.class);
        target.ivPass = Utils.findRequiredViewAsType(source, R.id.iv_pass, "field 'ivPass'", ImageView.class);
        target.ivNotPass = Utils.findRequiredViewAsType(source, R.id.iv_not_pass, "field 'ivNotPass'", ImageView.class);
        // The submit button is the last clickable view; its listener is the eighth and final one
        // that unbind removes.
        View tvSubmitView = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
        target.tvSubmit = Utils.castView(tvSubmitView, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
        tvSubmitClickView = tvSubmitView;
        tvSubmitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CprManualExamAct target = this.target;
        // A second unbind fails here before touching any field, because the first call already set
        // target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the activity from keeping the view tree reachable after
        // unbinding; code that reads these fields afterwards gets null.
        target.ivAvatar = null;
        target.tvName = null;
        target.tvNumber = null;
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

        // Each anonymous listener captures target, so leaving it on a view would keep the activity
        // reachable through that view; removing it and dropping the view reference ends both
        // links.
        tvRes1ClickView.setOnClickListener(null);
        tvRes1ClickView = null;
        tvRes2ClickView.setOnClickListener(null);
        tvRes2ClickView = null;
        tvRes3ClickView.setOnClickListener(null);
        tvRes3ClickView = null;
        tvRes4ClickView.setOnClickListener(null);
        tvRes4ClickView = null;
        tvRes5ClickView.setOnClickListener(null);
        tvRes5ClickView = null;
        tvRes6ClickView.setOnClickListener(null);
        tvRes6ClickView = null;
        ivSignatureClickView.setOnClickListener(null);
        ivSignatureClickView = null;
        tvSubmitClickView.setOnClickListener(null);
        tvSubmitClickView = null;
    }
}
