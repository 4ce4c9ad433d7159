/*
 * Loads the order list for one status and shows it in a ListView that a parent can reorder through
 * toSort. onCreateView binds the list view first, then initView builds an empty list and its
 * adapter, then getData posts the user name, status 3 and any chosen sort key. The reply replaces
 * the list's contents in place. toSort updates the stored key and requests again, and onStart
 * requests again each time the fragment starts.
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
public class IndexFragment_Payed extends Fragment {

    private ListView mLvNpOrder;
    private NonPayAdapter payAdapter;
    /**
     * Shared by reference with payAdapter, so it must be refilled in place and never replaced by a
     * new list.
     */
    private List<OrderEntity.DataBean> dataBeanList;
    // 排序方式  // 预约时间降序 // 就诊时间降序  // 预约时间降序,升序 // 就诊时间降序,就诊时间升序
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
     * Needs initView to have run first, because onSuccess writes to dataBeanList and payAdapter.
     * On error or cancel nothing changes, so the list keeps its previous rows.
     */
    private void getData() {
        Map<String, Object> param = new HashMap<>();
        if (sort != null) {
            param.put("sort", sort);
        }
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        param.put("statue", 3);
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AllOrder, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                OrderEntity data = gson.fromJson(result.toString(), OrderEntity.class);
                // Clearing and then adding keeps the instance the adapter holds, so
                // notifyDataSetChanged shows the new rows; an empty reply leaves the list empty.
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
        // The cast holds because dataBeanList was just created as an ArrayList; 3 is the same
        // status value that getData sends.
        payAdapter = new NonPayAdapter(getActivity(), (ArrayList<OrderEntity.DataBean>) dataBeanList, 3);
        mLvNpOrder.setAdapter(payAdapter);
    }

    /**
     * Choosing the same option twice toggles between descending and ascending. Example:
     * nowdate:desc gives nowdate:desc, a second call gives nowdate:asc, and a third, finding asc,
     * sets desc again. Any other key flips yue_date:desc|yue_time:desc to its asc form, and
     * otherwise is stored as given.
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
