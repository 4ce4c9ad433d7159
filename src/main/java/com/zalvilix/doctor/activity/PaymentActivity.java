/*
 * Lets the user pay an order in one payment. The order bean arrives as a serializable intent extra
 * and supplies both the displayed price and the order number, which is handed to RSAEncryptUtil;
 * the encrypted result lands asynchronously in dNumber. When the stored deposit flag is not "无",
 * two radio buttons choose between paying the full price and deducting the deposit. Deducting
 * reveals the flag layout and requires an amount typed by the user. confirm() then posts the
 * method, the encrypted number and the amount to Urls.ConPay, and reacts to the error code in the
 * reply.
 */
package com.zalvilix.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.PayTotalEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.view.headview.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 一次性支付金额界面
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "payment";
    private TitleBar mTitle;
    private TextView mTvPmPrice;
    private RadioButton mRbPmTrue;
    private RadioButton mRbPmFalse;
    private LinearLayout mLlPmYb;
    private LinearLayout mLlPmYbMoney;
    private LinearLayout mLlPmFlag;
    private Button mBtnPmConfirm;
    private EditText mEtPmMoney;
    /**
     * Holds the encrypted form of the order number, not the plain one, and is sent as the dnumber
     * parameter.
     */
    private String dNumber;
    /**
     * Order passed in by the caller under the "data" extra and read in getData(); both the price
     * label and initRSA() depend on it.
     */
    private PayTotalEntity.DataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView() binds mTvPmPrice before getData() writes to it, and
        // getData() fills dataBean before initRSA() reads its order number; swapping either pair
        // throws a NullPointerException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initTitle();
        initView();
        getData();
        initRSA();
    }

    /**
     * dNumber is only set when this callback fires; confirm() sends nothing until it has.
     */
    private void initRSA() {
        RSAEncryptUtil.getInstance().getRSA(dataBean.getDnumber(), new GetRSAKey() {
            @Override
            public void onSuccess(String rsa) {
                dNumber = rsa;
            }
        });
    }

    private void getData() {
        Intent intent = getIntent();
        dataBean = (PayTotalEntity.DataBean) intent.getSerializableExtra("data");
        mTvPmPrice.setText(dataBean.getPrice());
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
        mTitle.setTv_left("一次性支付", null);
    }

    private void initView() {
        mTvPmPrice = (TextView) findViewById(R.id.tv_pm_price);
        mRbPmTrue = (RadioButton) findViewById(R.id.rb_pm_true);
        mRbPmFalse = (RadioButton) findViewById(R.id.rb_pm_false);
        mLlPmYb = (LinearLayout) findViewById(R.id.ll_pm_yb);
        mLlPmYbMoney = (LinearLayout) findViewById(R.id.ll_pm_ybMoney);
        mLlPmFlag = (LinearLayout) findViewById(R.id.ll_pm_flag);
        mBtnPmConfirm = (Button) findViewById(R.id.btn_pm_confirm);
        mEtPmMoney = (EditText) findViewById(R.id.et_pm_money);


        //判断有无押金，无则隐藏
        if (SharedUtil.getInstance().getYb(PaymentActivity.this).equals("无")) {
            //无押金的时候
            mLlPmYb.setVisibility(View.GONE);
            // With no deposit, the deduct option and its flag layout are both hidden, so confirm()
            // always falls back to the full price.
            mLlPmFlag.setVisibility(View.GONE);
        } else {
            //有押金的时候
            mRbPmTrue.setChecked(true);
            // Deducting is the default when a deposit exists; both buttons are set explicitly and
            // switchCheck() runs so the flag layout matches this first choice.
            mRbPmFalse.setChecked(false);

            switchCheck();
        }

        mBtnPmConfirm.setOnClickListener(this);
        mRbPmTrue.setOnClickListener(this);
        mRbPmFalse.setOnClickListener(this);
    }


    /**
     * Shows the flag layout only while the deduct option is checked; it is called after every
     * change to the buttons.
     */
    private void switchCheck() {
        if (mRbPmTrue.isChecked()) {
            mLlPmFlag.setVisibility(View.VISIBLE);
        } else {
            mLlPmFlag.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each option clears the other by hand before refreshing the flag layout, which keeps
            // exactly one of them checked.
            case R.id.rb_pm_true:
                //抵扣押金
                mRbPmTrue.setChecked(true);
                mRbPmFalse.setChecked(false);
                switchCheck();
                break;
            case R.id.rb_pm_false:
                //不抵押金
                mRbPmTrue.setChecked(false);
                mRbPmFalse.setChecked(true);
                switchCheck();
                break;
            case R.id.btn_pm_confirm:
                //提交支付申请
                confirm();
                break;
        }
    }

    private void confirm() {

        // money is the typed amount when a deposit exists and deduction is chosen, otherwise the
        // order price; with a deposit of "无", for example, the price from dataBean is sent
        // whatever the buttons show.
        String money;
        //判断押金的状态
        if (!SharedUtil.getInstance().getYb(PaymentActivity.this).equals("无") && mRbPmTrue.isChecked()) {
            //如果有押金，并且单选选中
            money = mEtPmMoney.getText().toString().trim();
            // Only the deduction path checks for an empty amount; the text is trimmed first, so
            // input of only spaces also counts as empty.
            if (TextUtils.isEmpty(money)) {
                Toast.makeText(this, "预交金额不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            money = dataBean.getPrice();
        }
        // A missing key starts another key request and aborts this submit; the user must tap again
        // after the callback has filled dNumber.
        if (TextUtils.isEmpty(dNumber)) {
            initRSA();
            Toast.makeText(this, "正在获取秘钥，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // pay_method "0" marks the one-time payment, and prepaid carries the amount as a string.
        Map<String, Object> param = new HashMap<>();
        //一次性支付
        param.put("pay_method", "0");
        param.put("dnumber", dNumber);
        param.put("prepaid", money);
        NetWorkUtil.getInstance().getJsonFromPost(Urls.ConPay, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    String message = data.getString("message");
                    int errcode = data.getInt("errcode");
                    // errcode 1 only shows the server message and keeps the screen open; any other
                    // code shows the message and closes the activity.
                    if (errcode == 1) {

                        Toast.makeText(PaymentActivity.this, message, Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(PaymentActivity.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    // A reply with no data object, or with data that lacks message or errcode,
                    // lands here and shows a generic retry message instead.
                    e.printStackTrace();
                    Toast.makeText(PaymentActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; the form stays as it was.
                Toast.makeText(PaymentActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
