/*
 * Fills a form from the record passed in the launching Intent plus the user's input, and posts it
 * to Urls.Temp. onCreate binds the views, builds the title bar, loads the record and the
 * department list, then requests the dNumber value that submit waits for before sending. Each
 * spinner pairs a name list with an entity list whose index 0 is a placeholder with id "0".
 * Choosing a department fetches its sub-departments, and the listeners copy the chosen ids into
 * dep_id and sdep_id. Effect and understanding entries are added or edited through one popup and
 * deleted through the adapter row callbacks.
 */
package com.zalvilix.doctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.Interface.MyAdapterListener;
import com.zalvilix.doctor.adapter.DiaEffAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AllDepEntity;
import com.zalvilix.doctor.entity.StringEntity;
import com.zalvilix.doctor.entity.TreatmentEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.view.MyListView;
import com.zalvilix.doctor.view.MySpinner.MySpinner;
import com.zalvilix.doctor.view.headview.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Serves as the click listener for the two add rows and the submit button, and as
 * MyAdapterListener for row buttons in the two lists. OnCustomListener works on the effect list
 * and OnCustomListener2 on the understanding list.
 */
public class TempActivity extends BaseActivity implements View.OnClickListener, MyAdapterListener {

    /**
     * Log tag for the response and request dumps written with Log.e.
     */
    private final String TAG = "temp";

    private TitleBar mTitle;

    private TextView mTvTpName;
    private MySpinner mSpDepartment;
    private MySpinner mSpSDepartment;
    private EditText mEtDiDiagnosis;
    private EditText mEtDiMainSay;
    private EditText mEtDiNowDisease;
    private EditText mEtDiPhysicalEx;
    private EditText mEtDiLaboratoryEx;
    private EditText mEtDiAuxiliaryEx;
    private EditText mEtDiFirmPrice;
    private EditText mEtDiFirmCycle;
    private LinearLayout mLlEffAdd;
    private MyListView mLvEffect;
    private EditText mEtDiFirmEffect;
    private LinearLayout mLlParAdd;
    private EditText mEtDiPardon;
    private MyListView mLvPardon;
    private Button mBtnDiInstallment;
    private EditText mEtIll;
    private EditText mEtCategory;
    private EditText mEtTreat;


    /**
     * Name list shown by the department spinner. Entry i is the name of mDepList entry i, so one
     * spinner position indexes both lists.
     */
    private List<String> mDepSet;
    private List<AllDepEntity.DataBean> mDepList;
    /**
     * Same pairing for the sub-department spinner with mSDepList; both start with only the "子科室"
     * placeholder.
     */
    private List<String> mSDepSet;
    private List<AllDepEntity.DataBean> mSDepList;

    /**
     * Text entries sent as effect[i] and understand[i]. Each list backs one DiaEffAdapter, so
     * every change must be followed by notifyDataSetChanged on that adapter.
     */
    private List<StringEntity> mEffList;
    private List<StringEntity> mParList;
    private DiaEffAdapter mEffAdapter;
    private DiaEffAdapter mParAdapter;

    /**
     * Record read from the "data" extra. It supplies the title name, hos_id, name, username and
     * the dnumber passed to initRSA.
     */
    private TreatmentEntity.DataBean mEntity;
    /**
     * Holds the popup most recently built by showTextWindow. Its listeners read this field, so
     * they dismiss whichever popup is current.
     */
    private PopupWindow mPopupWindow;

