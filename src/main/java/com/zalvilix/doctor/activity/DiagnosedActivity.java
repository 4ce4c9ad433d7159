/*
 * Drives a diagnosis form for one patient record received through the launching intent. It fills
 * the disease name, price, cycle and two editable lists (agreed effects and understanding clauses)
 * from the server, lets the doctor switch disease through a picker, and posts the completed form.
 * onCreate binds the views first, then getData reads the intent entity, starts the RSA key request
 * and fetches diagnosis data, and only then sets up the title bar. The lists mEffList and mParList
 * are shared by the adapters, the server replies, the popup editor and submit, and each change to
 * them is followed by notifyDataSetChanged. submit will not send until both the RSA result
 * (dNumber) and the first server reply (mIllData) have arrived.
 */
package com.zalvilix.doctor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.Interface.MyAdapterListener;
import com.zalvilix.doctor.adapter.DiaEffAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.DocIllEntity;
import com.zalvilix.doctor.entity.IllAgreementEntity;
import com.zalvilix.doctor.entity.IllInfoEntity;
import com.zalvilix.doctor.entity.StringEntity;
import com.zalvilix.doctor.entity.TreatmentEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.RSAEncryptUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.view.MyListView;
import com.zalvilix.doctor.view.headview.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 确诊明确
 */
public class DiagnosedActivity extends BaseActivity implements View.OnClickListener, MyAdapterListener {

    private TextView mTvDiName;     //病人姓名
    private TextView mTvDiIll;      //疾病名称
    private Button mBtnDiAppointment;    //选择预约表
    private EditText mEtDiMainSay;  //主诉
    private EditText mEtDiNowDisease;    //现病史
    private EditText mEtDiPhysicalEx;    //体格检查
    private EditText mEtDiLaboratoryEx;  //实验检查
    private EditText mEtDiAuxiliaryEx;   //辅助检查
    private EditText mEtDiFirmPrice;     //定价
    private EditText mEtDiFirmCycle;     //周期
    private EditText mEtDiFirmEffect;    //约定疗效
    private EditText mEtDiPardon;        //谅解
    private EditText mEtDiDiagnosis;     //诊断
    private Button mBtnDiInstallment;    //分期付款

    private LinearLayout mLlEffAdd;     //约定疗效的加号
    private LinearLayout mLlParAdd;     //谅解的加号

    private TitleBar mTitle;

    private MyListView mLvEffect;   //约定疗效列表
    private List<StringEntity> mEffList;     //约定疗效数据源
    private DiaEffAdapter mEffAdapter;       //约定疗效的适配器

    private MyListView mLvPardon;    //谅解列表
    private List<StringEntity> mParList;     //谅解数据源
    private DiaEffAdapter mParAdapter;       //谅解的适配器


    /**
     * Holds the most recent text-entry popup, and each showTextWindow call replaces it. The
     * popup's listeners read this field at click time, so they act on whichever popup was created
     * last.
     */
    private PopupWindow mPopupWindow;

    /**
     * Patient record taken from the intent extra "data" in getData. Its dnumber feeds both the RSA
     * request and the diagnosis request, and its name and username go into the submitted form.
     */
    private TreatmentEntity.DataBean mEntity;

    /**
     * Null until the Diagnosed request succeeds; submit checks it before reading the hospital id
     * from it.
     */
    private IllAgreementEntity mIllData;     //诊断明确数据

    /**
     * Disease id sent as mb_id on submit. It is set from the Diagnosed reply and replaced when a
     * disease is chosen in the picker, so whichever of the two happened last wins.
     */
    private String mb_id;       //病种id

    /**
     * Stays null until the RSA callback fires. submit treats an empty value as not ready, requests
     * the key again and stops; once set, this value is what submit sends under the dnumber key.
     */
    private String dNumber = null;  //获取RSA秘钥

    private final String TAG = "dia";


