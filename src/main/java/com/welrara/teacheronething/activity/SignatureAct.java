/*
 * Lets the user draw a signature, upload it and see the saved one. On create it shows the locally
 * stored signature URL, if there is one, in place of the drawing pad, then asks the server for the
 * current URL. Submitting first uploads the drawn bitmap as a multipart file, then posts the
 * returned URL to the user's record; only after that second call succeeds are the local copy and
 * the display updated. The signUrl field and the stored preference hold the URL last shown, and
 * the callbacks that touch the bound views first check that the activity is still alive.
 */
package com.welrara.teacheronething.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.SignUrlBean;
import com.welrara.teacheronething.bean.UrlBean;
import com.welrara.teacheronething.utils.NetworkUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;
import com.welrara.teacheronething.utils.Utils;
import com.welrara.teacheronething.widget.SignView;

public class SignatureAct extends BaseActivity {

    @BindView(R.id.old_signature)
    ImageView oldSignature;
    @BindView(R.id.tv_modify)
    TextView tvModify;
    /**
     * A plain View that is shown and hidden together with the drawing pad and its two buttons.
     */
    @BindView(R.id.view)
    View mView;
    @BindView(R.id.sign)
    SignView sign;
    @BindView(R.id.tv_clear)
    TextView tvClear;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    /**
     * Returned by ButterKnife.bind and used in onDestroy to clear the bound fields.
     */
    private Unbinder unbinder;
    /**
     * URL of the signature image now shown. getSignUrl compares the server value against it to
     * skip a reload when nothing changed, and it also handles this being null.
     */
    private String signUrl="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_signature);
        setTitle("电子签名", "", 0);
        // Binding searches the window's decor view, so it runs after the layout is set above.
        unbinder = ButterKnife.bind(this);
        String oldUrl = SPU.getSignName(this);
        signUrl = oldUrl;

