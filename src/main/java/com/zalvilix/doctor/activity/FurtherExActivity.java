/*
 * Lets a doctor order further examinations for a patient passed in by intent, or cancel that order
 * with a reason. onCreate binds the views, reads the patient record, then starts an asynchronous
 * key fetch whose result fills dNumber. Examination rows live in mData, which is handed to both
 * adapters and edited through popups opened from adapter callbacks. The confirm button filters
 * complete rows into mData2, and submit posts them with the form fields. The cancel button opens a
 * reason popup whose confirm posts the cancellation; both popups share mPopupWindow, and a
 * successful server reply closes the screen.
 */
package com.zalvilix.doctor.activity;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.Interface.MyAdapterListener;
import com.zalvilix.doctor.adapter.AddFeItemAdapter;
import com.zalvilix.doctor.adapter.AddItemAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AddFeEntity;
import com.zalvilix.doctor.entity.TreatmentEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.utils.StringUtils;
import com.zalvilix.doctor.view.MyListView;
import com.zalvilix.doctor.view.headview.TitleBar;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class FurtherExActivity extends BaseActivity implements View.OnClickListener, MyAdapterListener {

    private TitleBar mTitle;
    private TextView mTvFeName;
    private TextView mTvFeIll;
    private EditText mEtFeMainSay;
    private EditText mEtFeMedicalHistory;
    private MyListView mLvFeExamine;
    private EditText mEtFeMoney;
    private Button mBtnFeCancel;
    private Button mBtnFeConfirm;
    /**
     * Editable examination rows, handed to both adapters; the list starts with one blank row and
     * grows or shrinks through the adapter callbacks.
     */
    private List<AddFeEntity> mData;
    /**
     * Rows of mData with both fields non-empty, rebuilt on every confirm tap just before submit
     * reads it.
     */
    private List<AddFeEntity> mData2;
    private AddItemAdapter addAdapter2;
    private AddFeItemAdapter addAdapter;
    /**
     * Holds whichever popup was shown last; every dismiss handler reads this field at the moment
     * it fires.
     */
    private PopupWindow mPopupWindow;
    /**
     * Reason field of the cancel popup, set each time that popup is built and read by submit2.
     */
    private EditText mEtReason;

    private static PublicKey publicKey = null;
    /**
     * Value delivered by getRSA for this visit's dnumber; it stays null until that callback runs,
     * and submit refuses to send while it is empty.
     */
    private String dNumber = null;
    /**
     * Patient record from the intent; getData must set it before initRSA or submit2 dereference
     * it.
     */
    private TreatmentEntity.DataBean dataBean;

    private final String TAG = "fe";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_further_ex);
        // initView has to run before getData, which writes into the text views that initView
        // binds.
        initTitle();
        initView();
        getData();
    }



    private void initRSA() {
        // The callback sets dNumber later, so a submit made before it arrives finds the value
        // still empty.
        RSAEncryptUtil.getInstance().getRSA(dataBean.getDnumber(), new GetRSAKey() {
            @Override
            public void onSuccess(String key) {
                dNumber = key;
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
                finish();
            }
        });
        mTitle.setTv_left("进一步检查", null);
    }

    private void getData() {

        // Read from the "data" extra; the text views and initRSA below use it directly.
        dataBean = (TreatmentEntity.DataBean) getIntent().getSerializableExtra("data");

        mTvFeName.setText(dataBean.getName());
        mTvFeIll.setText(dataBean.getIll());

        initRSA();
    }

    private void initView() {
        mTvFeName = (TextView) findViewById(R.id.tv_fe_name);
        mTvFeIll = (TextView) findViewById(R.id.tv_fe_ill);
        mEtFeMainSay = (EditText) findViewById(R.id.et_fe_mainSay);
        mEtFeMedicalHistory = (EditText) findViewById(R.id.et_fe_medicalHistory);
        mLvFeExamine = (MyListView) findViewById(R.id.lv_fe_examine);
        mEtFeMoney = (EditText) findViewById(R.id.et_fe_money);
        mBtnFeCancel = (Button) findViewById(R.id.btn_fe_cancel);
        mBtnFeConfirm = (Button) findViewById(R.id.btn_fe_confirm);

        mData = new ArrayList<>();
        // One blank row, so the list opens with an entry ready to fill in.
        mData.add(new AddFeEntity("", ""));
        addAdapter = new AddFeItemAdapter(this, (ArrayList<AddFeEntity>) mData);
        addAdapter.setOnCustomListener(this);
        addAdapter2 = new AddItemAdapter(this, (ArrayList<AddFeEntity>) mData);
        addAdapter2.setOnCustomListener(this);
        // Only addAdapter2 is attached to the list view, so it is the adapter every later change
        // notifies.
        mLvFeExamine.setAdapter(addAdapter2);


        mBtnFeCancel.setOnClickListener(this);
        mBtnFeConfirm.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fe_cancel:
                showPopWindow();
                break;
            case R.id.btn_fe_confirm:

                // A row counts only when both category and reason are non-empty; rows (A,x),
                // ("",y), (B,z) leave [(A,x),(B,z)]. Popup input is trimmed before it is stored,
                // so whitespace-only entries are skipped as well.
                mData2 = new ArrayList<>();
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).getReason().equals("") || mData.get(i).getCategory().equals("")) {
                        continue;
                    }
                    mData2.add(mData.get(i));
                }
                submit();
                break;
        }
    }

    private void submit() {

        String mainSay = mEtFeMainSay.getText().toString().trim();
        // Checks run in order: complaint, prepaid amount, key, then items; the first failure shows
        // a toast and returns without sending a request.
        if (TextUtils.isEmpty(mainSay)) {
            Toast.makeText(this, "主诉必填", Toast.LENGTH_SHORT).show();
            return;
        }

        String medicalHistory = mEtFeMedicalHistory.getText().toString().trim();

        String money = mEtFeMoney.getText().toString().trim();
        // StringUtils.isMoreThanZero alone decides whether the amount is accepted; on failure
        // nothing is sent.
        if (!StringUtils.isMoreThanZero(money)) {
            Toast.makeText(this, "预交费用必须大于0", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> param = new HashMap<>();
        // Until getRSA has delivered this visit's value nothing is sent; the key is asked for
        // again and the user taps once more. submit2 sends the raw dnumber from the intent.
        if (TextUtils.isEmpty(dNumber)) {
            initRSA();
            Toast.makeText(this, "正在获取秘钥，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        param.put("dnumber", dNumber);
        param.put("main_say", mainSay);
        param.put("now_disease", medicalHistory);
        param.put("prepaid", money);


        List<String> check_name = new ArrayList<>();
        List<String> check_pro = new ArrayList<>();

        // Keys are indexed by position in mData2, not mData, so they run 0, 1, ... without gaps;
        // with the rows above, check_name[0]=A and check_name[1]=B.
        if (mData2.size() != 0) {
            for (int i = 0; i < mData2.size(); i++) {
                check_name.add(mData2.get(i).getCategory());
                check_pro.add(mData2.get(i).getReason());
                param.put("check_name[" + i + "]", mData2.get(i).getCategory());
                param.put("check_pro[" + i + "]", mData2.get(i).getReason());
            }
        } else {
            Toast.makeText(this, "检查项目必须要填", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e(TAG, "submit: " + param.toString());
        // The reply is expected to carry data.errcode and data.message, where errcode 0 means the
        // order was accepted.
        NetWorkUtil.getInstance().getJsonFromPost(Urls.ConfirmCheck, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess: " + result);
                try {
                    JSONObject data = result.getJSONObject("data");
                    int errcode = data.getInt("errcode");
                    String msg = data.getString("message");

                    // The server message is shown whether or not the order was accepted; only
                    // success closes the screen.
                    if (errcode == 0) {
                        finish();
                    }
                    Toast.makeText(FurtherExActivity.this, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure gives a generic toast, and the form keeps its contents for
                // another try.
                Toast.makeText(FurtherExActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    //点击事件交给外边处理
    @Override
    public void OnCustomListener(View view, int position) {
        // position comes from the adapter; iv_item_add removes that row here, while the same id in
        // OnCustomListener2 appends a row instead.
        switch (view.getId()) {
            case R.id.iv_item_add:
                mData.remove(position);//减掉数据
                Log.e(TAG, "OnCustomListener: 剪掉一个");

                addAdapter2.notifyDataSetChanged();
                break;
            case R.id.ll_item_name://查看检查项目
                // The title string also acts as the selector in showTextWindow, so it must match
                // the literal compared there.
                showTextWindow("检查项目", position);
                break;
            case R.id.ll_item_pro://查看检查内容
                showTextWindow("检查内容", position);
                break;
        }
    }

    @Override
    public void OnCustomListener2(View view, int position) {
        switch (view.getId()) {
            case R.id.iv_item_add:
                // Appends a blank row at the end, whatever position was tapped.
                mData.add(new AddFeEntity("", ""));
                Log.e(TAG, "OnCustomListener2: ");
                addAdapter2.notifyDataSetChanged();
                break;
        }
    }

    public void showPopWindow(){
        View view = LayoutInflater.from(this).inflate(R.layout.pop_cancel_reason, null, false);
        // A focusable, full-screen popup; the back key, the close icon and taps on the backdrop
        // all dismiss it.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x64000000);
        mPopupWindow.setBackgroundDrawable(dw);
        // Touches reported as ACTION_OUTSIDE dismiss the popup and are consumed.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The back key is consumed here and closes only the popup.
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        ImageView cancel = (ImageView) view.findViewById(R.id.iv_pop_cancel);
        Button confirm = (Button) view.findViewById(R.id.btn_pop_confirm);
        mEtReason = (EditText) view.findViewById(R.id.et_reason);
        LinearLayout llBackground = (LinearLayout) view.findViewById(R.id.ll_background);
        LinearLayout llPop = (LinearLayout) view.findViewById(R.id.ll_pop);

        llBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        // The empty listener makes the card clickable, so taps inside it stop there instead of
        // reaching llBackground, which dismisses the popup.
        llPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup stays open until submit2 receives a success reply.
                submit2();
            }
        });

        mPopupWindow.showAtLocation(llBackground, Gravity.CENTER, 0, 0);
    }

    private void submit2() {
        String reason = mEtReason.getText().toString().trim();
        // An empty or whitespace-only reason shows a toast and leaves the popup open.
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(this, "原因不能不写", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("dnumber", dataBean.getDnumber());
            param.put("delete_reason", reason);
            NetWorkUtil.getInstance().getJsonFromPost(Urls.CancelOrder, param, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    Log.e(TAG, "onSuccess: " + result.toString());
                    try {
                        JSONObject data = result.getJSONObject("data");
                        int errcode = data.getInt("errcode");
                        String msg = data.getString("message");

                        // Success closes both the popup and the screen; any other errcode shows
                        // only the message, so the reason can be edited and sent again.
                        if (errcode == 0) {
                            mPopupWindow.dismiss();
                            Toast.makeText(FurtherExActivity.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(FurtherExActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(FurtherExActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    public void showTextWindow(final String title, final int position) {

        View view = LayoutInflater.from(this).inflate(R.layout.pop_fe, null, false);


        // Holds the popup's views so the confirm listener can still read the text field after the
        // popup is shown.
        final ViewHolder holder = new ViewHolder(view);

        // Replaces mPopupWindow, so every dismiss handler below acts on this popup.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x64000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        holder.mTvFeTitle.setText(title);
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

        holder.mLlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.mBtnPopFeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title picks the field: the examination-item title writes the category of row
                // position, and any other title writes its reason.
                if (title.equals("检查项目")) {
                    mData.get(position).setCategory(holder.mEtFeText.getText().toString().trim());
                } else {
                    mData.get(position).setReason(holder.mEtFeText.getText().toString().trim());
                }
                // Notifying the attached adapter redraws the row with its new text.
                addAdapter2.notifyDataSetChanged();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden while the popup's field still has its window.
                imm.hideSoftInputFromWindow(holder.mEtFeText.getWindowToken(), 0);
                mPopupWindow.dismiss();
            }
        });

        // The hint repeats the title, so the field shows which value is being entered.
        holder.mEtFeText.setHint(title);

        // The cancel button supplies only the window to attach to; Gravity.CENTER with zero
        // offsets places the popup in the middle.
        mPopupWindow.showAtLocation(mBtnFeCancel, Gravity.CENTER, 0, 0);
    }

    /**
     * Static, so it holds no reference to the activity; it looks up the pop_fe views once for the
     * popup built in showTextWindow.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView mTvFeTitle;
        public EditText mEtFeText;
        public Button mBtnPopFeCancel;
        public Button mBtnPopFeConfirm;
        public LinearLayout mLlPop;
        public LinearLayout mLlBackground;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.mTvFeTitle = (TextView) rootView.findViewById(R.id.tv_fe_title);
            this.mEtFeText = (EditText) rootView.findViewById(R.id.et_fe_text);
            this.mBtnPopFeCancel = (Button) rootView.findViewById(R.id.btn_pop_fe_cancel);
            this.mBtnPopFeConfirm = (Button) rootView.findViewById(R.id.btn_pop_fe_confirm);
            this.mLlPop = (LinearLayout) rootView.findViewById(R.id.ll_pop);
            this.mLlBackground = (LinearLayout) rootView.findViewById(R.id.ll_background);
        }
    }
}
