/*
 * Validates the account and password fields, checks the network, then posts both as JSON to the
 * login endpoint with OkGo. On a reply with code 0 and a data object, it stores the token, group
 * id, reset-password flag and a cleared logout flag through SPU, opens MainActivity and finishes
 * itself. Any other reply, or a network error, shows a toast and re-enables the button.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.welrara.teacheronething.Config;
import com.welrara.teacheronething.MainActivity;
import com.welrara.teacheronething.R;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.bean.LoginBean;
import com.welrara.teacheronething.utils.NetworkUtils;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：账号密码登录，保存token、用户组id和重置密码标记后进入课程列表；各处401都回到这里
 */
public class LoginAct extends BaseActivity {

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayoutNoTitle(R.layout.activity_login);
        setBackEnabled(false);
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(v -> login());
    }

    private void login() {
        // The account is trimmed, but the password is sent exactly as typed, spaces included.
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (account.isEmpty()) {
            ToastUtils.showShortToast("请输入账号");
            return;
        }
        if (password.isEmpty()) {
            ToastUtils.showShortToast("请输入密码");
            return;
        }
        // Without a network no request is made, so the button stays enabled.
        if (!NetworkUtils.isNetwork(this)) {
            ToastUtils.showShortToast("设备网络不可用");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", account);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabled while the request runs to stop repeat submits; each callback turns it back on
        // first.
        tvLogin.setEnabled(false);
        OkGo.<String>post(Config.domain + "/sys/login")
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        tvLogin.setEnabled(true);
                        // A body that does not contain the text "code" is treated as a failure
                        // without being parsed.
                        if (response != null && response.body() != null && response.body().contains("code")) {
                            LoginBean bean = new Gson().fromJson(response.body(), LoginBean.class);
                            // Success needs both a zero code and a data object; otherwise the
                            // server's message is shown.
                            if (bean.getCode() == 0 && bean.getData() != null) {
                                SPU.putToken(LoginAct.this, bean.getData().getToken());
                                SPU.putGroupId(LoginAct.this, bean.getData().getGroupId());
                                // A reset flag of 1 is stored as true; any other value is stored
                                // as false.
                                SPU.putResetPassword(LoginAct.this, bean.getData().getResetPassword() == 1);
                                SPU.putLogout(LoginAct.this, false);
                                goToActivityQuick(MainActivity.class);
                                // Finishing removes login from the back stack, so pressing Back in
                                // MainActivity does not return here.
                                finish();
                            } else {
                                ToastUtils.showShortToast(bean.getMessage());
                            }
                        } else {
                            ToastUtils.showShortToast("登录失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        tvLogin.setEnabled(true);
                        ToastUtils.showShortToast("登录失败");
                    }
                });
    }
}
