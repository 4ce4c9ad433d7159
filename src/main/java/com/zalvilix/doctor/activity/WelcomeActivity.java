/*
 * Calls SharedUtil's UserIsNotFirst with this activity, then opens LoginActivity with no extra
 * data and finishes itself, so Back never returns here.
 */
package com.zalvilix.doctor.activity;

import android.os.Bundle;

import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.utils.SharedUtil;

/**
 * 欢迎界面，第一次使用时进入，之后进入登录界面
 */

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedUtil.getInstance().UserIsNotFirst(this);
        startActivity(LoginActivity.class, null);
        finish();
    }
}
