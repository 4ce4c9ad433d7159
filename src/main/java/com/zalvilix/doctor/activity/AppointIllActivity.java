/*
 * Shows the appointment entries for the stored username and can turn any child item into a
 * scannable QR image. onCreate wires the list view to appointAdapter over dataBeanList, then
 * getData posts the username to Urls.AppointIll. The reply is parsed with Gson and replaces the
 * list contents. The adapter reports item clicks back through OnCustomListener, which builds a
 * bitmap from the clicked child's wechat_url and hands it to showPop.
 */
package com.zalvilix.doctor.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalvilix.doctor.Interface.AdapterCustomListener;
import com.zalvilix.doctor.adapter.AppointAdapter;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.custom.BaseActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AppointIllEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.utils.ZXingUtils;
import com.zalvilix.doctor.view.MyCustomListView;
import com.zalvilix.doctor.view.headview.TitleBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * <pre>
 * desc   : 预约患者列表
 * </pre>
 * Lists appointed patients by entry; each child item under an entry can show its QR code in a
 * full-screen popup.
 */
public class AppointIllActivity extends BaseActivity implements AdapterCustomListener {

    private TitleBar mTitle;
    private MyCustomListView mLvIllList;
    /**
     * The response handler clears and refills this list in place, then notifies appointAdapter,
     * which was constructed with it.
     */
    private List<AppointIllEntity.DataBean> dataBeanList;
    private AppointAdapter appointAdapter;
    /**
     * This field is replaced on every showPop call, and all three dismiss handlers read it, so it
     * always refers to the popup opened most recently.
     */
    private PopupWindow mPopupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointill);
        // initView must run before getData, because the response callback clears and refills
        // dataBeanList and notifies appointAdapter, and both must exist by then.
        initView();
        initTitle();
        getData();

    }

    private void initTitle() {
        if (mTitle == null) {
            mTitle = new TitleBar(this, null);
        }
        mTitle.setIv_left(R.mipmap.icon_back_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setTv_left("预约病种", null);
    }

    private void getData() {
        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(this));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.AppointIll, param,
                new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Gson gson = new Gson();
                        AppointIllEntity entity = gson.fromJson(result.toString(), AppointIllEntity.class);
                        // Clearing before addAll means a repeated load replaces the rows instead
                        // of appending a second copy.
                        dataBeanList.clear();
                        dataBeanList.addAll(entity.getData());
                        appointAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    private void initView() {
        mLvIllList = (MyCustomListView) findViewById(R.id.lv_ill_list);
        dataBeanList = new ArrayList<>();
        // The cast holds because dataBeanList was assigned a new ArrayList on the line above.
        appointAdapter = new AppointAdapter(this, (ArrayList<AppointIllEntity.DataBean>) dataBeanList);
        // Registering this activity lets the adapter route child-item clicks back to
        // OnCustomListener with both the group and the child position.
        appointAdapter.setOnCustomListener(this);
        mLvIllList.setAdapter(appointAdapter);
    }

    @Override
    public void OnCustomListener(View view, int groupPosition, int childPosition) {
        // Only the QR icon id is handled; clicks on any other view id the adapter passes are
        // ignored.
        switch (view.getId()) {
            case R.id.iv_zxing: //生成二维码
                // groupPosition picks the entry in dataBeanList, and childPosition picks the
                // element inside that entry's getMb_list(). For example, (1, 0) encodes the first
                // child of the second entry.
                Bitmap bm = ZXingUtils.generateQRCode(dataBeanList.get(groupPosition).getMb_list().get(childPosition).getWechat_url());
                showPop(bm);
                break;

        }
    }

    /**
     * 显示pop
     *
     * @param bm
     */
    private void showPop(final Bitmap bm) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_imageview, null);
        // Both sizes are MATCH_PARENT, so the overlay covers the whole window. Passing true makes
        // it focusable, so it can take the back key handled below.
        mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_bm_pop);
        final ImageView back = (ImageView) view.findViewById(R.id.iv_back);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // ColorDrawable reads this as ARGB: alpha 0x64 (100 of 255) over black, which gives a
        // translucent dark backdrop behind the QR image.
        ColorDrawable dw = new ColorDrawable(0x64000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup dismisses it and drops the bitmap from the ImageView.
                // Any other touch returns false and is handled normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    iv.setImageBitmap(null);
                    return true;
                }
                return false;
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed here and closes the popup with the same cleanup as the
                // outside-touch and close-icon paths.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    iv.setImageBitmap(null);
                    return true;
                }
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                iv.setImageBitmap(null);
            }
        });
        iv.setImageBitmap(bm);

        // mLvIllList is passed only as the parent for showAtLocation. Gravity.CENTER with zero
        // offsets centres the overlay on screen.
        mPopupWindow.showAtLocation(mLvIllList, Gravity.CENTER, 0, 0);
    }

}
