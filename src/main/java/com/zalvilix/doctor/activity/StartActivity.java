/*
 * Splash screen that shows the start layout under a translucent status bar, waits one second, and
 * then picks the next screen from two stored flags. The first-use flag and the login state send
 * the user to WelcomeActivity, LoginActivity or MainActivity.
 */
package com.zalvilix.doctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.utils.SharedUtil;

/**
 * 开屏界面，启动图
 */

public class StartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_start);

        //1.判断程序是否是第一次使用，如果第一次使用跳转到欢迎界面
        //2.判断是否登录过，没有登录跳转到登录界面


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The Handler is created on the main thread in onCreate, so this runs there after
                // the 1000 ms delay. UseThisIsNotFirst returning true means the app has been used
                // before, and only then is the login state consulted.
                if (SharedUtil.getInstance().UseThisIsNotFirst(StartActivity.this)) {
                    //判断是否是第一次
                    //不是
                    if (SharedUtil.getInstance().getUserLoginState(StartActivity.this)) {
                        //是否是登录用户
                        //是
                        //跳转到工作台界面
                        startActivity(MainActivity.class, null);
                    } else {
                        //不是
                        //跳转到登录界面
                        startActivity(LoginActivity.class, null);
                    }

                } else {
                    //是
                    //跳转到欢迎界面

                    startActivity(WelcomeActivity.class, null);

                }
            }
        }, 1000);

    }

}
