/*
 * Shows rows fetched from Urls.AppointmentUrl with statue "1" and lets the user edit each row
 * before confirming or cancelling it. getData refills one list that ConfirmAdapter shares. The
 * adapter reports row button clicks to OnCustomListener, which routes them by view id to a number
 * picker, a date-time picker, a cancel-reason popup or the confirm request. The pickers write into
 * the row object and into three static fields, and confirmOrder reads those fields with row
 * fallbacks and posts the result. A successful confirm or cancel calls updataTips on
 * MainActivity's mMainFragment, and the list is reloaded on every onStart and after every toSort.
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

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.zalvilix.doctor.Interface.MyAdapterListener;
import com.zalvilix.doctor.adapter.ConfirmAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.ConfirmEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.utils.ToastUtil;
import com.zalvilix.doctor.view.MyTimePickerView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Registered as the adapter's MyAdapterListener, so the adapter hands each row button click and
 * the row index back to this fragment.
 */
public class MainFragment_Confirm extends Fragment implements MyAdapterListener {
    private ListView mLvConfirm;

    /**
     * Created once in initView and given to the adapter as the same object; row positions from the
     * adapter index into it, so it must only be refilled in place, never replaced.
     */
    private List<ConfirmEntity.DataBean> mDataBeanList;
    private ConfirmAdapter mAdapter;
    private final String TAG = "confirm";
    /**
     * Sort expression sent with the list request; it stays null until toSort is first called, and
     * while it is null getData sends no sort key at all.
     */
    private String sort = null;
    private PopupWindow mPopupWindow;
    private EditText mEtReason;
    /**
     * Both pickers are built anew each time they are opened; these fields only hold the most
     * recent one.
     */
    private OptionsPickerView pvOptions;
    private MyTimePickerView pvTime;
    /**
     * The values picked for the order about to be confirmed. confirmOrder sends them and clears
     * them, so nothing carries over to the next order. An empty string means nothing was picked.
     */
    private static String noon = "";
    /**
     * Picked time as 12-hour hh:mm text, so morning or afternoon is carried only by noon.
     */
    private static String time = "";
    /**
     * Picked day as yyyy-MM-dd text, without the time part.
     */
    private static String mDate = "";

