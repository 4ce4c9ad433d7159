/*
 * Changes the logged-in user's password. submit reads the old, new and confirmation fields, stops
 * with a prompt if any is empty, and posts all three with the stored username to Urls.ChangePwd.
 * When the reply's data.errcode is 0, it opens MainActivity with int extra KEY set to 2, saves the
 * new password through SharedUtil and toasts the server message. Any other errcode only toasts the
 * message. Network errors and cancellations are written to the log.
 */
package com.zalvilix.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.view.headview.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * <pre>
 * desc   : 修改密码
 * </pre>
 */

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar mTitle;
    private EditText mEtCpOldPwd;
    private EditText mEtCpNewPwd;
    private EditText mEtCpAffirmPwd;
    private Button mBtnCpConfirm;
    private final String TAG = "change";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initView();
        initTitle();
    }

    private void initTitle() {
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }
        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTv_left("修改密码", null);
    }

    private void initView() {
        mEtCpOldPwd = (EditText) findViewById(R.id.et_cp_oldPwd);
        mEtCpNewPwd = (EditText) findViewById(R.id.et_cp_newPwd);
        mEtCpAffirmPwd = (EditText) findViewById(R.id.et_cp_affirmPwd);
        mBtnCpConfirm = (Button) findViewById(R.id.btn_cp_confirm);
        mBtnCpConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // initView gives this listener only to the confirm button.
            case R.id.btn_cp_confirm:   //确认修改密码
                submit();
                break;
        }
    }

    private void submit() {
        // The fields are trimmed and checked in the order old, new, confirm, so each click reports
        // only the first empty field.
        String oldPwd = mEtCpOldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // newPwd is final because the response callback reads it to store the password after a
        // successful change.
        final String newPwd = mEtCpNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String affirmPwd = mEtCpAffirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(affirmPwd)) {
            Toast.makeText(this, "请确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(this));
        // ypassword carries the old password, password the new one and repassword the
        // confirmation.
        param.put("ypassword", oldPwd);
        param.put("password", newPwd);
        param.put("repassword", affirmPwd);
        NetWorkUtil.getInstance().getJsonFromPost(Urls.ChangePwd, param,
                new Callback.CommonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.e(TAG, "onSuccess: " + result.toString());
                        try {
                            // A reply without data, message or errcode throws a JSONException,
                            // which is only printed, so no toast appears.
                            JSONObject jsonObject = result.getJSONObject("data");
                            String msg = jsonObject.getString("message");
                            int errcode = jsonObject.getInt("errcode");

                            if (errcode == 0) { // 修改成功
                                Intent intent=new Intent(ChangePwdActivity.this,MainActivity.class);
                                // MainActivity receives the int extra KEY with value 2.
                                intent.putExtra("KEY",2);
                                startActivity(intent);
                                // Storing newPwd keeps the locally saved password in step with the
                                // one just accepted by the server.
                                SharedUtil.getInstance().saveUserPwd(ChangePwdActivity.this,newPwd);
                                Toast.makeText(ChangePwdActivity.this, msg, Toast.LENGTH_SHORT).show();

                            } else {    //修改失败
                                Toast.makeText(ChangePwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellations are only logged, and the filled form stays as
                        // it is, so the user can press confirm again.
                        Log.e(TAG, "onError: " + ex.toString());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Log.e(TAG, "onCancelled: " + cex.toString());
                    }

                    @Override
                    public void onFinished() {

                    }
                });

    }
}
