/*
 * Shows rows fetched from Urls.AppointmentUrl with statue "4" and lets the user cancel a row by
 * giving a written reason. getData refills a list that ObligationsAdapter shares. The adapter
 * reports button clicks to OnCustomListener, which reacts only to btn_mo_confirm by opening the
 * reason popup. That popup's confirm button calls submit, which posts the reason to
 * Urls.CancelOrder and, on success, refreshes the tips through MainActivity's mMainFragment. The
 * list is reloaded on every onStart and after every toSort.
 */
package com.zalvilix.doctor.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zalvilix.doctor.Interface.MyAdapterListener;
import com.zalvilix.doctor.adapter.ObligationsAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.ObligationsEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Registered as the adapter's MyAdapterListener, so row button clicks come back here with the row
 * index.
 */
public class MainFragment_Obligations extends Fragment implements MyAdapterListener {
    private ListView mLvObligations;

    /**
     * Created once in initView and shared with the adapter as the same object; it is refilled in
     * place so the adapter and row positions stay in step.
     */
    private List<ObligationsEntity.DataBean> dataBeanList;
    private ObligationsAdapter mAdapter;
    /**
     * Sort expression for the list request; while it is null, getData sends no sort key.
     */
    private String sort = null;
    private final String TAG = "obli";
    private PopupWindow mPopupWindow;
    private EditText mEtReason;

    public MainFragment_Obligations() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View      v = inflater.inflate(R.layout.main_fragment_obligations, null, false);
        // initView must run first, because the network callback fills the list and adapter it
        // creates.
        initView(v);
        getData();
        return v;
    }

    /**
     * 获取数据
     */
    private void getData() {

        // The request holds an optional sort, the stored user name and a fixed statue of "4".
        Map<String, Object> param = new HashMap<>();
        if (sort != null) {
            param.put("sort", sort);
        }
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        param.put("statue", "4");

        NetWorkUtil.getInstance().getJsonFromPost(Urls.AppointmentUrl, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("待付款", "onSuccess: " + result.toString());
                Gson                    gson = new Gson();
                ObligationsEntity data = gson.fromJson(result.toString(), ObligationsEntity.class);
                // Refilled in place because the adapter holds this list object; an empty data
                // array leaves the list empty.
                dataBeanList.clear();
                dataBeanList.addAll(data.getData());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Skipped once the fragment is detached, because getActivity() then returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                }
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
     * 初始化view
     *
     * @param v
     */
    private void initView(View v) {
        mLvObligations = (ListView) v.findViewById(R.id.lv_obligations);
        dataBeanList = new ArrayList<>();
        mAdapter = new ObligationsAdapter(getActivity(), (ArrayList<ObligationsEntity.DataBean>) dataBeanList);
        mAdapter.setOnCustomListener(this);
        mLvObligations.setAdapter(mAdapter);
    }

    @Override
    public void OnCustomListener(View view, int position) {
        // Only the btn_mo_confirm view is handled; clicks on any other view in the row do nothing.
        switch (view.getId()) {
            case R.id.btn_mo_confirm:
                showPopWindow(position);
                break;
        }
    }

    @Override
    public void OnCustomListener2(View view, int position) {

    }

    /**
     * 排序
     *
     * @param wayString
     */
    public void toSort(String wayString) {
        // Same cycle as in the confirm list, but the paired key here is
        // yue_date:desc|yue_time:desc. A repeated nowdate:desc toggles between desc and asc. While
        // that pair is set, any other wayString switches it to the asc pair. Every call reloads
        // the list.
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

    /**
     * 显示确认PopupWindow
     *
     * @param position
     */
    public void showPopWindow(final int position) {
        // Each call builds a new full-screen, focusable popup from the cancel-reason layout and
        // replaces mPopupWindow and mEtReason.
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_cancel_reason, null);
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x64000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Touches outside the popup window close it and are consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    //PopWindow隐藏点击之外的区域
                    mPopupWindow.dismiss();
                    result = true;
                }
                return result;
            }
        });


        mView.setOnKeyListener(new View.OnKeyListener() {
                                   @Override
                                   public boolean onKey(View v, int keyCode, KeyEvent event) {
                                       boolean result = false;
                                       // The back key closes the popup and is consumed here.
                                       if (keyCode == KeyEvent.KEYCODE_BACK) {
                                           mPopupWindow.dismiss();
                                           result = true;
                                       }
                                       return result;
                                   }
                               }
        );

        ImageView   cancel  = (ImageView) mView.findViewById(R.id.iv_pop_cancel);
        Button      confirm = (Button) mView.findViewById(R.id.btn_pop_confirm);
        // Held in a field so submit can read the typed reason.
        mEtReason = (EditText) mView.findViewById(R.id.et_reason);
        LinearLayout llBackground = (LinearLayout) mView.findViewById(R.id.ll_background);
        LinearLayout llPop = (LinearLayout) mView.findViewById(R.id.ll_pop);

        //外部背景布局的点击事件
        llBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        //内部布局的点击事件
        llPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // Submits for the row position captured when this popup was opened.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(position);
            }
        });


        //居中显示
        mPopupWindow.showAtLocation(mLvObligations, Gravity.CENTER, 0, 0);
    }

    /**
     * 确认取消
     *
     * @param position
     */
    private void submit(final int position) {
        // validate
        String reason = mEtReason.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(getActivity(), "原因不能不写", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> param = new HashMap<>();
        // Posts the row's dnumber and the reason to Urls.CancelOrder.
        param.put("dnumber", dataBeanList.get(position).getDnumber());
        param.put("delete_reason", reason);

        NetWorkUtil.getInstance().getJsonFromPost(Urls.CancelOrder, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess: " + result.toString());
                try {
                    // On errcode 0 the popup closes and the tips are refreshed before the server
                    // message is shown; any other errcode only shows the message. A JSONException
                    // is only printed.
                    JSONObject data    = result.getJSONObject("data");
                    int        errcode = data.getInt("errcode");
                    String     msg     = data.getString("message");
                    if (errcode == 0) {//成功
                        mPopupWindow.dismiss();
                        ((MainActivity)getActivity()).mMainFragment.updataTips();
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } else {//失败
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onStart() {
        // Fetches the list again every time the fragment starts, in addition to the load in
        // onCreateView.
        super.onStart();
        //刷新数据
        getData();
    }
}