    public MainFragment_Confirm() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View      v = inflater.inflate(R.layout.main_fragment_confirm, null, false);
        // initView must run before getData, because the network callback writes into the list and
        // adapter created there.
        initView(v);
        getData();
        return v;
    }

    /**
     * 从网络获取数据
     */
    private void getData() {
        // The request holds an optional sort, the user name stored through SharedUtil and a fixed
        // statue of "1".
        Map<String, Object> param = new HashMap<>();
        if (sort != null) {
            param.put("sort", sort);
        }
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        param.put("statue", "1");

        NetWorkUtil.getInstance().getJsonFromPost(Urls.AppointmentUrl, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess: " + result.toString());
                Gson             gson = new Gson();
                ConfirmEntity data = gson.fromJson(result.toString(), ConfirmEntity.class);

                // Cleared and refilled rather than replaced, because the adapter holds this same
                // list object; an empty data array leaves the list empty.
                mDataBeanList.clear();
                mDataBeanList.addAll(data.getData());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // getActivity() returns null once the fragment is detached, so the toast is
                // skipped then.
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
     * @param v
     */
    private void initView(View v) {
        mLvConfirm = (ListView) v.findViewById(R.id.lv_confirm);
        mDataBeanList = new ArrayList<>();
        mAdapter = new ConfirmAdapter(getActivity(), (ArrayList<ConfirmEntity.DataBean>) mDataBeanList);
        mAdapter.setOnCustomListener(this);
        mLvConfirm.setAdapter(mAdapter);
    }

    @Override
    public void OnCustomListener(View view, int position) {
        // Dispatches on the id of the clicked view inside the row; clicks on any id not listed
        // here do nothing.
        switch (view.getId()) {
            case R.id.btn_row_number:
                showOptionsView(position);
                break;
            case R.id.tv_change_date:
                showVpTime(position);
                break;
            case R.id.btn_cancel_order:
                showPopWindow(position);
                break;
            case R.id.btn_confirm_order:
                confirmOrder(position);
                break;
        }
    }

    /**
     * The second adapter event is not used by this screen.
     */
    @Override
    public void OnCustomListener2(View view, int position) {

    }

    /**
     * 排序
     *
     * @param wayString
     */
    public void toSort(String wayString) {
        // Cycles the sort. The first call takes wayString as is. A repeated nowdate:desc flips to
        // nowdate:asc, and the next nowdate:desc goes back to desc. While the sort is
        // yue_date:desc|yue_noon:desc, any other wayString switches it to the asc pair, and the
        // call after that sets wayString again. Every call reloads the list.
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


    /**
     * 修改时间
     */
    public void showVpTime(final  int position) {
        // Picks year, month, day and hour, limited to years 2017 to 2100, starting at the current
        // time, and can be dismissed without a choice.
        pvTime = new MyTimePickerView(getActivity(), MyTimePickerView.Type.YEAR_MONTH_DAY_HOURS);
        //控制时间范围

        pvTime.setRange(2017, 2100);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);

        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                Log.e(TAG, "onTimeSelect: "+date.toString() );
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Writes the picked moment into the row in 24-hour form so the adapter shows it at
                // once; the row's yue_noon becomes a single space.
                mDataBeanList.get(position).setYue_date(sdf.format(date));

                mDataBeanList.get(position).setYue_noon(" ");
                // The "a" pattern gives the Chinese AM/PM marker whatever the device's locale. Only
                // the exact text 上午 maps to am; every other result maps to pm.
                SimpleDateFormat sdfNoon= new SimpleDateFormat("a", Locale.CHINA);
                 // Example: picking 14:30 gives time 02:30 here and 下午 from sdfNoon, so noon
                 // becomes pm, while mDate keeps only the day.
                 SimpleDateFormat sdfTime= new SimpleDateFormat("hh:mm");
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

                if (sdfNoon.format(date).equals("上午")){//上午
                    noon = "am";
                }else{
                    noon = "pm";
                }
                time = sdfTime.format(date);
                mDate = sdfDate.format(date);
               Log.e(TAG, "onTimeSelect: "+time );
                // Redraws the rows so the new date text appears.
                mAdapter.notifyDataSetChanged();//刷新数据

            }
        });
        pvTime.show();
    }

    /**
     * 设置取消原因
     * @param position
     */
    public void showPopWindow(final int position) {
        // Each call inflates a new full-screen, focusable popup and replaces both mPopupWindow and
        // mEtReason with the new ones.
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_cancel_reason, null);
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // Partly transparent black ARGB background that shades the list behind the popup.
        ColorDrawable dw = new ColorDrawable(0x64000000);
        mPopupWindow.setBackgroundDrawable(dw);
        // Touches reported outside the popup window close it and are consumed.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    //PopWindow隐藏点击之外的区域
                    mPopupWindow.dismiss();
                    result = true;
                }
                return result;
            }
        });


        // The back key closes the popup and is consumed here.
        mView.setOnKeyListener(new View.OnKeyListener() {
                                   @Override
                                   public boolean onKey(View v, int keyCode, KeyEvent event) {
                                       boolean result = false;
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
        // Kept in a field because submit reads the reason from it later.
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

        // Sends the cancel for the row whose position was captured when the popup opened.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(position);
            }
        });


        //居中显示
        mPopupWindow.showAtLocation(mLvConfirm, Gravity.CENTER, 0, 0);
    }

    /**
     * 取消订单
     * @param position
     */
    private void submit(final int position) {
        // validate
        String reason = mEtReason.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(getActivity(), "原因不能不写", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the row's dnumber and the reason to Urls.CancelOrder.
        Map<String, Object> param = new HashMap<>();
        param.put("dnumber", mDataBeanList.get(position).getDnumber());
        param.put("delete_reason", reason);

        NetWorkUtil.getInstance().getJsonFromPost(Urls.CancelOrder, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess: " + result.toString());
                try {
                    // Expects a data object holding errcode and message. On errcode 0 the popup
                    // closes and the tips are refreshed through MainActivity's mMainFragment. In
                    // both cases the server message is shown. A missing key ends in a printed
                    // JSONException and nothing is shown.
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

    /**
     * 弹出选择排号
     * @param position
     */
    private void showOptionsView(final int position) {
        pvOptions = new OptionsPickerView(getActivity());
        // Offers the numbers 1 to 99; the picker reports a zero-based index, so index 0 sets sort
        // 1 and index 98 sets sort 99.
        ArrayList<Integer> optionsItems = new ArrayList<>();
        for (int i = 1; i < 100; i++) {
            optionsItems.add(i);
        }

        pvOptions.setPicker(optionsItems);
        pvOptions.setTitle("排号");
        pvOptions.setCyclic(false);
        // Opens on the first entry, number 1.
        pvOptions.setSelectOptions(0);
        pvOptions.setCancelable(true);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                mDataBeanList.get(position).setSort(options1 + 1);
                mAdapter.notifyDataSetChanged();
            }
        });

        pvOptions.show();
    }

    /**
     * 确认订单
     * @param position
     */
    private void confirmOrder(final int position) {
        Map<String, Object> params = new HashMap<>();

        // Each missing value has its own fallback. time falls back to "08:00". mDate and noon fall
        // back to the row's yue_date and yue_noon. All three are cleared once sent.
        params.put("dnumber", mDataBeanList.get(position).getDnumber());//预约订单编号
        if (time.equals("")){
            time = "08:00";
        }
        params.put("yue_time", time);//预约时间
        if (mDate.equals("")){
            mDate =  mDataBeanList.get(position).getYue_date();
        }
        params.put("yue_date", mDate);//预约日期
        if (noon.equals("")){
            noon =  mDataBeanList.get(position).getYue_noon();
        }
        params.put("yue_noon", noon);//am上午 pm下午
        // Cleared before the request is sent, so the values are reset whether the request succeeds
        // or fails.
        noon = time = mDate = "";
        // dsort is the number last picked in showOptionsView for this row, or else the row's value
        // from the server.
        params.put("dsort", mDataBeanList.get(position).getSort());//排号

        Log.e(TAG, "confirmOrder: "+params );
        NetWorkUtil.getInstance().getJsonFromPost(Urls.ConfirmOrder, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess: " + result.toString());
                try {
                    // Same response shape as the cancel request. On errcode 0 a ToastUtil toast
                    // with an icon takes the place of the server message. A JSONException here
                    // also shows the network error toast.
                    JSONObject data    = result.getJSONObject("data");
                    int        errCode = data.getInt("errcode");
                    String     msg     = data.getString("message");

                    if (errCode == 0) {//成功
                        ToastUtil.showToast(getActivity(), "订单已提交", R.mipmap.icon_suc);
                        ((MainActivity)getActivity()).mMainFragment.updataTips();
                    } else {//失败
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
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
        // Loads the list again each time the fragment starts, in addition to the load in
        // onCreateView.
        super.onStart();
        //刷新数据
           getData();
    }
}