    /**
     * Rebuilt on every DocIll reply. Picker indexes are looked up in this list, so the labels
     * shown and the ids read come from the same entries.
     */
    private List<DocIllEntity.DataBean> mDataBeanList;      //病种列表
    private OptionsPickerView pvOptions;        //选择器



  
    /**
     * initView must run before getData, because getData and its network callback write to the
     * views and to the lists and adapters that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosed);
        initView();
        getData();
        initTitle();
    }

    /**
     * Asks the RSA helper for a key based on the patient's dnumber. The result arrives
     * asynchronously in dNumber, so it may still be null when submit runs; submit calls this again
     * whenever dNumber is empty.
     */
    private void initRSA() {
        // RSA秘钥
        RSAEncryptUtil.getInstance().getRSA(mEntity.getDnumber(), new GetRSAKey() {
            @Override
            public void onSuccess(String result) {
                dNumber = result;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void getData() {
        // Every later step in this method and in submit dereferences this entity, so the launcher
        // is expected to pass it under "data".
        mEntity = (TreatmentEntity.DataBean) getIntent().getSerializableExtra("data");
        if (mEntity.getIll() != null) {
            mTvDiIll.setText(mEntity.getIll());
        }

        // Started here alongside the diagnosis request; the two complete independently of each
        // other.
        initRSA();

        //获取诊断明确信息
        mTvDiName.setText(mEntity.getName());


        // This request sends the patient's own dnumber; the RSA result is used only by submit.
        Map<String, Object> param = new HashMap<>();
        param.put("dnumber", mEntity.getDnumber());
        NetWorkUtil.getInstance().getJsonFromPost(Urls.Diagnosed, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("诊断明确", "onSuccess: " + result.toString());
                Gson gson = new Gson();
                mIllData = gson.fromJson(result.toString(), IllAgreementEntity.class);

                // Cleared first so that a repeated reply replaces the entries rather than
                // appending to them.
                mEffList.clear();
                mParList.clear();
                mb_id = mIllData.getData().getMb_id();

                // 约定疗效
                if (mIllData.getData().getEffect_list() != null && !mIllData.getData().getEffect_list().isEmpty()) {
                    // Copies each entry into mEffList while building numbered display text; for
                    // example ["A", "B"] gives "1、A\n2、B\n". submit sends the list, not this text.
                    String illEffect = "";
                    for (int i = 0; i < mIllData.getData().getEffect_list().size(); i++) {
                        mEffList.add(new StringEntity(mIllData.getData().getEffect_list().get(i)));
                        illEffect = illEffect + (i + 1) + "、" + mIllData.getData().getEffect_list().get(i) + "\n";
                    }
                    mEtDiFirmEffect.setText(illEffect);
                }

                // 谅解书
                if (mIllData.getData().getUnderstand_list() != null && !mIllData.getData().getUnderstand_list().isEmpty()) {
                    // Same numbering for the understanding clauses. The text is only for display,
                    // and submit reads mParList.
                    String pardonText = "";
                    for (int i = 0; i < mIllData.getData().getUnderstand_list().size(); i++) {
                        mParList.add(new StringEntity(mIllData.getData().getUnderstand_list().get(i)));
                        pardonText = pardonText + (i + 1) + "、" + mIllData.getData().getUnderstand_list().get(i) + "\n";
                    }
                    mEtDiPardon.setText(pardonText);
                }

                // 判断是否是福利活动病种
                if (mIllData.getData().getIs_activity() == 1) {
                    // 福利活动
                    mEtDiFirmPrice.setText(mIllData.getData().getPrice());
                } else {
                    // 不是福利活动
                    mEtDiFirmPrice.setHint("￥" + mIllData.getData().getLowprice() + "-" + mIllData.getData().getHeightprice());
                }


                // 周期
                mEtDiFirmCycle.setHint(mIllData.getData().getCycle());

                // Notified after both lists are refilled. For a non-activity disease, and for the
                // cycle, only a hint is set above. submit reads the text, not the hint, so a hint
                // such as "￥100-200" does not satisfy its empty-price or empty-cycle check.
                mEffAdapter.notifyDataSetChanged();
                mParAdapter.notifyDataSetChanged();

            }

            // Failures are ignored: mIllData stays null, so a later submit stops at its mIllData
            // check.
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
     * Builds a TitleBar when none is bound. Its back icon finishes the screen, and its right-hand
     * button opens TempActivity with the current patient entity.
     */
    private void initTitle() {
        //初始化titleBar
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }
        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitle.setTv_left("诊断明确", null);
        //右边字
        mTitle.setTv_right_button("临时预约", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mEntity is already set at this point because getData runs before initTitle in
                // onCreate.
                startActivity(TempActivity.class, mEntity);
            }
        });
    }

    /**
     * The adapters receive the same list objects that this class later mutates, which is why later
     * code calls notifyDataSetChanged instead of handing over new lists. The last constructor
     * argument is 0 for effects and 1 for understanding clauses, matching the type codes that
     * showTextWindow takes.
     */
    private void initView() {
        mTvDiName = (TextView) findViewById(R.id.tv_di_name);
        mTvDiName.requestFocus();
        mTvDiIll = (TextView) findViewById(R.id.tv_di_ill);
        mBtnDiAppointment = (Button) findViewById(R.id.btn_di_appointment);
        mEtDiMainSay = (EditText) findViewById(R.id.et_di_mainSay);
        mEtDiNowDisease = (EditText) findViewById(R.id.et_di_nowDisease);
        mEtDiPhysicalEx = (EditText) findViewById(R.id.et_di_physicalEx);
        mEtDiLaboratoryEx = (EditText) findViewById(R.id.et_di_laboratoryEx);
        mEtDiAuxiliaryEx = (EditText) findViewById(R.id.et_di_auxiliaryEx);
        mEtDiFirmPrice = (EditText) findViewById(R.id.et_di_firm_price);
        mEtDiFirmCycle = (EditText) findViewById(R.id.et_di_firm_cycle);
        mEtDiFirmEffect = (EditText) findViewById(R.id.et_di_firm_effect);
        mEtDiPardon = (EditText) findViewById(R.id.et_di_pardon);
        mEtDiDiagnosis = (EditText) findViewById(R.id.et_di_diagnosis);
        mBtnDiInstallment = (Button) findViewById(R.id.btn_di_installment);

        mLlEffAdd = (LinearLayout) findViewById(R.id.ll_eff_add);
        mLlParAdd = (LinearLayout) findViewById(R.id.ll_par_add);
        mLlEffAdd.setOnClickListener(this);
        mLlParAdd.setOnClickListener(this);

        mLvEffect = (MyListView) findViewById(R.id.lv_effect);
        mEffList = new ArrayList<>();
        // The cast holds because mEffList was just created as an ArrayList.
        mEffAdapter = new DiaEffAdapter(this, (ArrayList<StringEntity>) mEffList, 0);
        mEffAdapter.setOnCustomListener(this);       //设置监听
        mLvEffect.setAdapter(mEffAdapter);

        mLvPardon = (MyListView) findViewById(R.id.lv_pardon);
        mParList = new ArrayList<>();
        mParAdapter = new DiaEffAdapter(this, (ArrayList<StringEntity>) mParList, 1);
        mParAdapter.setOnCustomListener(this);   //设置监听
        mLvPardon.setAdapter(mParAdapter);


        mBtnDiAppointment.setOnClickListener(this);
        mBtnDiInstallment.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //选择预约表
            case R.id.btn_di_appointment:
                Map<String, Object> param = new HashMap<>();
                // The doctor's id from shared storage selects which diseases the server offers.
                param.put("did", SharedUtil.getInstance().getDocId(this));

                NetWorkUtil.getInstance().getJsonFromPost(Urls.DocIll, param, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Gson gson = new Gson();
                        DocIllEntity entity = gson.fromJson(result.toString(), DocIllEntity.class);

                        // A fresh list is built for each reply, and the picker is then built from
                        // it.
                        mDataBeanList = new ArrayList<>();
                        mDataBeanList.addAll(entity.getData());

                        showOptionsView();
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

                break;

            //约定疗效添加
            case R.id.ll_eff_add:
                // 10000 acts as an append marker. showTextWindow appends whenever position exceeds
                // the list size, which holds for any list shorter than 10000 entries.
                showTextWindow(0, 10000);
                break;

            //谅解
            case R.id.ll_par_add:
                // Same append marker, but type 1 targets the understanding list.
                showTextWindow(1, 10000);
                break;

            //分期付款
            case R.id.btn_di_installment:
                // The installment button is what sends the form.
                submit();
                break;

        }
    }

    /**
     * Shows a toast for the first failing check only, in this order: main complaint, present
     * illness, physical exam, diagnosis, price, cycle. Lab and auxiliary exams may be empty. It
     * then needs dNumber and mIllData, fills the parameter map, requires both lists to be
     * non-empty, and posts to ConIll.
     */
    private void submit() {

        // 主诉
        String mainSay = mEtDiMainSay.getText().toString().trim();
        if (TextUtils.isEmpty(mainSay)) {
            Toast.makeText(this, "主诉必填", Toast.LENGTH_SHORT).show();
            return;
        }


        // 现病史
        String nowDisease = mEtDiNowDisease.getText().toString().trim();
        if (TextUtils.isEmpty(nowDisease)) {
            Toast.makeText(this, "现病史必填", Toast.LENGTH_SHORT).show();
            return;
        }

        // 体格检查
        String physicalEx = mEtDiPhysicalEx.getText().toString().trim();
        if (TextUtils.isEmpty(physicalEx)) {
            Toast.makeText(this, "体格检查必填", Toast.LENGTH_SHORT).show();
            return;
        }

        // 诊断
        String diagnosis = mEtDiDiagnosis.getText().toString().trim();
        if (TextUtils.isEmpty(diagnosis)) {
            Toast.makeText(this, "诊断必填", Toast.LENGTH_SHORT).show();
            return;
        }
       
        // 实验检查
        String laboratoryEx = mEtDiLaboratoryEx.getText().toString().trim();
        
        // 辅助检查
        String auxiliaryEx = mEtDiAuxiliaryEx.getText().toString().trim();
        
        // 价格
        String price = mEtDiFirmPrice.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(this, "价格不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // 周期
        String cycle = mEtDiFirmCycle.getText().toString().trim();
        if (TextUtils.isEmpty(cycle)) {
            Toast.makeText(this, "周期不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // LinkedHashMap keeps insertion order, so the map iterates and logs in the order the
        // fields are put, with the effect[i] and understand[i] entries last.
        Map<String, Object> params = new LinkedHashMap<>();

        // RSA
        if (TextUtils.isEmpty(dNumber)) {
            // Requests the key again and aborts; the user has to tap again once the callback has
            // set dNumber.
            initRSA();
            Toast.makeText(this, "正在获取秘钥，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The RSA result is sent under the dnumber key.
        params.put("dnumber", dNumber);

        // The hospital comes from the Diagnosed reply, which may not have arrived.
        if (mIllData == null) {
            Toast.makeText(this, "诊断信息未加载，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 医院ID
        params.put("hos_id", mIllData.getData().getHos_id());

        // 病人姓名
        params.put("name", mEntity.getName());

        // 用户名
        params.put("username", mEntity.getUsername());


        // 病种ID
        params.put("mb_id", mb_id);
        // 诊断
        params.put("zhenduan", diagnosis);
        // 主诉
        params.put("main_say", mainSay);
        // 现病史
        params.put("now_disease", nowDisease);
        // 体格检查
        params.put("dody_check", physicalEx);
        // 实验室检查
        params.put("lab_check", laboratoryEx);
        // 辅助检查
        params.put("he_check", auxiliaryEx);
        // 价格
        params.put("price", price);
        // 周期
        params.put("cycle", cycle);

        // Checked only after the other fields are collected, but an empty list still stops the
        // submit before any request is made.
        if (mEffList == null || mEffList.isEmpty()) {
            Toast.makeText(this, "约定疗效不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            for (int i = 0; i < mEffList.size(); i++) {
                // Keys are indexed, so two effects give effect[0] and effect[1]. The + "" turns a
                // null content into the string "null" rather than a null value.
                params.put("effect[" + i + "]", mEffList.get(i).getContent() + "");
            }
        }

        if (mParList == null || mParList.isEmpty()) {
            Toast.makeText(this, "谅解不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            for (int i = 0; i < mParList.size(); i++) {
                params.put("understand[" + i + "]", mParList.get(i).getContent() + "");
            }
        }
        Log.e(TAG, "submit: " + params.toString());
        // Success needs data.errcode == 0 in the reply. Either way the server's message is shown,
        // and only success closes the screen.
        NetWorkUtil.getInstance().getJsonFromPost(Urls.ConIll, params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess: " + result.toString());
                try {
                    JSONObject data = result.getJSONObject("data");
                    int errcode = data.getInt("errcode");
                    String msg = data.getString("message");
                    if (errcode == 0) {
                        Toast.makeText(DiagnosedActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(DiagnosedActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that lacks data, errcode or message lands here and leaves the screen
                    // open with no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged; no toast is shown and the form stays as
                // entered.
                Log.e(TAG, "onError: " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e(TAG, "onCancelled: " + cex.toString());
            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * Builds a single-column picker whose labels join ill, category and treatment with spaces,
     * e.g. "A B C". The selected index is used both for the label and to look up the id in
     * mDataBeanList, which works because both lists share indexes.
     */
    private void showOptionsView() {
        // 条件选择器
        pvOptions = new OptionsPickerView(this);

        final ArrayList<String> optionsItems = new ArrayList<>();
        for (int i = 0; i < mDataBeanList.size(); i++) {
            optionsItems.add(mDataBeanList.get(i).getIll()+" "+mDataBeanList.get(i).getCategory()+" "+mDataBeanList.get(i).getTreat());
        }

        pvOptions.setPicker(optionsItems);
        pvOptions.setCyclic(false);
        // 默认选中第一项
        pvOptions.setSelectOptions(0);
        // 设置是否能点击Cancel取消
        pvOptions.setCancelable(true);
        // 监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                // The label and mb_id are updated at once, before IllInfo replies. If that request
                // fails, submit still uses the new mb_id, while the lists and price stay as they
                // were.
                mTvDiIll.setText(optionsItems.get(options1));
                Map<String, Object> params = new HashMap<>();
                mb_id = mDataBeanList.get(options1).getId();
                params.put("mb_id", mb_id);
                NetWorkUtil.getInstance().getJsonFromPost(Urls.IllInfo, params, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Gson gson = new Gson();
                        IllInfoEntity illInfoEntity = gson.fromJson(result.toString(), IllInfoEntity.class);

                        // 判断是否是福利活动病种
                        if (illInfoEntity.getData().getIs_activity() == 1) {
                            // 福利活动
                            mEtDiFirmPrice.setText(illInfoEntity.getData().getPrice());
                        } else {
                            // 不是福利活动
                            mEtDiFirmPrice.setText("");
                            // The text is cleared first so that a price filled in for an earlier
                            // activity disease is removed and the range hint becomes visible;
                            // getData does not do this.
                            mEtDiFirmPrice.setHint("￥" + illInfoEntity.getData().getLowprice() + "-" + illInfoEntity.getData().getHeightprice());
                        }


                        // The lists are emptied even when the new disease returns no entries, so
                        // submit then rejects an empty list until items are added.
                        mEffList.clear();
                        mParList.clear();

                        // 约定疗效
                        if (illInfoEntity.getData().getEffect_list() != null && !illInfoEntity.getData().getEffect_list().isEmpty()) {
                            String illEffect = "";
                            for (int i = 0; i < illInfoEntity.getData().getEffect_list().size(); i++) {
                                mEffList.add(new StringEntity(illInfoEntity.getData().getEffect_list().get(i)));
                                illEffect = illEffect + (i + 1) + "、" + illInfoEntity.getData().getEffect_list().get(i) + "\n";
                            }
                            mEtDiFirmEffect.setText(illEffect);
                        }

                        // 谅解书
                        if (illInfoEntity.getData().getUnderstand_list() != null && !illInfoEntity.getData().getUnderstand_list().isEmpty()) {
                            String pardonText = "";
                            for (int i = 0; i < illInfoEntity.getData().getUnderstand_list().size(); i++) {
                                mParList.add(new StringEntity(illInfoEntity.getData().getUnderstand_list().get(i)));
                                pardonText = pardonText + (i + 1) + "、" + illInfoEntity.getData().getUnderstand_list().get(i) + "\n";
                            }
                            mEtDiPardon.setText(pardonText);
                        }


                        // As in getData, only the hint changes, so a cycle already typed stays in
                        // place.
                        mEtDiFirmCycle.setHint(illInfoEntity.getData().getCycle());

                        mEffAdapter.notifyDataSetChanged();
                        mParAdapter.notifyDataSetChanged();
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
        });
        pvOptions.show();

    }


    /**
     * Acts on mEffList. Delete asks for confirmation and then removes the row at position; note
     * opens the editor on that row. position is final so the dialog callback can use it later, and
     * it removes whatever row holds that index at confirmation time.
     */
    @Override
    public void OnCustomListener(View view, final int position) {
        switch (view.getId()) {
            case R.id.btn_ip_del:
                openConfirmDialog(this, "", "确定删除", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mEffList.remove(position);
                        mEffAdapter.notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                break;
            case R.id.btn_ip_note:
                showTextWindow(0, position);
                break;
        }
    }

    /**
     * Same actions as OnCustomListener but on mParList and mParAdapter. This confirm handler does
     * not dismiss the dialog itself; the dialog closes on its own after a button click.
     */
    @Override
    public void OnCustomListener2(View view, final int position) {
        switch (view.getId()) {
            case R.id.btn_ip_del:
                openConfirmDialog(this, "", "确定删除", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mParList.remove(position);
                        mParAdapter.notifyDataSetChanged();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                break;
            case R.id.btn_ip_note:
                showTextWindow(1, position);
                break;
        }
    }


    /**
     * 弹出输入框
     */
    public void showTextWindow(final int type, final int position) {
        // type 0 edits mEffList and any other value edits mParList. A position beyond the list
        // size means append; otherwise that entry is edited. Views of the pop_fe layout are bound
        // through FurtherExActivity's ViewHolder.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_fe, null);
        final FurtherExActivity.ViewHolder holder = new FurtherExActivity.ViewHolder(view);
        // Full-screen and focusable, so the EditText inside can receive the keyboard.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置外部可点击
        mPopupWindow.setOutsideTouchable(true);
        // 可获取焦点
        mPopupWindow.setFocusable(true);
        // 可触摸
        mPopupWindow.setTouchable(true);
        //生成一个背景颜色
        final ColorDrawable dw = new ColorDrawable(0x64000000);
        // Fetched once and shared by the outside-touch, back-key and confirm handlers.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 给popupwindow设置以下背景颜色
        mPopupWindow.setBackgroundDrawable(dw);

        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup hides the keyboard and closes the popup; returning
                // true consumes the event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is handled on the content view with the same hide-then-dismiss
                // steps.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        holder.mLlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // 拦截弹窗内容区域的点击
        holder.mLlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.mBtnPopFeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mContent = holder.mEtFeText.getText().toString().trim();
                // Blank or whitespace-only input is refused, and the popup stays open.
                if (TextUtils.isEmpty(mContent)) {
                    Toast.makeText(DiagnosedActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (type == 0) {
                        // Appends when position exceeds the size (the 10000 marker from the add
                        // buttons); otherwise overwrites the entry being edited. With 3 entries,
                        // position 10000 appends a fourth entry and position 1 rewrites the
                        // second.
                        if (position > mEffList.size()) {
                            mEffList.add(new StringEntity(holder.mEtFeText.getText().toString().trim()));
                        } else {
                            mEffList.get(position).setContent(holder.mEtFeText.getText().toString().trim());
                        }
                        mEffAdapter.notifyDataSetChanged();
                        // Scrolls the list back to its first row after the change.
                        mLvEffect.setSelection(0);

                    } else {
                        if (position > mParList.size()) {
                            mParList.add(new StringEntity(holder.mEtFeText.getText().toString().trim()));
                        } else {
                            mParList.get(position).setContent(holder.mEtFeText.getText().toString().trim());
                        }
                        mParAdapter.notifyDataSetChanged();
                        mLvPardon.setSelection(0);
                    }

                    // The keyboard is hidden using the EditText's token before the popup goes
                    // away.
                    imm.hideSoftInputFromWindow(holder.mEtFeText.getWindowToken(), 0);
                    mPopupWindow.dismiss();

                }

            }
        });

        // The prefill follows the same rule as confirm: a new entry gets a hint, and an existing
        // one gets its current text.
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

        // Puts the cursor at the end of any prefilled text; "abc" puts it at 3, and an empty field
        // gives 0.
        int len = holder.mEtFeText.getText().toString().length();

        holder.mEtFeText.setSelection(len);

        // The appointment button only supplies a window token; Gravity.CENTER with zero offsets
        // centres the popup.
        mPopupWindow.showAtLocation(mBtnDiAppointment, Gravity.CENTER, 0, 0);


    }


    /**
     * 确认提示框
     *
     * @param context  上下文
     * @param title    标题
     * @param msg      信息
     * @param okbutton 确定按钮text
     * @param ok       确定按钮
     * @param nobutton 取消按钮text
     * @param no       取消按钮
     * @return 显示的对话框
     */
    public static AlertDialog openConfirmDialog(Context context, String title, String msg, String okbutton, DialogInterface.OnClickListener ok, String nobutton, DialogInterface.OnClickListener no) {
        // The confirm action is attached to the negative button and the cancel action to the
        // neutral one. The message is padded with one line break before and after it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title).setMessage("\n" + msg + "\n").setNegativeButton(okbutton, ok).setNeutralButton(nobutton, no);
        final AlertDialog dialog = builder.create();
        // Outside taps do not close the dialog, so a button or the back key has to be used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Returned for callers that need the dialog; the calls in this class ignore it.
        return dialog;
    }
}
