/*
 * Withdrawal screen that sends part of the balance to a bank card. onCreate binds the views, asks
 * RSAEncryptUtil for a key in the background, builds the title bar and loads the user's card list.
 * The card list is kept in cData. The chosen card comes from the static CardAdapter.selectIndex,
 * where -1 means no choice and the first card is used. Submitting checks the amount, the card and
 * the key in that order, then posts the key as the username with the amount and card id. onRestart
 * reloads the cards so the label follows a choice made on ChoiceCardActivity.
 */
package com.zalvilix.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.adapter.CardAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.CardEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.view.headview.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 提现页面
 */

public class Withdraw_Activity extends BaseActivity implements View.OnClickListener {

    private TitleBar mTitle;
    private TextView mTvCardInfo;
    private EditText mEtWdMoney;
    private TextView mTvWdAll;
    private Button mBtnWdConfirm;
    private TextView mTvWdBalance;
    /**
     * Balance passed in as the "money" intent extra; it is shown in the balance line and copied
     * into the amount field by the "withdraw all" button.
     */
    private String money;
    /**
     * Card list from the last CardInfo response, created empty in initView; submit reads it to
     * resolve the card id.
     */
    private List<CardEntity.DataBean> cData ;
    /**
     * Local copy of CardAdapter.selectIndex in which -1 has already been turned into 0.
     */
    private int cardIndex = -1;
    private String rsaName;
    private final String TAG = "wd";
    private String cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_withdraw);


        // initView must run first, because getData writes to mTvWdBalance and cData, which
        // initView creates; calling getData earlier would throw a NullPointerException.
        initView();
        initRSA();
        initTitle();
        getData();
    }

    /**
     * rsaName is set only inside this callback; until it fires it is null, and submit sends
     * nothing.
     */
    private void initRSA() {
        RSAEncryptUtil.getInstance().getRSA(SharedUtil.getInstance().getUserName(this), new GetRSAKey() {
            @Override
            public void onSuccess(String key) {
                rsaName = key;
            }
        });
    }

    private void initTitle() {
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }
        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Withdraw_Activity.this.finish();
            }
        });
        mTitle.setTv_left("提现金额",null);
    }

    /**
     * 获取银行卡信息
     */
    private void getData() {
        // Re-read on every call, because onRestart calls getData again after the user may have
        // picked another card.
        cardIndex = CardAdapter.selectIndex;
        if(cardIndex == -1){
            cardIndex = 0;
        }
        mTvWdBalance.setText("当前打赏余额"+money+"元，");
        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(this));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.CardInfo, param, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess: "+result.toString());
                try {
                    // throws when the response holds no card list
                    result.getJSONArray("data");
                    Gson gson = new Gson();
                    CardEntity data = gson.fromJson(result.toString(), CardEntity.class);
                    // Clearing before adding keeps a reload from onRestart from appending a second
                    // copy of the cards.
                    cData.clear();
                    cData.addAll(data.getData());
                    // Only the part of h_card before the first "-" is displayed. For example,
                    // h_card "ABC-x" with card "6222001234" gives the label "ABC(1234)".
                    String[] card = data.getData().get(cardIndex).getH_card().split("-");
                    String cardNo = data.getData().get(cardIndex).getCard();
                    // Takes the last four characters. A card string shorter than four characters
                    // makes substring throw StringIndexOutOfBoundsException, which the catch below
                    // handles as an IndexOutOfBoundsException.
                    String no = cardNo.substring(cardNo.length()-4,cardNo.length());
                    mTvCardInfo.setText(card[0] + "(" + no + ")");
                } catch (JSONException | IndexOutOfBoundsException e) {
                    // Reached when "data" is not an array or when cardIndex is past the end of the
                    // list, for example index 2 with two cards. The label then falls back to the
                    // choose-a-card prompt.
                    e.printStackTrace();
                    mTvCardInfo.setText("请选择银行卡");
                }
            }

            // Network failures are ignored, so the card label keeps whatever it showed before.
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
        money = getIntent().getStringExtra("money");

        mTvCardInfo = (TextView) findViewById(R.id.tv_card_info);
        mEtWdMoney = (EditText) findViewById(R.id.et_wd_money);
        mTvWdAll = (TextView) findViewById(R.id.tv_wd_all);
        mBtnWdConfirm = (Button) findViewById(R.id.btn_wd_confirm);
        mTvWdBalance = (TextView) findViewById(R.id.tv_wd_balance);

        mBtnWdConfirm.setOnClickListener(this);
        mTvWdAll.setOnClickListener(this);
        mTvCardInfo.setOnClickListener(this);

        cData= new ArrayList<>();
    }

    /**
     * Validates the input and posts the withdrawal. The checks run in order: amount entered, a
     * card available at the chosen index, then the key loaded. Only the first failing check shows
     * its toast.
     */
    private void submit(){
        String eMoney = mEtWdMoney.getText().toString().trim();
        if(TextUtils.isEmpty(eMoney)){
            Toast.makeText(this,"请输入提现金额",Toast.LENGTH_SHORT).show();
        }else if(cData.size() <= Math.max(CardAdapter.selectIndex, 0)){
            Toast.makeText(this,"请选择银行卡",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(rsaName)){
            // Starts a new key request; the user has to tap confirm again once it arrives.
            initRSA();
            Toast.makeText(this,"正在获取秘钥，请稍后再试",Toast.LENGTH_SHORT).show();
        }else{
            Map<String,Object> params = new HashMap<>();
            // The server receives the key from RSAEncryptUtil under "username", not the plain user
            // name used for CardInfo.
            params.put("username",rsaName);
            params.put("withdraw_money",eMoney);
            // Maps -1 to the first card in the same way getData does, so the card shown and the
            // card submitted match.
            if(CardAdapter.selectIndex == -1){
                cardId = cData.get(0).getId();
            }else{
                cardId = cData.get(CardAdapter.selectIndex).getId();
            }
            params.put("card_id",cardId);
            NetWorkUtil.getInstance().getJsonFromPost(Urls.Withdraw, params, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {

                    try {
                        // The result sits inside a "data" object. An errcode of 0 opens
                        // SuccessActivity and any other code only shows the message; a response
                        // missing these fields is only printed.
                        JSONObject data = result.getJSONObject("data");
                        String msg = data.getString("message");
                        int code = data.getInt("errcode");
                        if(code == 0){
                            startActivity(SuccessActivity.class,null);
                            Toast.makeText(Withdraw_Activity.this,msg,Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(Withdraw_Activity.this,msg,Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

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
    }



    @Override
    public void onClick(View v) {
        // Three click targets: the card label opens card selection, "all" fills in the full
        // balance, and confirm runs submit.
        switch (v.getId()) {
            case R.id.tv_card_info:
                //选择银行卡
                startActivity(ChoiceCardActivity.class, null);
                break;
            case R.id.tv_wd_all:
                mEtWdMoney.setText(money);

                break;
            case R.id.btn_wd_confirm:

                submit();

                break;
        }

    }

    /**
     * Runs when the user comes back from another activity such as ChoiceCardActivity, so the label
     * is rebuilt from the current CardAdapter.selectIndex.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getData();
    }
}
