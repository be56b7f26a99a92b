/*
 * Shows a password-change dialog with three masked fields (old password, new password,
 * confirmation), a show/hide toggle, a confirm button and a logout button. Builder.create inflates
 * the layout and wires the click handlers. Builder.show sizes and displays the window. A confirm
 * tap runs local checks before modifyPass sends the change to the server. The OnSelectListener
 * from setSelect receives both success and logout, and it must be set before create or show,
 * because the confirm handler is attached only if it is non-null at that moment.
 */
package com.welrara.teacheronething.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.bean.CommonBean;
import com.welrara.teacheronething.utils.NavigationBarUtil;
import com.welrara.teacheronething.utils.NetworkUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassDialog extends Dialog {


    public ModifyPassDialog(Context context) {
        super(context);
    }

    public ModifyPassDialog(Context context, int defaultStyle) {
        super(context, defaultStyle);
    }

    /**
     * Consuming Back means the user cannot close the dialog that way. Together with
     * setCanceledOnTouchOutside(false) in show, the dialog closes in this class only through the
     * logout paths. Other keys keep default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onLogout runs after the builder has already dismissed the dialog. onOnSelect receives the
     * still-open dialog after a successful change, so the implementer decides whether to dismiss
     * it.
     */
    public interface OnSelectListener {
        void onLogout();
        void onOnSelect(ModifyPassDialog dialog);
    }

    /**
     * Fields are shared by the click handlers and modifyPass. tvSure is a field so modifyPass can
     * re-enable it when the network check fails.
     */
    public static class Builder {

        private final Context mContext;
        private OnSelectListener mSelectClickListener;
        private boolean isShow;
        private Pattern pattern;
        private TextView tvSure;


        public Builder(@NonNull Context context) {
            this.mContext = context;
        }

        public Builder setSelect(OnSelectListener selectClickListener) {
            this.mSelectClickListener = selectClickListener;
            return this;
        }

        @NonNull
        public ModifyPassDialog create() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            @SuppressLint("InflateParams") final View layout = inflater.inflate(R.layout.dialog_modify_pass, null);
            final ModifyPassDialog dialog = new ModifyPassDialog(mContext, R.style.CommonAlertDialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            EditText etOld =  layout.findViewById(R.id.et_old);
            EditText etNew1 =  layout.findViewById(R.id.et_new1);
            EditText etNew2 =  layout.findViewById(R.id.et_new2);
            TextView tvShow =  layout.findViewById(R.id.tv_show);
            tvSure =  layout.findViewById(R.id.tv_sure);
            TextView tvLogout =  layout.findViewById(R.id.tv_logout);
            // 8-20 characters, must contain letters, digits and special characters
            pattern =
                Pattern.compile("^(?![a-zA-Z0-9]+$)(?![a-zA-Z~!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?\\W]+$)(?![0-9~!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?\\W]+$)[a-zA-Z0-9~!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?\\W]{8,20}$");
            // The pattern's three negative lookaheads reject passwords made only of letters and
            // digits, only of letters and symbols, or only of digits and symbols, so all three
            // kinds are required. For example, "abc12345" fails the first lookahead while
            // "abc123!@" matches. One shared instance of each transformation method is reused by
            // the toggle.
            HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
            PasswordTransformationMethod passwordTransformationMethod = PasswordTransformationMethod.getInstance();

            etOld.requestFocus();

            if (mSelectClickListener!=null){
                tvSure.setOnClickListener(v->{
                    // Checks run in this order and stop at the first failure with its own toast:
                    // old empty, new empty, confirmation empty, mismatch, shorter than 8, then the
                    // pattern.
                    String oldPwd = etOld.getText().toString();
                    if (oldPwd.isEmpty()) {
                        ToastUtils.showShortToast("请输入原密码");
                        return;
                    }
                    String newPwd = etNew1.getText().toString();
                    if (newPwd.isEmpty()) {
                        ToastUtils.showShortToast("请输入新密码");
                        return;
                    }
                    String newPwd2 = etNew2.getText().toString();
                    if (newPwd2.isEmpty()) {
                        ToastUtils.showShortToast("请再次确认新密码");
                        return;
                    }
                    if (!newPwd.equals(newPwd2)) {
                        ToastUtils.showShortToast("请确认两次输入的新密码一致");
                        return;
                    }
                    // Only the lower bound is checked here. A password longer than 20 characters
                    // passes this check, fails the pattern, and shows the strength message instead
                    // of the length message.
                    if (newPwd.length() < 8) {
                        ToastUtils.showShortToast("新密码长度必须是8-20位");
                        return;
                    }
                    if (!pattern.matcher(newPwd).matches()) {
                        ToastUtils.showShortToast("密码强度弱，请根据提示进行密码修改");
                        return;
                    }
                    // Disabling blocks repeat taps. The delayed post re-enables the button after
                    // 1500 ms whatever the request outcome, and modifyPass re-enables it at once
                    // when there is no network.
                    tvSure.setEnabled(false);
                    modifyPass(dialog, oldPwd,newPwd);

                    tvSure.postDelayed(()->{
                        if (tvSure != null){
                            tvSure.setEnabled(true);
                        }
                    },1500);

                });
            }

            // One tap switches all three fields between shown and masked together, mirrors the
            // state on tvShow through setSelected, and places each cursor at the end of its text.
            tvShow.setOnClickListener(v -> {
                isShow=!isShow;
                tvShow.setSelected(isShow);
                etOld.setTransformationMethod(isShow?hideReturnsTransformationMethod:passwordTransformationMethod);
                etNew1.setTransformationMethod(isShow?hideReturnsTransformationMethod:passwordTransformationMethod);
                etNew2.setTransformationMethod(isShow?hideReturnsTransformationMethod:passwordTransformationMethod);
                etOld.setSelection(Math.max(etOld.getText().length(), 0));
                etNew1.setSelection(Math.max(etNew1.getText().length(), 0));
                etNew2.setSelection(Math.max(etNew2.getText().length(), 0));
            });

            tvLogout.setOnClickListener(v -> {
                if (mSelectClickListener != null) {
                    dialog.dismiss();
                    mSelectClickListener.onLogout();
                }
            });
            return dialog;
        }

        /**
         * Returns early with a toast when NetworkUtils reports no network. Otherwise it sends a
         * PUT whose JSON body holds the old password under "password" and the new one under
         * "newPassword", with the token from SPU as the Authorization header.
         */
        private void modifyPass(ModifyPassDialog dialog, String oldPass, String newPass){
            if (!NetworkUtils.isNetwork(mContext)) {
                if (tvSure != null){
                    tvSure.setEnabled(true);
                }
                ToastUtils.showShortToast("设备网络不可用");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("password", oldPass);
                jsonObject.put("newPassword", newPass);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkGo.<String>put(Config.domain + "/sys/user/password")
                .upJson(jsonObject.toString())
                .headers("Authorization", SPU.getToken(mContext))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed as CommonBean only if it contains the text "code".
                        // Code 0 toasts success and hands the dialog to onOnSelect, 401 dismisses
                        // and calls onLogout, and any other code shows the server's message. A
                        // body without "code" gets the generic failure toast.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            CommonBean commonBean = new Gson().fromJson(response.body(), CommonBean.class);
                            if (commonBean.getCode() == 0) {
                                ToastUtils.showShortToast("修改密码成功");
                                if (mSelectClickListener != null && dialog != null) {
                                    mSelectClickListener.onOnSelect(dialog);
                                }
                            }else if (commonBean.getCode() == 401) {
                                //重新登录
                                if (mSelectClickListener != null && dialog != null) {
                                    dialog.dismiss();
                                    mSelectClickListener.onLogout();
                                }
                            } else {
                                ToastUtils.showShortToast(commonBean.getMessage());
                            }
                        }else{
                            ToastUtils.showShortToast("修改密码失败");
                        }

                    }
                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showShortToast("修改密码失败");
                    }


                });
        }
        /**
         * Builds a fresh dialog on each call. mContext must be an Activity, since it is cast to
         * read the display. Width is 90% of the display width (1080 pixels gives 972), and height
         * is 350 times SPU.getScreenRate (700 at a rate of 2.0).
         */
        @NonNull
        public ModifyPassDialog show() {
            final ModifyPassDialog dialog = create();
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = window.getAttributes();
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                p.width = (int) (d.getWidth() * 0.9);
                p.height = (int) (350 * SPU.getScreenRate(mContext));
                window.setAttributes(p);


            }
            NavigationBarUtil.focusNotAle(dialog.getWindow());
            dialog.show();
            NavigationBarUtil.hideNavigationBar(dialog.getWindow());
            NavigationBarUtil.clearFocusNotAle(dialog.getWindow());


            return dialog;
        }

    }

}