    /**
     * Empty until the initRSA callback stores a value; submit refuses to send while it is empty.
     */
    private String dNumber = "";
    /**
     * Both ids start at "0", the id of the placeholder entries, so an untouched spinner sends "0".
     */
    private String dep_id = "0";
    private String sdep_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        // Order matters here. initView must run before getData, which writes into the views and
        // lists it creates. getData must run before initRSA, which reads the mEntity set there.
        initView();
        initTitle();
        getData();
        initRSA();
    }

    /**
     * Reads the record and starts the department request. The reply arrives later on the callback,
     * so until then the spinner shows only the placeholder.
     */
    private void getData() {
        // The Intent must carry a TreatmentEntity.DataBean under "data"; without one, mEntity is
        // null and the next line throws.
        mEntity = (TreatmentEntity.DataBean) getIntent().getSerializableExtra("data");
        mTvTpName.setText(mEntity.getName());

        // Posted with no parameters. On error or cancel the callbacks do nothing, and the spinner
        // keeps its single placeholder.
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AllDep, null, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG,"onSuccess: "+result.toString());
                Gson gson = new Gson();
                AllDepEntity entity = gson.fromJson(result.toString(),AllDepEntity.class);
                //部门List
                mDepList.clear();
                // After the server list is added, the placeholder goes back at index 0. With three
                // departments from the server the list holds four entries, and position 1 is the
                // first real one.
                mDepList.addAll(entity.getData());
                mDepList.add(0,new AllDepEntity.DataBean("0","科室"));

                mDepSet.clear();
                for(int i = 0; i<mDepList.size();i++){
                    mDepSet.add(mDepList.get(i).getName());
                    // The adapter is reattached after each name is added. The last pass, after the
                    // final name, leaves the spinner showing the full list.
                    mSpDepartment.attachDataSource(mDepSet);
                }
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
     * Binds every view, seeds both spinners and both lists, and wires the listeners. clearFocus
     * and all later methods rely on these fields being set here first.
     */
    private void initView() {

        mTvTpName = (TextView) findViewById(R.id.tv_tp_name);
        mSpDepartment = (MySpinner) findViewById(R.id.sp_department);
        mSpSDepartment = (MySpinner) findViewById(R.id.sp_sDepartment);
        mEtDiDiagnosis = (EditText) findViewById(R.id.et_di_diagnosis);
        mEtDiMainSay = (EditText) findViewById(R.id.et_di_mainSay);
        mEtDiNowDisease = (EditText) findViewById(R.id.et_di_nowDisease);
        mEtDiPhysicalEx = (EditText) findViewById(R.id.et_di_physicalEx);
        mEtDiLaboratoryEx = (EditText) findViewById(R.id.et_di_laboratoryEx);
        mEtDiAuxiliaryEx = (EditText) findViewById(R.id.et_di_auxiliaryEx);
        mEtDiFirmPrice = (EditText) findViewById(R.id.et_di_firm_price);
        mEtDiFirmCycle = (EditText) findViewById(R.id.et_di_firm_cycle);
        mLlEffAdd = (LinearLayout) findViewById(R.id.ll_eff_add);
        mLvEffect = (MyListView) findViewById(R.id.lv_effect);
        mEtDiFirmEffect = (EditText) findViewById(R.id.et_di_firm_effect);
        mLlParAdd = (LinearLayout) findViewById(R.id.ll_par_add);
        mEtDiPardon = (EditText) findViewById(R.id.et_di_pardon);
        mLvPardon = (MyListView) findViewById(R.id.lv_pardon);
        mBtnDiInstallment = (Button) findViewById(R.id.btn_di_installment);
        mEtIll = (EditText) findViewById(R.id.et_ill);
        mEtCategory = (EditText) findViewById(R.id.et_category);
        mEtTreat = (EditText) findViewById(R.id.et_treat);

        // Runs only after the fields it touches have been bound above.
        clearFocus();

        // The department name list starts with just the "科室" placeholder, so the spinner shows a
        // prompt before the server list loads.
        mDepSet = new LinkedList<>();// 部门
        mDepList = new ArrayList<>();

        mSDepList =new LinkedList<>();
        mSDepSet = new ArrayList<>();
        //设定子科室默认的
        mSDepList.add(new AllDepEntity.DataBean("0","子科室"));
        for(int i=0;i<mSDepList.size();i++){
            mSDepSet.add(mSDepList.get(i).getName());
        }

        mDepList.add(new AllDepEntity.DataBean("0","科室"));
        for(int j = 0;j<mDepList.size();j++){
            mDepSet.add(mDepList.get(j).getName());
        }

        mSpDepartment.attachDataSource(mDepSet);
        mSpSDepartment.attachDataSource(mSDepSet);

        mSpDepartment.setSelected(false);
        mSpDepartment.setHintTextColor(ContextCompat.getColor(this, R.color.topColor));

        mSpDepartment.setTextColor(Color.parseColor("#000000"));
        mSpSDepartment.setTextColor(Color.parseColor("#000000"));


        mEffList = new ArrayList<>();
        mParList = new ArrayList<>();
        // The casts succeed because both lists were just created as ArrayList. The third argument,
        // 0 or 1, is passed to the adapter for each list.
        mEffAdapter = new DiaEffAdapter(this, (ArrayList<StringEntity>) mEffList, 0);
        mParAdapter = new DiaEffAdapter(this, (ArrayList<StringEntity>) mParList, 1);
        // 适配器接口
        mEffAdapter.setOnCustomListener(this);
        mParAdapter.setOnCustomListener(this);

        mLvEffect.setAdapter(mEffAdapter);
        mLvPardon.setAdapter(mParAdapter);


        //科室选择时候，查看子科室是都有信息
        mSpDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for every selection, including the placeholder, which sets dep_id back to
                // "0".
                dep_id = mDepList.get(position).getId();

                Map<String ,Object> param = new HashMap<>();

                // A real department triggers a sub-department request with its id. Position 0
                // instead rebuilds the sub list locally with just the placeholder.
                if(position!=0){
                    param.put("dep_id",mDepList.get(position).getId());
                        // The reply replaces the sub-department lists when it arrives. Failures
                        // and cancels leave the previous sub list in place.
                        NetWorkUtil.getInstance().getJsonFromPost(Urls.Sdep, param, new Callback.CommonCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                Gson gson = new Gson();
                                AllDepEntity sDep = gson.fromJson(result.toString(),AllDepEntity.class);

                                mSDepList.clear();
                                mSDepSet.clear();
                                mSDepList.addAll(sDep.getData());
                                // The placeholder is reinserted at index 0 so mSDepList positions
                                // keep matching the names in mSDepSet.
                                mSDepList.add(0,new AllDepEntity.DataBean("0","子科室"));

                                for(int j=0;j<mSDepList.size();j++){
                                    mSDepSet.add(mSDepList.get(j).getName());
                                }
                                mSpSDepartment.attachDataSource(mSDepSet);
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
                }else {

                    mSDepSet.clear();
                    mSDepList.clear();

                    //设定子科室默认的
                    mSDepList.add(new AllDepEntity.DataBean("0","子科室"));
                    for(int j=0;j<mSDepList.size();j++){
                        mSDepSet.add(mSDepList.get(j).getName());
                    }
                    mSpSDepartment.attachDataSource(mSDepSet);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpSDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id from mSDepList at the same position, relying on the two sub lists
                // being rebuilt together.
                sdep_id = mSDepList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // submit and the two add handlers are dispatched by view id in onClick.
        mBtnDiInstallment.setOnClickListener(this);
        mLlParAdd.setOnClickListener(this);
        mLlEffAdd.setOnClickListener(this);

    }

    private void initTitle() {
        // Creates a TitleBar when none is set. Its back icon closes this activity, and its left
        // text is 临时预约.
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }

        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTv_left("临时预约", null);

    }

    /**
     * 监听事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Each add row is made focusable and given focus before the popup opens, which pulls focus
        // away from the form's edit texts.
        switch (v.getId()) {
            case R.id.ll_eff_add://约定疗效
                // 获得焦点
                mLlEffAdd.setFocusable(true);
                mLlEffAdd.setFocusableInTouchMode(true);
                // 请求获得焦点
                mLlEffAdd.requestFocus();
                mLlEffAdd.requestFocusFromTouch();
                // 10000 serves as the position for a new entry. showTextWindow treats any position
                // greater than the list size as an add, so this adds as long as the list holds
                // fewer than 10000 entries.
                showTextWindow(0, 10000);

                break;
            case R.id.ll_par_add://约定谅解
                mLlParAdd.setFocusable(true);
                mLlParAdd.setFocusableInTouchMode(true);
                // 请求获得焦点
                mLlParAdd.requestFocus();
                mLlParAdd.requestFocusFromTouch();
                showTextWindow(1, 10000);
                break;
            case R.id.btn_di_installment://提交

                submit();

                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {

        // Fields are checked in form order, and the first empty required one shows a toast and
        // stops. category, treat, laboratoryEx and auxiliaryEx may be empty.
        String ill = mEtIll.getText().toString().trim();
        if (TextUtils.isEmpty(ill)) {
            Toast.makeText(this, "约定病种不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String category = mEtCategory.getText().toString().trim();
        String treat = mEtTreat.getText().toString().trim();
        String diagnosis = mEtDiDiagnosis.getText().toString().trim();
        if (TextUtils.isEmpty(diagnosis)) {
            Toast.makeText(this, "diagnosis不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String mainSay = mEtDiMainSay.getText().toString().trim();
        if (TextUtils.isEmpty(mainSay)) {
            Toast.makeText(this, "mainSay不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String nowDisease = mEtDiNowDisease.getText().toString().trim();
        if (TextUtils.isEmpty(nowDisease)) {
            Toast.makeText(this, "nowDisease不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String physicalEx = mEtDiPhysicalEx.getText().toString().trim();
        if (TextUtils.isEmpty(physicalEx)) {
            Toast.makeText(this, "physicalEx不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String laboratoryEx = mEtDiLaboratoryEx.getText().toString().trim();
        String auxiliaryEx = mEtDiAuxiliaryEx.getText().toString().trim();
        String price = mEtDiFirmPrice.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String cycle = mEtDiFirmCycle.getText().toString().trim();
        if (TextUtils.isEmpty(cycle)) {
            Toast.makeText(this, "周期不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // LinkedHashMap keeps keys in the order they are put, so the request and the logged map
        // list fields in this order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("dep_id", dep_id);//一级科室
        params.put("sdep_id",sdep_id);//二级科室
        // Until initRSA's callback has stored the value nothing is sent.
        if (TextUtils.isEmpty(dNumber)) {
            // Starts another fetch and stops. The form keeps its contents, so tapping submit again
            // after the callback has run sends it.
            initRSA();
            Toast.makeText(this, "正在获取秘钥，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("dnumber",dNumber);
        // Identity fields come from the record passed in the Intent, not from the form.
        params.put("hos_id",mEntity.getHos_id());
        params.put("name", mEntity.getName());
        params.put("username", mEntity.getUsername());
        params.put("zhenduan", diagnosis);//初步诊断
        params.put("ill", ill);//约定病种
        // Blank optional fields are left out of the map instead of being sent as empty strings.
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        if (!TextUtils.isEmpty(treat)) {
            params.put("treat", treat);
        }
        params.put("main_say", mainSay);//主诉
        params.put("now_disease", nowDisease);//现病史
        params.put("dody_check", physicalEx);//体格检查
        if (!TextUtils.isEmpty(laboratoryEx)) {
            params.put("lab_check", laboratoryEx);//实验室结果
        }
        if (!TextUtils.isEmpty(auxiliaryEx)) {
            params.put("he_check", auxiliaryEx);//辅助检查
        }
        params.put("price", price);//金额
        params.put("cycle", cycle);//周期
        // Both lists must hold at least one entry. These checks come after the dNumber check, so a
        // missing value is reported first. Each entry gets an indexed key: two effects become
        // effect[0] and effect[1].
        if (mEffList != null && !mEffList.isEmpty()) {
            for (int i = 0; i < mEffList.size(); i++) {
                params.put("effect[" + i + "]", mEffList.get(i).getContent() + "");
            }
            if (mParList != null && !mParList.isEmpty()) {
                for (int i = 0; i < mParList.size(); i++) {
                    params.put("understand[" + i + "]", mParList.get(i).getContent() + "");
                }

                Log.e(TAG,"submit: "+params.toString());
                // Sent only when every check above has passed; the reply decides whether this
                // screen closes.
                NetWorkUtil.getInstance().getJsonFromPost(Urls.Temp, params, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Expects the reply to hold a data object with errcode and message. If
                            // any of these is missing, the JSONException is printed and no toast
                            // appears.
                            JSONObject data = result.getJSONObject("data");
                            int errcode = data.getInt("errcode");
                            String msg = data.getString("message");
                            if (errcode == 0){
                                Toast.makeText(TempActivity.this, msg, Toast.LENGTH_SHORT).show();
                                // errcode 0 opens MainActivity with KEY set to 1 and finishes this
                                // activity, so back does not return to the submitted form.
                                Intent intent = new Intent(TempActivity.this,MainActivity.class);
                                intent.putExtra("KEY",1);
                                startActivity(intent);
                                finish();
                            }else {
                                Toast.makeText(TempActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure only shows a toast; the form stays filled so it can be
                        // sent again.
                        Toast.makeText(TempActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                Toast.makeText(this, "谅解不能为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "约定疗效不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the record's dnumber to RSAEncryptUtil.getRSA and stores the string its callback
     * returns in dNumber. It is called from onCreate, and again from submit while dNumber is
     * empty.
     */
    private void initRSA() {
        RSAEncryptUtil.getInstance().getRSA(mEntity.getDnumber(), new GetRSAKey() {
            @Override
            public void onSuccess(String key) {
                dNumber = key;
            }
        });
    }

    /**
     * 删除/编辑
     *
     * @param view
     * @param position
     */
    @Override
    public void OnCustomListener(View view, final int position) {
        // Row callbacks for the effect list: delete asks for confirmation first, and edit reopens
        // the popup for that row.
        switch (view.getId()) {
            case R.id.btn_ip_del://删除
                DiagnosedActivity.openConfirmDialog(this, "", "确定删除", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes by the row index passed in, then refreshes the adapter
                                // so the list view matches mEffList.
                                mEffList.remove(position);
                                mEffAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }, "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.btn_ip_note://编辑
                // Passing the row index, which is not greater than the size, makes the popup load
                // and overwrite that entry.
                showTextWindow(0, position);
                break;
        }
    }

    @Override
    public void OnCustomListener2(View view, final int position) {
        // Same handling as OnCustomListener, applied to mParList and mParAdapter with popup type
        // 1.
        switch (view.getId()) {
            case R.id.btn_ip_del://删除
                DiagnosedActivity.openConfirmDialog(this, "", "确定删除", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mParList.remove(position);
                                mParAdapter.notifyDataSetChanged();
                            }
                        }, "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.btn_ip_note://编辑
                showTextWindow(1, position);
                break;
        }
    }


    /**
     * @param type     0 = 获得疗效  1 = 获得谅解
     * @param position 返回所在指令位置
     *                 <p>
     *                 弹框，输入内容
     */
    public void showTextWindow(final int type, final int position) {
        // Builds a new popup on every call. type picks the list (0 for effects, 1 for
        // understanding), and position picks add or edit.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_fe, null);
        // Reuses FurtherExActivity.ViewHolder to reach the cancel and confirm buttons, the
        // background and panel layouts, and the text field in pop_fe.
        final FurtherExActivity.ViewHolder holder = new FurtherExActivity.ViewHolder(view);

        //设置contentView
        mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup built above fills the window and is focusable, so its edit text can take
        // keyboard input while the translucent background covers the form.
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        //设置背景半透明
        ColorDrawable dw = new ColorDrawable(0x64000000);
        // Captured once and used by the outside-touch, back-key and confirm handlers to hide the
        // keyboard.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mPopupWindow.setBackgroundDrawable(dw);

        // An outside tap dismisses the popup and hides the soft keyboard. It returns true so the
        // event goes no further.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Back is handled on the content view: it hides the keyboard, dismisses the popup and
        // consumes the key.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Cancel and a tap on the background both dismiss without saving. They hide the keyboard
        // using the token of the activity's currently focused view.
        holder.mBtnPopFeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        holder.mLlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // The empty listener makes the panel clickable, so taps on it are handled here and do
        // nothing.
        holder.mLlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.mBtnPopFeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text keeps the popup open with a toast; nothing is added or changed.
                String mContent = holder.mEtFeText.getText().toString().trim();

                if (TextUtils.isEmpty(mContent)) {
                    Toast.makeText(TempActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Follows the same rule as the prefill below. With three entries, position 10000
                // appends a fourth, while position 1 replaces the text of the second.
                if (type == 0) {//获得疗效
                    if (position > mEffList.size()) {
                        mEffList.add(new StringEntity(holder.mEtFeText.getText().toString().trim()));
                    } else {
                        mEffList.get(position).setContent(holder.mEtFeText.getText().toString().trim());
                    }
                    mEffAdapter.notifyDataSetChanged();

                    // After the change, clears focus from the form fields and scrolls the list to
                    // its first row.
                    clearFocus();
                    mLvEffect.setSelection(0);
                    mLvEffect.setFocusable(true);
                    mLvEffect.setFocusableInTouchMode(true);

                } else {
                    if (position > mParList.size()) {
                        mParList.add(new StringEntity(holder.mEtFeText.getText().toString().trim()));
                    } else {
                        mParList.get(position).setContent(holder.mEtFeText.getText().toString().trim());
                    }
                    mParAdapter.notifyDataSetChanged();

                    clearFocus();
                    mLvPardon.setSelection(0);
                    mLvPardon.setFocusable(true);
                    mLvPardon.setFocusableInTouchMode(true);
                }
                // The keyboard is hidden using the popup's own text field token before the popup
                // is dismissed.
                imm.hideSoftInputFromWindow(holder.mEtFeText.getWindowToken(), 0);
                mPopupWindow.dismiss();
            }
        });

        // Prefill uses the same add-or-edit test as confirm: a new entry shows a hint, and an
        // existing one shows its current text.
        if (type == 0) {
            if (position > mEffList.size()) {
                holder.mEtFeText.setHint("请输入内容");
            } else {
                holder.mEtFeText.setText(mEffList.get(position).getContent());
            }
        } else {
            if (position > mParList.size()) {
                holder.mEtFeText.setHint("请输入内容");
            } else {
                holder.mEtFeText.setText(mParList.get(position).getContent());
            }
        }
        // Places the cursor after any prefilled text. The popup is then shown centred in the
        // window that holds mLlEffAdd, for both types.
        int len = holder.mEtFeText.getText().toString().length();
        holder.mEtFeText.setSelection(len);
        //弹出在指定的位置
        mPopupWindow.showAtLocation(mLlEffAdd, Gravity.CENTER, 0, 0);
    }


    /**
     * 清除输入框焦点
     */
    private void clearFocus() {

        // Clears focus and selected state on eleven of the edit texts; mEtCategory and mEtTreat
        // are not included.
        mEtIll.clearFocus();
        mEtIll.setSelected(false);
        mEtDiPardon.clearFocus();
        mEtDiPardon.setSelected(false);
        mEtDiFirmEffect.clearFocus();
        mEtDiFirmEffect.setSelected(false);
        mEtDiAuxiliaryEx.clearFocus();
        mEtDiAuxiliaryEx.setSelected(false);
        mEtDiDiagnosis.clearFocus();
        mEtDiDiagnosis.setSelected(false);
        mEtDiPhysicalEx.clearFocus();
        mEtDiPhysicalEx.setSelected(false);
        mEtDiNowDisease.clearFocus();
        mEtDiNowDisease.setSelected(false);
        mEtDiMainSay.clearFocus();
        mEtDiMainSay.setSelected(false);
        mEtDiFirmPrice.clearFocus();
        mEtDiFirmPrice.setSelected(false);
        mEtDiFirmCycle.clearFocus();
        mEtDiFirmCycle.setSelected(false);
        mEtDiLaboratoryEx.clearFocus();
        mEtDiLaboratoryEx.setSelected(false);

    }
}
