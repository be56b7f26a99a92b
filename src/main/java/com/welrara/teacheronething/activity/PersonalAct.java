/*
 * Personal centre screen whose four entries all go through one click handler: change password,
 * open the signature screen, log out, and open the version log. Logging out empties the saved
 * token, sets the logout flag, and opens LoginAct. Both callbacks of the password dialog end with
 * these same steps.
 */
package com.welrara.teacheronething.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welrara.teacheronething.R;
import com.welrara.teacheronething.base.BaseActivity;
import com.welrara.teacheronething.dialog.ModifyPassDialog;
import com.welrara.teacheronething.utils.SPU;
import com.welrara.teacheronething.utils.ToastUtils;

/**
 * 个人中心
 */
public class PersonalAct extends BaseActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_personal);
        setTitle("个人中心", "", 0);
        unbinder = ButterKnife.bind(this);
    }

    /**
     * The generated binding attaches each of these four ids to this method. Adding an entry needs
     * a new id here and a new case below.
     */
    @OnClick({R.id.tv_modify_pass, R.id.tv_signature, R.id.tv_logout, R.id.tv_logger})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_modify_pass:
                // 修改成功或退出登录都回到登录页，与 MainActivity 中的用法一致
                new ModifyPassDialog.Builder(this).setSelect(new ModifyPassDialog.OnSelectListener() {
                    @Override
                    public void onOnSelect(ModifyPassDialog dialog) {
                        // The dialog is dismissed before onLogout runs, so both dialog callbacks
                        // end at the login screen.
                        dialog.dismiss();
                        onLogout();
                    }

                    @Override
                    public void onLogout() {
                        // Emptying the token and setting the logout flag is the same pair of
                        // writes as the tv_logout case. Keep the two in step.
                        SPU.putToken(PersonalAct.this, "");
                        SPU.putLogout(PersonalAct.this, true);
                        goToActivityQuick(LoginAct.class);
                    }
                }).show();
                break;
            case R.id.tv_signature:
                // Users whose group id is 1 get a toast and stay on this screen. Any other group
                // opens SignatureAct.
                if (SPU.getGroupId(PersonalAct.this) == 1) {
                    ToastUtils.showShortToast("前先完成师资培训");
                } else {
                    goToActivity(SignatureAct.class);
                }
                break;
            case R.id.tv_logout:
                SPU.putToken(PersonalAct.this, "");
                SPU.putLogout(PersonalAct.this, true);
                goToActivityQuick(LoginAct.class);
                break;
            case R.id.tv_logger:
                goToActivity(VersionLogAct.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
