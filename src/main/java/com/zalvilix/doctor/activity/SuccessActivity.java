/*
 * Shows the withdrawal result screen; its only behavior is a title bar whose back icon leads to
 * MainActivity rather than to the previous screen.
 */
package com.zalvilix.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.view.headview.TitleBar;

//提现成功

public class SuccessActivity extends BaseActivity {

    private TitleBar mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        initTitle();

    }

    private void initTitle() {

        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }

        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts MainActivity with the extra "KEY" set to 2 and then finishes this
                // activity, so this screen is closed instead of being left on the stack.
                Intent intent = new Intent(SuccessActivity.this, MainActivity.class);
                intent.putExtra("KEY", 2);
                startActivity(intent);
                finish();
            }
        });
        mTitle.setTv_left("提现详情", null);
    }
}
