/*
 * Loads a doctor's profile (name, sex, title, phone, email) for the stored user name, lets each
 * field be edited on screen, then sends all of them back in one request. onCreate binds the views,
 * wires the row clicks and the title bar, and posts the user name to Urls.DocInfo; the reply fills
 * the five TextViews. Tapping a row opens either a text-entry dialog or a single-choice list, and
 * each of these only rewrites its TextView. The title bar's right button then reads all five
 * TextViews and posts them to Urls.ChangeDocInfo, closing the screen when the server's errcode is
 * 0.
 */
package com.zalvilix.doctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.InfoEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.view.headview.TitleBar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * The five TextViews are the only store of edited values; no separate model object is kept between
 * loading and saving.
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvMiName;
    private TextView mTvMiSex;
    private TextView mTvMiPosition;
    private TextView mTvMiPhone;
    private TextView mTvMiEmail;
    /**
     * The LinearLayouts are the clickable rows; onClick switches on their ids to pick the dialog
     * and the target TextView.
     */
    private LinearLayout mLlInfoEmail;
    private LinearLayout mLlInfoName;
    private LinearLayout mLlInfoSex;
    private LinearLayout mLlInfoPosition;
    private LinearLayout mLlInfoPhone;
    private TitleBar mTitleBar;
    /**
     * Log tag used when printing the raw save response.
     */
    private final String TAG="info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewsById must run before initView and getData, because both use the view fields and
        // getData's callback writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        findViewsById();
        initView();
        getData();
    }

    private void initView() {
        // Passing null leaves the TitleBar without a constructor title; the left text set below
        // supplies the visible heading.
        initTitle(null);
        mLlInfoName.setOnClickListener(this);
        mLlInfoSex.setOnClickListener(this);
        mLlInfoPosition.setOnClickListener(this);
        mLlInfoPhone.setOnClickListener(this);
        mLlInfoEmail.setOnClickListener(this);
    }

    private void initTitle(String title) {
        // The null check makes repeated calls reuse one TitleBar and only rebind its listeners.
        if (mTitleBar == null) {
            mTitleBar = new TitleBar(this, title);
        }
        mTitleBar.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setTv_left("个人信息", null);
        mTitleBar.setTv_right_button("修改", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the displayed TextViews at click time, so whatever the load
                // or the dialogs last wrote is what gets sent; a field the load left empty keeps
                // its layout text, and sex may still hold the "请选择" text set in getData.
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("username", SharedUtil.getInstance().getUserName(InfoActivity.this));
                param.put("name",mTvMiName.getText().toString());
                param.put("professional",mTvMiPosition.getText().toString());
                param.put("phone",  mTvMiPhone.getText().toString());
                param.put("sex",mTvMiSex.getText().toString());
                param.put("email",  mTvMiEmail.getText().toString());
                // The reply is read as {"data":{"errcode":int,"message":string}}, where errcode 0
                // means saved.
                NetWorkUtil.getInstance().getJsonFromPost(Urls.ChangeDocInfo, param, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            JSONObject data = result.getJSONObject("data");
                            int errCode = data.getInt("errcode");// 错误码 0 成功
                            String msg = data.getString("message");
                            // Both branches toast the server message; only success finishes the
                            // activity, so on failure the edits stay on screen for another try.
                            if (errCode == 0) {
                                Toast.makeText(InfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(InfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply missing data, errcode or message ends up here and is only
                            // printed; no toast is shown and the screen stays open.
                            e.printStackTrace();
                        }
                        // Runs after parsing whatever the outcome, including when parsing threw.
                        Log.e(TAG, "onSuccess: "+result.toString() );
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
    }
    /**
     * Fetches the profile for the user name kept by SharedUtil; the request is asynchronous and
     * the views change only when onSuccess runs.
     */
    private void getData() {
        Map<String, Object> param=new HashMap<String, Object>();
        param.put("username", SharedUtil.getInstance().getUserName(this));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.DocInfo, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                // Gson maps the whole response into InfoEntity; the profile fields sit under its
                // data member.
                InfoEntity data =gson.fromJson(result.toString(), InfoEntity.class);
                InfoEntity.DataBean mData = data.getData();
                // A null or empty value leaves the layout's default text in place instead of
                // blanking the view; sex is the one field that gets explicit fallback text.
                if (mData.getName()!=null&&!mData.getName().equals("")){
                    mTvMiName.setText(mData.getName());
                }
                if (mData.getEmail()!=null&&!mData.getEmail().equals("")){
                    mTvMiEmail.setText(mData.getEmail());
                }
                if (mData.getPhone()!=null&&!mData.getPhone().equals("")){
                    mTvMiPhone.setText(mData.getPhone());
                }
                //如果没有设置性别，那么默认
                if (mData.getSex()!=null&&!mData.getSex().equals("")){
                    mTvMiSex.setText(mData.getSex());
                }else {
                    // This placeholder is the text the save button sends as sex unless the user
                    // picks a value first.
                    mTvMiSex.setText("请选择");
                }
                if (mData.getProfessional()!=null&&!mData.getProfessional().equals("")){
                    mTvMiPosition.setText(mData.getProfessional());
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

    private void findViewsById() {
        // Each cast depends on activity_info declaring the id with this widget type; a mismatch
        // throws ClassCastException when the screen starts.
        mTvMiName = (TextView) findViewById(R.id.tv_mi_name);
        mTvMiSex = (TextView) findViewById(R.id.tv_mi_sex);
        mTvMiPosition = (TextView) findViewById(R.id.tv_mi_position);
        mTvMiPhone = (TextView) findViewById(R.id.tv_mi_phone);
        mTvMiEmail = (TextView) findViewById(R.id.tv_mi_email);
        mLlInfoEmail = (LinearLayout) findViewById(R.id.ll_info_email);
        mLlInfoName = (LinearLayout) findViewById(R.id.ll_info_name);
        mLlInfoSex = (LinearLayout) findViewById(R.id.ll_info_sex);
        mLlInfoPosition = (LinearLayout) findViewById(R.id.ll_info_position);
        mLlInfoPhone = (LinearLayout) findViewById(R.id.ll_info_phone);
    }

    @Override
    public void onClick(View view) {
        // Name, phone and email are free text entered through showMyDialog; sex and professional
        // title come from fixed lists, with type 1 or 2 choosing the list.
        switch (view.getId()) {
            case R.id.ll_info_name:
                showMyDialog("修改姓名", mTvMiName);
                break;
            case R.id.ll_info_sex:
                showSinpleChioceDialog(1, mTvMiSex);
                break;
            case R.id.ll_info_position:
                showSinpleChioceDialog(2, mTvMiPosition);
                break;
            case R.id.ll_info_phone:
                showMyDialog("修改手机", mTvMiPhone);
                break;
            case R.id.ll_info_email:
                showMyDialog("修改邮箱", mTvMiEmail);
                break;
            default:

        }
    }

    /**
     * Opens a text-entry dialog with the given title. A confirmed value goes into tv only, without
     * contacting the server.
     */
    private void showMyDialog(String title, final TextView tv) {
        // builder.show() both creates and displays the dialog, and the returned instance is what
        // the custom buttons dismiss; the layout's own buttons take the place of the builder's
        // positive and negative buttons.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_text, null);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        TextView mTitle = (TextView) view.findViewById(R.id.dialog_title);
        final EditText mEtInput = (EditText) view.findViewById(R.id.et_input);
        TextView mBtnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView mBtnConfirm = (TextView) view.findViewById(R.id.btn_confirm);
        mTitle.setText(title);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so whitespace-only text such as "  " becomes empty and is
                // rejected with a toast while the dialog stays open.
                String input = mEtInput.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(InfoActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    tv.setText(input);
                    dialog.dismiss();

                }
            }
        });
    }

    /**
     * type 1 lists the two sex options and type 2 the five professional titles; any other type
     * shows a dialog with neither a title nor items.
     */
    private void showSinpleChioceDialog(int type, final TextView tv) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] items = {"男", "女"};
        final String[] items2 = {"主任医师", "副主任医师", "主治医师", "医师", "医士"};
        if (type == 1) {
            builder.setTitle("选择性别:");
            // One tap both confirms and closes: the chosen text goes into tv, is toasted and the
            // dialog is dismissed.
            builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tv.setText(items[which]);
                    Toast.makeText(InfoActivity.this, items[which], Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
        } else if (type == 2) {
            builder.setTitle("选择职称:");
            // which is the tapped position in items2, so the array order fixes which title each
            // row sets.
            builder.setSingleChoiceItems(items2, 5, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tv.setText(items2[which]);
                    Toast.makeText(InfoActivity.this, items2[which], Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });
        }
        // Back and outside touches close the dialog without touching tv.
        builder.setCancelable(true);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Public with a View parameter, the signature an android:onClick layout attribute calls; it
     * shows the same five titles as check boxes.
     */
    public void showMultiChioceDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setIcon(R.mipmap.ic_launcher);
        final String[] items = {"主任医师", "副主任医师", "主治医师", "医师", "医士"};

        // one checked state per item
        final boolean[] checkedItems = {false, true, false, false, false};
        // Each toggle is copied into checkedItems, which starts with only the second title
        // checked; the array is local, so this state lasts only while the dialog exists.
        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


}
