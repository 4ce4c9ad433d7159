/*
 * Loads the order list for status 2 into a ListView and lets a parent change its order through
 * toSort. The code matches the paid list except for that status value. onCreateView binds the
 * view, creates the list and adapter, and then requests data. Each reply overwrites the shared
 * list in place, and onStart and every toSort call send the request again.
 */
package com.zalvilix.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvilix.doctor.adapter.NonPayAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.OrderEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 订单列表的Fragment
 */

public class IndexFragment_Paying extends Fragment {
    private ListView mLvNpOrder;
    private NonPayAdapter payAdapter;
    /**
     * Passed by reference to payAdapter, so onSuccess refills this same list rather than assigning
     * a new one.
     */
    private List<OrderEntity.DataBean> dataBeanList;
    // 预约时间降序,升序 // 就诊时间降序,就诊时间升序
    private String sort = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.indexfragment_nonpay, null);
        findViewById(view);
        initView();
        getData();
        return view;
    }

    /**
     * The stored sort key is sent only once toSort has set it; before that the server gets no sort
     * parameter. Failures are ignored, so the last shown rows stay.
     */
    private void getData() {
        Map<String, Object> param = new HashMap<>();
        if (sort != null) {
            param.put("sort", sort);
        }
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        param.put("statue", 2);
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AllOrder, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                OrderEntity data = gson.fromJson(result.toString(), OrderEntity.class);
                // An empty data array clears the view; the adapter sees the change only through
                // notifyDataSetChanged on the same list.
                dataBeanList.clear();
                dataBeanList.addAll(data.getData());
                payAdapter.notifyDataSetChanged();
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

    private void findViewById(View view) {
        mLvNpOrder = (ListView) view.findViewById(R.id.lv_np_order);
    }

    private void initView() {
        dataBeanList = new ArrayList<OrderEntity.DataBean>();
        // The cast relies on initView creating an ArrayList here; 2 matches the status posted in
        // getData.
        payAdapter = new NonPayAdapter(getActivity(), (ArrayList<OrderEntity.DataBean>) dataBeanList, 2);
        mLvNpOrder.setAdapter(payAdapter);
    }

    /**
     * Each call decides the new key and then refetches. A repeated nowdate:desc switches to
     * nowdate:asc and back again. Any other key turns yue_date:desc|yue_time:desc into
     * yue_date:asc|yue_time:asc, and otherwise replaces the stored key.
     */
    public void toSort(String wayString) {
        // 为null时直接保存新值,并请求
        if (sort == null) {
            sort = wayString;
        } else if (wayString.equals("nowdate:desc")) {
            if (sort.equals("nowdate:desc")) {
                sort = "nowdate:asc";
            } else {
                sort = wayString;
            }
        } else if (sort.equals("yue_date:desc|yue_time:desc")) {
            sort = "yue_date:asc|yue_time:asc";
        } else {
            sort = wayString;
        }
        getData();
    }

    //一进界面就发数据
    @Override
    public void onStart() {
        super.onStart();
        getData();
    }
}
