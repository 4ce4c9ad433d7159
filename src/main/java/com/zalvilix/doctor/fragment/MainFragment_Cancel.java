/*
 * Lists cancelled orders in a ListView and lets the main tab host reorder them through toSort.
 * initView binds the list and gives the adapter an empty list, then getData posts the user name,
 * status "5" and any sort key to the appointment endpoint and logs the parameters. A reply
 * replaces the list contents in place and notifies the adapter. onStart and each toSort call
 * repeat the request.
 */
package com.zalvilix.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvilix.doctor.adapter.CancelAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.CancelEntity;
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
 * 主页的待处理订单Fragment  ** 取消订单 **
 * <p>
 * 订单信息之取消订单
 *
 */

public class MainFragment_Cancel extends Fragment {


    private ListView mLvCancel;
    private CancelAdapter mAdapter;
    /**
     * The adapter keeps this same list, so onSuccess refills it in place.
     */
    private List<CancelEntity.DataBean> dataBeanList;
    // 预约时间降序,升序 // 就诊时间降序,就诊时间升序
    private String sort = null;
    private final  String TAG = "cancel";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment_cancel, null);
        initView(v);
        getData();
        return v;
    }

    /**
     * The sort parameter is sent only after toSort has stored a key. On error or cancel the shown
     * rows stay as they were.
     */
    private void getData() {
        Map<String, Object> param = new HashMap<>();
        if (sort!=null) {
            param.put("sort", sort);
        }
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        // Unlike the index fragments, the status is sent here as a string.
        param.put("statue","5");
        Log.e(TAG, "getData: "+param.toString() );
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AppointmentUrl, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson=new Gson();
                CancelEntity data = gson.fromJson(result.toString(), CancelEntity.class);
                // An empty data array leaves the list empty; notifyDataSetChanged makes the
                // adapter redraw from the refilled list.
                dataBeanList.clear();
                dataBeanList.addAll(data.getData());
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

    private void initView(View v) {
        mLvCancel = (ListView) v.findViewById(R.id.lv_cancel);
        dataBeanList = new ArrayList<CancelEntity.DataBean>();
        // The cast holds because the list was created as an ArrayList on the line above.
        mAdapter = new CancelAdapter(getActivity(), (ArrayList<CancelEntity.DataBean>) dataBeanList);
        mLvCancel.setAdapter(mAdapter);
    }

    /**
     * A repeated nowdate:desc turns into nowdate:asc, and calling it again returns to desc. Here
     * the second key toggles on yue_noon: the main host sends yue_date:desc|yue_noon:desc, a
     * second call gives yue_date:asc|yue_noon:asc, and a third restores desc.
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
        } else if (sort.equals("yue_date:desc|yue_noon:desc")) {
            sort = "yue_date:asc|yue_noon:asc";
        } else {
            sort = wayString;
        }
        getData();
    }

    //一进界面就发数据
    @Override
    public void onStart() {
        // Requests again each time the fragment starts, which also happens right after
        // onCreateView's own request.
        super.onStart();
        getData();
    }
}
