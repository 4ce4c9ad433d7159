/*
 * Shows a list of appointment entries for the stored user, fetched with a statue value of "3", and
 * lets each row open an instalment screen or a payment screen. initView builds one ArrayList that
 * the fragment and the adapter share. Each getData call posts the current sort and filters, then
 * clears and refills that same list and asks the adapter to redraw. toSort changes the sort key
 * and fetches again, and onStart fetches again on each return to the foreground. Row buttons
 * report back through OnCustomListener with the row's position in that list.
 */
package com.zalvilix.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilix.doctor.Interface.MyAdapterListener;
import com.zalvilix.doctor.activity.InstalmentActivity;
import com.zalvilix.doctor.activity.PaymentActivity;
import com.zalvilix.doctor.adapter.PayTotalAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.PayTotalEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MainFragment_PayTotal extends Fragment implements MyAdapterListener {

    private ListView mLvPayTotal;
    private PayTotalAdapter mAdapter;
    private List<PayTotalEntity.DataBean> dataBeanList;
    /**
     * Null until toSort is first called; while it is null, no sort parameter is sent.
     */
    private String sort = null;

    public MainFragment_PayTotal() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment_pay, null);
        // initView must run before getData, because the response handler clears dataBeanList and
        // notifies mAdapter, and both are created there.
        initView(v);
        getData();
        return v;
    }

    private void getData() {
        Map<String, Object> param = new HashMap<>();
        if (sort != null) {
            param.put("sort", sort);
        }
        // The user name is read from stored preferences and is the empty string when none is
        // saved, which NetWorkUtil then drops from the request.
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        param.put("statue", "3");
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AppointmentUrl, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                // The whole response is parsed into PayTotalEntity, and its rows replace the list
                // contents rather than being added to them, so repeated fetches do not duplicate
                // entries.
                PayTotalEntity data = gson.fromJson(result.toString(), PayTotalEntity.class);
                dataBeanList.clear();
                dataBeanList.addAll(data.getData());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The response can arrive after the fragment has detached, when getActivity
                // returns null and no toast can be shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView(View v) {
        mLvPayTotal = (ListView) v.findViewById(R.id.lv_pay_total);

        dataBeanList = new ArrayList<>();
        // The cast holds because the list was just created as an ArrayList, and the adapter and
        // the fragment share this one instance.
        mAdapter = new PayTotalAdapter(getActivity(), (ArrayList<PayTotalEntity.DataBean>) dataBeanList);
        mAdapter.setOnCustomListener(this);
        mLvPayTotal.setAdapter(mAdapter);
    }

    @Override
    public void OnCustomListener(View view, int position) {
        // position indexes dataBeanList, the same list the adapter draws, and the host activity
        // must be a MainActivity for the cast to succeed.
        switch (view.getId()) {
            case R.id.btn_mp_next:
                ((MainActivity) getActivity()).startActivity(InstalmentActivity.class, dataBeanList.get(position));
                break;
            case R.id.btn_mp_confirm:
                ((MainActivity) getActivity()).startActivity(PaymentActivity.class, dataBeanList.get(position));
                break;
        }
    }

    @Override
    public void OnCustomListener2(View view, int position) {

    }

    public void toSort(String wayString) {
        // Trace: "nowdate:desc" gives "nowdate:desc", a second call gives "nowdate:asc" and a
        // third gives "nowdate:desc" again. For any other argument, a current value of
        // "yue_date:desc|yue_time:desc" flips to its asc form whatever the argument is; otherwise
        // the argument is stored.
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
        getData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView also fetches, so the first display sends two requests; the last response to
        // arrive decides the list contents.
        getData();
    }
}
