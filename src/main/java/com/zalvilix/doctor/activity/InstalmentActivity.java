/*
 * Lets the user split an order's payment into dated instalments and submit the plan to the server.
 * onCreate reads the order passed in the intent under "data", fetches its price for display, and
 * starts an asynchronous request through RSAEncryptUtil whose key lands in dNumber. The instalment
 * rows live in mData; the list adapter renders that same list, and adapter callbacks, a date
 * picker and an amount popup edit its rows in place. On confirm, rows with a non-zero amount are
 * copied into mData2, checked for date order and posted along with dNumber, and submission is
 * refused until that key has arrived.
 */
package com.zalvilix.doctor.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.Interface.MyAdapterListener;
import com.zalvilix.doctor.adapter.InstalmentAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.InstalmentEntity;
import com.zalvilix.doctor.entity.PayAgreementEntity;
import com.zalvilix.doctor.entity.PayTotalEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.utils.TimeMethod;
import com.zalvilix.doctor.view.MyListView;
import com.zalvilix.doctor.view.MyTimePickerView;
import com.zalvilix.doctor.view.headview.TitleBar;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class InstalmentActivity extends BaseActivity implements View.OnClickListener, MyAdapterListener {

    private TitleBar mTitle;
    private TextView mTvPrice;
    private MyListView mLvInstalment;
    private Button mBtnImConfirm;
    /**
     * Every row shown in the list, including zero-amount ones; the adapter holds this same list,
     * so each edit must be followed by notifyDataSetChanged to appear on screen.
     */
    private List<InstalmentEntity> mData;
    /**
     * Rebuilt on every confirm with only the non-zero rows; it is what compareTime checks and what
     * gets posted.
     */
    private List<InstalmentEntity> mData2;
    private InstalmentAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private SimpleDateFormat format;
    /**
     * Order passed in by the caller under "data"; getData and initRSA both read its dnumber, so if
     * the extra is missing getSerializableExtra yields null and those calls throw.
     */
    private PayTotalEntity.DataBean mEntity;
    private MyTimePickerView pvTime;
    /**
     * Key delivered by initRSA's callback and sent as "dnumber" on confirm; it stays null until
     * that callback fires, which confirm checks before posting.
     */
    private String dNumber;
    private final String TAG = "install";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instalment);
        // initView must run before getData, whose callback writes mTvPrice, and getData must run
        // before initRSA because getData assigns mEntity, which initRSA reads.
        initView();
        initTitle();
        getData();
        initRSA();
    }

    private void getData() {
        mEntity = (PayTotalEntity.DataBean) getIntent().getSerializableExtra("data");
        Map<String, Object> param = new HashMap<>();
        param.put("dnumber", mEntity.getDnumber());
        NetWorkUtil.getInstance().getJsonFromPost(Urls.PayTotal, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                PayAgreementEntity entity = gson.fromJson(result.toString(), PayAgreementEntity.class);
                // The price string from the response is shown as-is.
                mTvPrice.setText(entity.getData().getPrice());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the failure is reported; the price field stays blank and nothing retries.
                Toast.makeText(InstalmentActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initTitle() {
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }
        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstalmentActivity.this.finish();
            }
        });
        mTitle.setTv_left("分期付款", null);
    }

    private void initView() {
        mTvPrice = (TextView) findViewById(R.id.tv_in_money);
        mLvInstalment = (MyListView) findViewById(R.id.lv_instalment);
        // Same yyyy-MM-dd pattern that showVpTime writes, so every row date has one format.
        format = new SimpleDateFormat("yyyy-MM-dd");
        mData = new ArrayList<>();
        java.util.Date date = new java.util.Date();
        // Starts with a single row dated today, built with the same values the add button uses.
        mData.add(new InstalmentEntity(0.0, format.format(date), true, 0.0));
        // The cast holds because mData was created as an ArrayList just above.
        mAdapter = new InstalmentAdapter(this, (ArrayList<InstalmentEntity>) mData);
        mAdapter.setOnCustomListener(this);
        mLvInstalment.setAdapter(mAdapter);
        mBtnImConfirm = (Button) findViewById(R.id.btn_im_confirm);
        mBtnImConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_im_confirm:
                try {
                    confirm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void confirm() throws Exception {
        mData2 = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            // Rows whose amount is exactly 0.0, whether never filled or entered as 0, are left
            // out; e.g. amounts 100, 0, 50 post two instalments at indices 0 and 1.
            if (mData.get(i).getMoney() != 0.0) {
                mData2.add(mData.get(i));
            }
        }
        // The order check runs before the empty check; compareTime returns true for an empty list,
        // so an empty plan falls through to the "fill in details" toast below.
        if (!compareTime(mData2)) {
            Toast.makeText(InstalmentActivity.this, "日期不能小于上一期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mData2 != null && !mData2.isEmpty()) {

            if (TextUtils.isEmpty(dNumber)) {
                // Without the key the plan is not sent; the key is requested again and the user
                // must tap confirm once more.
                initRSA();
                Toast.makeText(InstalmentActivity.this, "正在获取秘钥，请稍后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            // LinkedHashMap keeps insertion order, so the indexed fields go out grouped by row and
            // in row order.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("dnumber", dNumber);
            params.put("pay_method", "1");
            for (int i = 0; i < mData2.size(); i++) {
                // Indexed keys in row order; two rows give yuetime[0], price[0], prepaid[0],
                // yuetime[1], price[1], prepaid[1]. Doubles are sent in Java's text form, e.g.
                // 100.0.
                params.put("yuetime[" + i + "]", "" + mData2.get(i).getDate());
                params.put("price[" + i + "]", "" + mData2.get(i).getMoney());
                params.put("prepaid[" + i + "]", "" + mData2.get(i).getPrepaid());
            }
            Log.e(TAG, "confirm: " + params.toString());

            NetWorkUtil.getInstance().getJsonFromPost(Urls.ConPay, params, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.e(TAG, "onSuccess: " + result.toString());
                    try {
                        // errcode and message are read from inside "data"; if either is missing a
                        // JSONException is thrown and only printed, so the user gets no feedback.
                        JSONObject data = result.getJSONObject("data");
                        int errcode = data.getInt("errcode");
                        String msg = data.getString("message");
                        // errcode 0 closes the screen; any other code shows the server message and
                        // keeps the plan for editing.
                        if (errcode == 0) {
                            Toast.makeText(InstalmentActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(InstalmentActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures and cancellations are only logged; no toast is shown.
                    Log.e(TAG, "onError: " + ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    Log.e(TAG, "onCancelled: " + cex.toString());
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            Toast.makeText(InstalmentActivity.this, "请填写分期详情", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void OnCustomListener(View view, int position) {
        switch (view.getId()) {
            case R.id.btn_ii_add://添加
                // The new row is appended at the end, dated today, with the same starting values
                // as the first row.
                mData.add(new InstalmentEntity(0.0, format.format(new java.util.Date()), true, 0.0));
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_delete://删除
                // Removing shifts every later row down by one; the adapter picks up the new
                // positions after the notify.
                mData.remove(position);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_ii_date://日期
                showVpTime(position);
                break;
            case R.id.ll_ii_money://金额
                showTextWindow(position, 0);
                break;
            case R.id.cb_true://预付：true
                // Choosing true clears the prepaid amount to 0.
                mData.get(position).setYb(true);
                mData.get(position).setPrepaid(0.0);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.cb_false://预付：false
                mData.get(position).setYb(false);
                // Choosing false copies the row's current amount into prepaid; a later amount
                // change does not update this copy.
                mData.get(position).setPrepaid(mData.get(position).getMoney());
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_ii_ybMoney://预付
                showTextWindow(position, 1);
                break;
        }
    }

    @Override
    public void OnCustomListener2(View view, int position) {
        switch (view.getId()) {
            case R.id.btn_ii_add:
                // In this second callback the add-button id removes the row at position instead of
                // adding one.
                mData.remove(position);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * 弹出输入框自定义监听
     *
     * @param mPosition
     */
    public void showTextWindow(final int mPosition, int type) {
        final View view = LayoutInflater.from(this).inflate(R.layout.pop_instalment, null);
        // The popup's views are bound through FurtherExActivity's ViewHolder, so pop_instalment
        // must contain the ids that holder looks up.
        final FurtherExActivity.ViewHolder holder = new FurtherExActivity.ViewHolder(view);
        // Full-screen and focusable so the text field can receive keyboard input.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x64000000);
        mPopupWindow.setBackgroundDrawable(dw);
        // A touch outside the popup window dismisses it.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The back key dismisses the popup rather than leaving the activity.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        holder.mBtnPopFeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        holder.mLlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();

            }
        });
        // The inner panel gets its own do-nothing click handler, so taps on it are handled here
        // and do nothing.
        holder.mLlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // type 1 edits the row's prepaid amount, any other value edits its amount; input that
        // Double.valueOf cannot parse, such as an empty field, shows a toast and leaves the popup
        // open.
        if (type == 1) {
            //预付
            holder.mBtnPopFeConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mData.get(mPosition).setPrepaid(Double.valueOf(holder.mEtFeText.getText().toString().trim()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(InstalmentActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mAdapter.notifyDataSetChanged();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holder.mEtFeText.getWindowToken(), 0);
                    mPopupWindow.dismiss();
                }
            });
        } else {
            holder.mBtnPopFeConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only the amount changes; a prepaid value copied earlier by the false
                        // option stays as it was.
                        mData.get(mPosition).setMoney(Double.valueOf(holder.mEtFeText.getText().toString().trim()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(InstalmentActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mAdapter.notifyDataSetChanged();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holder.mEtFeText.getWindowToken(), 0);
                    mPopupWindow.dismiss();
                }
            });
        }
        mPopupWindow.showAtLocation(mLvInstalment, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示时间
     */
    public void showVpTime(final int position) {
        // A new picker is built on every call, opening on today's date with years 2017 to 2100.
        pvTime = new MyTimePickerView(this, MyTimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setRange(2017, 2100);
        pvTime.setTime(new java.util.Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(java.util.Date date) {
                Log.e("..", "onTimeSelect: "+date.toString());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Both dates are formatted to yyyy-MM-dd before conversion, so the check works
                    // at day precision: today passes, yesterday is rejected and leaves the row
                    // unchanged.
                    if (Double.valueOf(TimeMethod.dateToStamp(dateFormat.format(date))) - Double.valueOf(TimeMethod.dateToStamp(dateFormat.format(new java.util.Date()))) < 0) {
                        Toast.makeText(InstalmentActivity.this, "分期时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                    } else {
                        // Row 0 is only checked against today; any later row must also not come
                        // before the previous row.
                        if (position != 0) {
                            if (Double.valueOf(TimeMethod.dateToStamp(dateFormat.format(date))) - Double.valueOf(TimeMethod.dateToStamp(mData.get(position - 1).getDate())) < 0) {
                                Toast.makeText(InstalmentActivity.this, "日期不能小于上一期", Toast.LENGTH_SHORT).show();
                                // On failure the picker reopens for the same row.
                                showVpTime(position);
                            } else {
                                mData.get(position).setDate(dateFormat.format(date));
                            }
                        } else {
                            mData.get(position).setDate(dateFormat.format(date));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        pvTime.show();
    }

    /*
     * 比较时间大小
     */
    private boolean compareTime(List<InstalmentEntity> data) throws Exception {
        // Lists of zero or one row pass without any comparison.
        if (data.size() > 1) {
            for (int i = 0; i < data.size() - 1; i++) {
                // Each adjacent pair is read from mData2, which is the list confirm passes in; a
                // pair for which TimeMethod.DateCompare returns true fails the whole check.
                if (TimeMethod.DateCompare(mData2.get(i).getDate(), mData2.get(i + 1).getDate())) {
                    return false;
                }
            }
        }
        return true;
    }

    private void initRSA() {
        // Asynchronous; dNumber is set only when the key arrives, and with no failure callback
        // here it may stay null, which confirm handles by asking again.
        RSAEncryptUtil.getInstance().getRSA(mEntity.getDnumber(), new GetRSAKey() {
            @Override
            public void onSuccess(String key) {
                dNumber = key;
            }
        });
    }
}
