/*
 * Shows the my-messages screen, which here only sets up its title bar with a back icon and the
 * text "我的消息".
 */
package com.zalvilix.doctor.activity;

import android.os.Bundle;
import android.view.View;

import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.view.headview.TitleBar;

//我的消息界面

public class RecentActivity extends BaseActivity {


    private TitleBar mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        initTitle();
    }

    private void initTitle() {
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }

        // The back icon just finishes the activity, returning to whatever screen started it.
        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTv_left("我的消息", null);
    }
}
