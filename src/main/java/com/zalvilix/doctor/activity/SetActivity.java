/*
 * Builds the settings screen: a title bar with a back icon, and one clickable row that opens
 * ChangePwdActivity.
 */
package com.zalvilix.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.view.headview.TitleBar;

/**
 * 设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLlSetChange;
    private TitleBar mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // initView() runs before initTitle(), but neither reads anything the other sets, so their
        // order is free.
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
        mTitle.setTv_left("设置", null);
    }

    private void initView() {
        mLlSetChange = (LinearLayout) findViewById(R.id.ll_set_change);
        // The activity itself is the click listener, so onClick() dispatches on the view id.
        mLlSetChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the change-password row is handled; clicks from any other view fall through the
            // switch and do nothing.
            case R.id.ll_set_change:
                startActivity(ChangePwdActivity.class, null);
                break;
        }
    }
}
