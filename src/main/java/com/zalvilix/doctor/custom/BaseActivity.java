/*
 * Base activity whose startActivity opens a class with an optional Serializable stored under the
 * extra key "data". When mNeedFinishApp is set, its Back press closes this activity and those
 * below it in the task.
 */
package com.zalvilix.doctor.custom;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

/**
 * 所有界面的基类
 */

public class BaseActivity extends FragmentActivity {

    //根界面返回时退出程序
    protected boolean mNeedFinishApp = false;

    public void startActivity(Class<?> cls, Serializable data) {
        Intent intent = new Intent(this, cls);
        // Null data adds no extra at all.
        if (data != null) {
            intent.putExtra("data", data);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (mNeedFinishApp) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
