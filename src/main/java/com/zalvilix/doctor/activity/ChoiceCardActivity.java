/*
 * Lets the user pick one of their saved bank cards or a trailing new-card row. getData posts the
 * stored username to Urls.CardInfo, rebuilds dataBeanList from the reply and appends the new-card
 * row at the end. Tapping a row stores its position in cardAdapter.selectIndex and redraws the
 * list. The confirm handler compares that index with the list's last position. onRestart reloads
 * the list whenever this screen comes back into view.
 */
package com.zalvilix.doctor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilix.doctor.adapter.CardAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.CardEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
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
 * <pre>
 * desc   : 选择银行卡
 * </pre>
 * Lists saved cards plus a trailing "use new card" entry. Confirming that entry opens
 * AddCardActivity; confirming any other closes this screen.
 */

public class ChoiceCardActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "choice";
    private TitleBar mTitle;
    private ListView mLvCard;
    private Button mBtnCcConfirm;
    private CardAdapter cardAdapter;
    /**
     * Both getData branches leave the new-card row as the last element, and onClick finds it by
     * that position.
     */
    private List<CardEntity.DataBean> dataBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_choice_card);
        initView();
        initTitle();
        getData();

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
        mTitle.setTv_left("选择银行卡", null);
    }

    /**
     * 网络获取银行卡信息
     */
    private void getData() {
        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(this));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.CardInfo, param,
                new Callback.CommonCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.e(TAG, "onSuccess: " + result.toString());
                        try {
                            // 没有银行卡时 data 不是数组,抛出异常后只保留新卡选项
                            result.getJSONArray("data");
                            // Gson parses the reply only after the array check passes, so an
                            // object or string under data never reaches fromJson.
                            Gson gson = new Gson();
                            CardEntity entity = gson.fromJson(result.toString(), CardEntity.class);
                            dataBeanList.clear();
                            dataBeanList.addAll(entity.getData());
                            // The DataBean built from "0", "" and 使用新卡提现 is the new-card row. For
                            // example, with two saved cards the list holds three rows, and
                            // position 2 is that row.
                            dataBeanList.add(new CardEntity.DataBean("0","","使用新卡提现"));
                            cardAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This ends in the same state as an empty card list, with only the
                            // new-card row, so the user can still go on to add a card.
                            dataBeanList.clear();
                            dataBeanList.add(new CardEntity.DataBean("0","","使用新卡提现"));
                            cardAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network error leaves the previously loaded rows in place; nothing is
                        // cleared.
                        Toast.makeText(ChoiceCardActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

    }

    private void initView() {
        mLvCard = (ListView) findViewById(R.id.lv_card);
        mBtnCcConfirm = (Button) findViewById(R.id.btn_cc_confirm);

        dataBeanList = new ArrayList<>();
        // The cast holds because dataBeanList was assigned a new ArrayList on the line above.
        cardAdapter = new CardAdapter(this, (ArrayList<CardEntity.DataBean>) dataBeanList);
        mLvCard.setAdapter(cardAdapter);

        mBtnCcConfirm.setOnClickListener(this);

        mLvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The selection is kept only in the adapter's selectIndex field, and
                // notifyDataSetChanged redraws the rows so they reflect the new value.
                cardAdapter.selectIndex = position;
                cardAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cc_confirm:   //确定
                // A selectIndex of -1 is treated as nothing chosen and blocks confirming with a
                // prompt.
                if (cardAdapter.selectIndex == -1) {
                    Toast.makeText(this, "请选择银行卡", Toast.LENGTH_SHORT).show();
                   return;
                }
                // With two saved cards the size is 3, so selectIndex 2 opens AddCardActivity,
                // while 0 or 1 closes this screen.
                if (cardAdapter.selectIndex == dataBeanList.size() - 1) {
                    //选择新卡,跳转到添加银行卡界面
                    startActivity(AddCardActivity.class,null);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getData();
    }
}
