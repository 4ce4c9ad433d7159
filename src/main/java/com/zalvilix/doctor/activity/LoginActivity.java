/*
 * Shows a login form prefilled with the last stored username, posts the username and password to
 * the login endpoint and, on success, stores the account's details through SharedUtil before
 * opening MainActivity. The errcode inside the parsed TokenEntity decides between success and
 * failure, and the server's message is shown either way.
 */
package com.zalvilix.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.TokenEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtUsername;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private final String TAG = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置沉浸式状态栏
        mNeedFinishApp = true;
        initView();
    }

    private void initView() {
        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        // The username is prefilled only when a non-empty one is stored.
        if (SharedUtil.getInstance().getUserName(this) != null && !"".equals(SharedUtil.getInstance().getUserName(this))) {
            mEtUsername.setText(SharedUtil.getInstance().getUserName(this));
        }
        // Only a digest of the password is kept, so the password field is not prefilled.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                submit();
                break;
        }
    }

    private void submit() {
        // Both fields are trimmed, so whitespace-only input counts as empty; the checks run in
        // order, so only the first empty field is reported.
        final String username = mEtUsername.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "username不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "password不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("username", username);
        param.put("password", password);
        NetWorkUtil.getInstance().getJsonFromPost(Urls.Login, param, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess: " + result);
                Gson gson = new Gson();
                TokenEntity data = gson.fromJson(result.toString(), TokenEntity.class);
                // errcode 0 is success; any other value keeps the user here with the server's
                // message.
                if (data.getData().getErrcode() == 0) {
                    Toast.makeText(LoginActivity.this, data.getData().getMessage(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // MainActivity receives the extra "KEY" with value 2.
                    intent.putExtra("KEY", 2);
                    // Login state and the account fields are saved before MainActivity starts.
                    SharedUtil.getInstance().setUserLoginState(LoginActivity.this, true);
                    SharedUtil.getInstance().saveUserName(LoginActivity.this, data.getData().getContent().getUsername());
                    SharedUtil.getInstance().saveName(LoginActivity.this, data.getData().getContent().getName());
                    SharedUtil.getInstance().saveUserPwd(LoginActivity.this, password);
                    SharedUtil.getInstance().saveHosId(LoginActivity.this, data.getData().getContent().getHos_id());
                    SharedUtil.getInstance().saveDocId(LoginActivity.this, data.getData().getContent().getDoc_id());
                    SharedUtil.getInstance().saveYb(LoginActivity.this, data.getData().getContent().getYb());
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, data.getData().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError: " + ex.toString());
                // Network failures show a toast and leave both fields as typed.
                Toast.makeText(LoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e(TAG, "onCancelled: " + cex.toString());
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "onFinished: ");
            }
        });
    }
}
