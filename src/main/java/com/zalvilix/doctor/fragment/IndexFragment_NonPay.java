/*
 * Lists the doctor's orders for status value 1, the 未付款 tab, in a ListView. getData posts the
 * username, the status and, once one has been chosen, the sort key to Urls.AllOrder, then replaces
 * the adapter's list with the parsed orders. It runs on view creation, on every onStart and after
 * each toSort call, so the chosen sort stays in the field and applies to every later refresh.
 * initView must run before the first reply arrives because the callback writes into dataBeanList
 * and payAdapter.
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
 * 未付款
 */
public class IndexFragment_NonPay extends Fragment {

    private ListView mLvNpOrder;
    private List<OrderEntity.DataBean> dataBeanList;
    private NonPayAdapter payAdapter;
    /**
     * Null means no sort parameter is sent; toSort sets it and it is never reset to null
     * afterwards.
     */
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
     * 获取数据
     */
    private void getData() {
        Map<String, Object> param = new HashMap<>();
        if (sort != null) {
            param.put("sort", sort);
        }
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        // The same status value is passed to NonPayAdapter in initView.
        param.put("statue", 1);
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AllOrder, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                OrderEntity data = gson.fromJson(result.toString(), OrderEntity.class);
                // Clearing and refilling the same list, rather than assigning a new one, keeps the
                // instance the adapter was built with and stops repeated fetches from stacking
                // duplicates.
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
        dataBeanList = new ArrayList<>();
        // The raw cast holds because dataBeanList is created as an ArrayList just above.
        payAdapter = new NonPayAdapter(getActivity(), (ArrayList) dataBeanList, 1);
        mLvNpOrder.setAdapter(payAdapter);
    }

    /**
     * Flips direction when the same key is picked twice. Trace: from null, "nowdate:desc" is
     * stored; picking it again gives "nowdate:asc"; a third time gives "nowdate:desc" again, since
     * only the desc value flips. Any other argument is treated as the appointment key with the
     * same desc/asc pairing.
     */
    public void toSort(String wayString) {
        if (sort == null) {
            sort = wayString;
        } else {
            if (wayString.equals("nowdate:desc")) {
                if (sort.equals("nowdate:desc")) {
                    sort = "nowdate:asc";
                } else {
                    sort = wayString;
                }
            } else {
                if (sort.equals("yue_date:desc|yue_time:desc")) {
                    sort = "yue_date:asc|yue_time:asc";
                } else {
                    sort = wayString;
                }
            }
        }
        // Refetches at once so the list shows the new order.
        getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On first display getData already ran from onCreateView, so this sends a second request.
        getData();
    }
}
