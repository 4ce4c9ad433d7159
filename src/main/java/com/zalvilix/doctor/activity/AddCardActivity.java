/*
 * Lets the logged-in user add a bank card by entering the holder name and the card number.
 * onCreate builds the title bar and binds the add button, and a click runs submit. submit checks
 * both fields and posts them with the stored username to Urls.AddCard. The reply's data object
 * carries errcode and message: the message is toasted either way, and the screen closes only when
 * errcode is 0.
 */
package com.zalvilix.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
 * <pre>
 * desc   : 添加银行卡
 * </pre>
 */

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "add";
    private TitleBar mTitle;
    private EditText mEtCardName;
    private EditText mEtCardNumber;
    private Button mBtnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initTitle();
        initView();
    }

    private void initView() {
        mEtCardName = (EditText) findViewById(R.id.et_card_name);
        mEtCardNumber = (EditText) findViewById(R.id.et_card_number);
        mBtnAdd = (Button) findViewById(R.id.btn_add);
        mBtnAdd.setOnClickListener(this);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // The title bar is created once; a repeat call reuses it and just sets the back arrow and
        // title text again.
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }
        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTv_left("添加银行卡", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // initView gives this listener to the add button and to no other view, so this is the
            // only case that fires.
            case R.id.btn_add:
                submit();
                break;
        }
    }

    /**
     * 开户人姓名,开户人银行卡号
     */
    private void submit() {
        // Each field is trimmed first, so input made only of spaces counts as empty and stops the
        // request with a prompt before anything is sent.
        String cardname = mEtCardName.getText().toString().trim();
        if (TextUtils.isEmpty(cardname)) {
            Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String cardNumber = mEtCardNumber.getText().toString().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(this, "请输入持卡人卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The holder name goes under u_card and the number under card, next to the username read
        // from SharedUtil.
        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(this));
        param.put("u_card",cardname);
        param.put("card",cardNumber);
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AddCard, param,
                new Callback.CommonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            Log.e(TAG, "onSuccess: " + result.toString());
                            // If data, message or errcode is missing, a JSONException is thrown
                            // and only printed, so the user sees no toast at all.
                            JSONObject jsonObject = result.getJSONObject("data");
                            String msg = jsonObject.getString("message");
                            int errcode = jsonObject.getInt("errcode");
                            // An errcode of 0 toasts the message and finishes, returning to the
                            // previous screen. Any other value toasts the message but keeps the
                            // form open so the user can correct it and resubmit.
                            if (errcode == 0) {
                                Toast.makeText(AddCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(AddCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

    }
}