        // A non-empty stored URL switches to display mode: the pad, mView and the clear and submit
        // buttons are hidden, and the old image and the modify button are shown. A null or empty
        // value leaves the layout's own visibilities.
        if(oldUrl!=null&&oldUrl.length()>0){
            sign.setVisibility(View.GONE);
            mView.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.GONE);
            oldSignature.setVisibility(View.VISIBLE);
            tvModify.setVisibility(View.VISIBLE);
            Glide.with(this).load(signUrl).into(oldSignature);
        }
        // Runs even when a local URL exists, so a different server value replaces it. The reply
        // arrives later, after onCreate has returned.
        getSignUrl();
    }

    @OnClick({R.id.tv_modify, R.id.tv_clear, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Back to edit mode, the exact reverse of the visibilities used for display mode.
            case R.id.tv_modify:
                sign.setVisibility(View.VISIBLE);
                mView.setVisibility(View.VISIBLE);
                tvClear.setVisibility(View.VISIBLE);
                tvSubmit.setVisibility(View.VISIBLE);
                oldSignature.setVisibility(View.GONE);
                tvModify.setVisibility(View.GONE);
                break;
            case R.id.tv_clear:

                sign.clearPath();

                break;
            case R.id.tv_submit:
                // An empty pad is rejected with a toast before the button is disabled or anything
                // is sent.
                if (!sign.hasPath()){
                    ToastUtils.showShortToast("上传内容不能为空");
                    return;
                }
                // Disabled to block repeated submits. It is re-enabled after 3000 ms whatever the
                // result (unless the screen is gone by then), or sooner when the upload fails.
                tvSubmit.setEnabled(false);
                // The bitmap from the pad is passed on through both requests and is recycled only
                // after the second one succeeds.
                updateImage(sign.getImage());
                tvSubmit.postDelayed(()->{
                    if (isDestroyed()) return;
                    tvSubmit.setEnabled(true);
                },3000);
                break;
        }
    }

    /**
     * 压缩图片并上传服务器
     *
     * @param bm 图片
     */
    private void updateImage(Bitmap bm) {

        // Sends the value Utils.compressImage returns for the bitmap as the multipart part file,
        // the previously stored URL as oldUrl, and the saved token as the Authorization header.
        OkGo.<String>post(Config.domain + "/oss/file/upload")
                .isMultipart(true)//强制使用 multipart/form-data 表单上传
                .params("file", Utils.compressImage(this, bm))
                .params("oldUrl", SPU.getSignName(this))
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply can arrive while the activity is finishing or already
                        // destroyed. Views are not touched then.
                        if (isFinishing() || isDestroyed()) return;

                        // A body without the text code is not parsed. It only re-enables submit,
                        // with no toast; an empty body, for example, goes straight to the else
                        // branch.
                        if (response != null && response.body() != null && response.body().contains("code")) {

                            UrlBean urlBean = new Gson().fromJson(response.body(), UrlBean.class);
                            // Code 0 with a data object means the file was stored. Its URL goes to
                            // the second request together with the bitmap, so the bitmap can be
                            // recycled there.
                            if (urlBean.getCode() == 0 && urlBean.getData() != null) {
                                postSignUrl(urlBean.getData().getUrl(),bm);
                            } else {

                                tvSubmit.setEnabled(true);
                                ToastUtils.showShortToast(urlBean.getMessage());
                            }

                        } else {

                            tvSubmit.setEnabled(true);
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isFinishing() || isDestroyed()) return;
                        tvSubmit.setEnabled(true);
                        ToastUtils.showShortToast("保存失败");
                    }
                });
    }
    /**
     * 上传签名更新到服务器
     *
     * @param url 签名图片路径
     * @param bm 图片
     */
    private void postSignUrl(String url,Bitmap bm){
        // With no network the second step stops after a toast, and the URL from the upload is not
        // saved to the user's record.
        if(!NetworkUtils.isNetwork(this)){
            ToastUtils.showShortToast("设备网络不可用");
           return;
        }

        // Saves the uploaded file's URL to the user's record. Only a code 0 reply updates signUrl,
        // the stored preference and the display.
        OkGo.<String>post(Config.domain + "/sys/user/signUrl")
                .headers("Authorization", SPU.getToken(this))
                .params("url", url)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showShortToast("保存失败");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if(isFinishing()||isDestroyed())return;

                        if (response != null && response.body() != null && response.body().contains("code")) {

                            SignUrlBean signUrlBean = new Gson().fromJson(response.body(), SignUrlBean.class);

                            // On code 0 the screen switches to display mode and shows the new URL.
                            // The URL is persisted so the next onCreate shows it at once, then the
                            // pad is cleared and the bitmap recycled, after which that bitmap must
                            // not be drawn again.
                            if (signUrlBean.getCode() == 0) {
                                ToastUtils.showShortToast("保存成功");
                                sign.setVisibility(View.GONE);
                                mView.setVisibility(View.GONE);
                                tvClear.setVisibility(View.GONE);
                                tvSubmit.setVisibility(View.GONE);
                                oldSignature.setVisibility(View.VISIBLE);
                                tvModify.setVisibility(View.VISIBLE);

                                signUrl = url;

                                Glide.with(SignatureAct.this).load(signUrl).into(oldSignature);

                                SPU.setSignName(SignatureAct.this,signUrl);

                                sign.clearPath();
                                bm.recycle();
                            } else if (signUrlBean.getCode() == 401) {

                                // Code 401 marks the user as logged out and opens the login
                                // screen.
                                SPU.putLogout(SignatureAct.this, true);
                                goToActivityQuick(LoginAct.class);

                            } else {
                                ToastUtils.showShortToast(signUrlBean.getMsg());
                            }
                        } else {
                            ToastUtils.showShortToast("保存失败");
                        }

                    }
                });
    }

    /**
     * 获取用户老签名
     */
    private void getSignUrl() {

        // Fetches the user's current signature URL. Here data is the URL string itself, unlike the
        // upload reply, whose data is an object read through getUrl().
        OkGo.<String>get(Config.domain + "/sys/user/signUrl")
                .headers("Authorization", SPU.getToken(this))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if(isFinishing()||isDestroyed())return;

                        if (response != null && response.body() != null && response.body().contains("code")) {

                            SignUrlBean signUrlBean = new Gson().fromJson(response.body(), SignUrlBean.class);

                            // Only a code 0 reply with a non-empty URL changes anything; otherwise
                            // the current screen, edit mode included, stays as it is.
                            if (signUrlBean.getCode() == 0 && signUrlBean.getData() != null
                                    && signUrlBean.getData().length() > 0) {

                                // Example: if the stored URL and the server URL are the same
                                // string, nothing reloads. If they differ, or nothing is stored,
                                // the screen switches to display mode, loads the server image and
                                // overwrites the local copy.
                                if(signUrl==null||!signUrl.equals(signUrlBean.getData())){
                                    sign.setVisibility(View.GONE);
                                    mView.setVisibility(View.GONE);
                                    tvClear.setVisibility(View.GONE);
                                    tvSubmit.setVisibility(View.GONE);
                                    oldSignature.setVisibility(View.VISIBLE);
                                    tvModify.setVisibility(View.VISIBLE);

                                    signUrl = signUrlBean.getData();

                                    Glide.with(SignatureAct.this).load(signUrl).into(oldSignature);

                                    SPU.setSignName(SignatureAct.this,signUrl);

                                }

                            }

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // 获取失败时保持当前显示
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields. Callbacks check isFinishing() and isDestroyed() before using
        // them.
        unbinder.unbind();
    }
}
