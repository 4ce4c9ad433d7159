/*
 * Shows the account balance and starts a withdrawal. getData() posts the stored user name to
 * Urls.AllMoney. On success it keeps the returned data string in money and shows it prefixed with
 * "￥". The confirm button passes that same string to Withdraw_Activity under the "money" extra,
 * and the title bar's right button opens WithdrawActivity with the withdrawal history.
 */
package com.zalvilix.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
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
 * 选择提现方式
 */

public class TipActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar mTitle;
    private TextView mTvTipMoney;
    private Button mBtnTipConfirm;
    /**
     * Balance as returned by the server; it stays null until the balance request succeeds, so a
     * confirm tap before then passes a null extra.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        // initView() must run first because the balance callback writes to mTvTipMoney.
        initView();
        getData();
    }

    private void getData() {
        //获取账户余额
        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(TipActivity.this));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AllMoney, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The data field is read with getString, so a numeric balance is kept in its
                    // text form.
                    money = result.getString("data");
                    mTvTipMoney.setText("￥" + money);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Failures are ignored: the balance label keeps its layout text and money stays null.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {

        initBar(getResources().getString(R.string.tip));

        mTvTipMoney = (TextView) findViewById(R.id.tv_tip_money);

        mBtnTipConfirm = (Button) findViewById(R.id.btn_tip_confirm);
        mBtnTipConfirm.setOnClickListener(this);
    }

    /**
     * 初始化标题栏
     * <p/>
     * param name 标题上显示的文字
     */
    private void initBar(String name) {
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }
        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTv_left(name, null);
        // The right-hand text button opens the history list; WithdrawActivity is a different class
        // from the Withdraw_Activity used by the confirm button.
        mTitle.setTv_right_button("提现明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //明细界面
                startActivity(WithdrawActivity.class, null);
            }
        });
        mTitle.showLeftLine();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tip_confirm:
                //确定之后，跳转到提现详情界面
                Intent intent = new Intent(this, Withdraw_Activity.class);
                intent.putExtra("money", money);
                startActivity(intent);
                break;
        }
    }
}
