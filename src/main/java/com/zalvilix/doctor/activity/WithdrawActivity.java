/*
 * Lists the user's withdrawal history grouped by month. getData() posts the user name to
 * Urls.WdDetail and parses the reply with Gson. The records go into dataBeanList, while
 * dataBeanList2, the list the adapter shows, gets the same records plus month header entries
 * inserted by addListTitle(). initView() must run first because it creates both lists and binds
 * the adapter.
 */
package com.zalvilix.doctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvilix.doctor.adapter.WithdrawAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.WithdrawDetailEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.utils.TimeStampUtil;
import com.zalvilix.doctor.view.headview.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 提现明细
 */
public class WithdrawActivity extends BaseActivity {

    private ListView mLvWdDetail;
    private TitleBar mTitle;
    private List<WithdrawDetailEntity.DataBean> dataBeanList;
    private WithdrawAdapter mAdapter;
    /**
     * Adapter-backed list of records plus headers; its indices run ahead of dataBeanList by the
     * number of headers inserted before each record.
     */
    private List<WithdrawDetailEntity.DataBean> dataBeanList2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initView();
        initTitle();
        getData();
    }

    private void getData() {

        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(WithdrawActivity.this));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.WdDetail, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                WithdrawDetailEntity entity = gson.fromJson(result.toString(), WithdrawDetailEntity.class);
                // Both lists are cleared before filling, so a repeated load does not duplicate
                // records or headers.
                dataBeanList.clear();
                dataBeanList2.clear();
                dataBeanList.addAll(entity.getData());
                dataBeanList2.addAll(entity.getData());
                if (dataBeanList != null && !dataBeanList.isEmpty()) {
                    addListTitle();
                }
                // The adapter holds dataBeanList2 itself, so changing that list and notifying is
                // enough to refresh the view.
                mAdapter.notifyDataSetChanged();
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


    /**
     * Headers are placed by comparing each record's month ("MM") with the previous record's, so
     * records from one month that are not adjacent get a separate header each time, and the year
     * is not compared. Example with months 03, 03, 02: i=0 inserts an 03 header at index 0, giving
     * H03 r0 r1 r2; i=1 matches; i=2 differs and inserts at 2+1=3, giving H03 r0 r1 H02 r2, and
     * count becomes 2.
     */
    private void addListTitle() {
        // 已插入的分组标题数，用于换算插入位置
        int count = 1;
        for (int i = 0; i < dataBeanList.size(); i++) {
            if (i == 0) {
                //添加第一个分组
                dataBeanList2.add(i, new WithdrawDetailEntity.DataBean(TimeStampUtil.TimeStampToData(dataBeanList.get(0).getAct_time(), "MM")));
            } else {

                String month = TimeStampUtil.TimeStampToData(dataBeanList.get(i).getAct_time(), "MM");
                String month2 = TimeStampUtil.TimeStampToData(dataBeanList.get(i - 1).getAct_time(), "MM");
                if (!month.equals(month2)) {
                    //不相同添加分组
                    dataBeanList2.add(i + count, new WithdrawDetailEntity.DataBean(TimeStampUtil.TimeStampToData(dataBeanList.get(i).getAct_time(), "MM")));
                    count++;
                }
            }
        }
    }

    private void initView() {
        mLvWdDetail = (ListView) findViewById(R.id.lv_wd_detail);

        dataBeanList = new ArrayList<>();
        dataBeanList2 = new ArrayList<>();
        // The cast holds because dataBeanList2 was created as an ArrayList just above.
        mAdapter = new WithdrawAdapter(this, (ArrayList<WithdrawDetailEntity.DataBean>) dataBeanList2);
        mLvWdDetail.setAdapter(mAdapter);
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
        mTitle.setTv_left("账单明细", null);
    }
}
