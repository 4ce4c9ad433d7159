/*
 * Fills the doctor's "me" page. getData posts the stored username to Urls.Center, parses the reply
 * with Gson into DocEntity and writes photo, name, counts, title and coin balance into the views;
 * it also saves the photo path in SharedUtil. The same reply drives the chat setup: a missing chat
 * token triggers an IM registration request whose token is saved, otherwise the returned token is
 * saved. Either path ends in doLogin, which logs into the NetEase IM kit, shows the unread count
 * and registers a message observer that onDestroy removes. getData runs from onCreateView and
 * again from every onStart, and taps on the menu rows open other screens through the hosting
 * MainActivity.
 */
package com.zalvilix.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.doctor.activity.AppointIllActivity;
import com.zalvilix.doctor.activity.InfoActivity;
import com.zalvilix.doctor.activity.LoginActivity;
import com.zalvilix.doctor.activity.RecentActivity;
import com.zalvilix.doctor.activity.SetActivity;
import com.zalvilix.doctor.activity.TipActivity;
import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.docapplication.MainActivity;
import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.DocEntity;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.SharedUtil;
import com.zalvilix.doctor.view.MyCircleImageView;
import com.google.gson.Gson;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 我的
 */
public class CenterFragment extends Fragment implements View.OnClickListener {


    /**
     * Log tag shared by every Log.e call in this fragment.
     */
    private final String TAG = "center";
    /**
     * 头像
     */
    private ImageView mIvCenterFavicon;
    /**
     * 姓名
     */
    private TextView mTvCenterName;
    private TextView mTvCenterProfessional;
    /**
     * 评论
     */
    private TextView mTvCenterCom;
    /**
     * 关注
     */
    private TextView mTvCenterFocus;
    /**
     * 诺
     */
    private ImageView mIvCenterNuo;
    /**
     * 诺币
     */
    private TextView mTvCenterNuo;
    private LinearLayout mLlCenterTip;
    /**
     * 我的简历
     */
    private LinearLayout mLlCenterResume;
    /**
     * 预约疾病
     */
    private LinearLayout mLlCenterAppoint;
    /**
     * 设置
     */
    private LinearLayout mLlCenterSet;
    /**
     * 退出登录
     */
    private LinearLayout mLlCenterBack;
    private RelativeLayout mRlFcInfo;
    /**
     * 聊天
     */
    private LinearLayout mLlCenterIm;
    /**
     * 消息
     */
    private TextView mTvNews;

    /**
     * Views are bound before getData starts because the request's callback writes straight into
     * the fields that findViewsById assigns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_center, null);
        findViewsById(v);
        getData();
        return v;
    }

    /**
     * 获取个人信息
     */
    private void getData() {
        Map<String, Object> param = new HashMap<>();
        param.put("username", SharedUtil.getInstance().getUserName(getActivity()));
        NetWorkUtil.getInstance().getJsonFromPost(Urls.Center, param, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e(TAG, "onSuccess");
                // The screen was left before the reply: there is nothing to show it on.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                DocEntity data = gson.fromJson(result.toString(), DocEntity.class);
                // The image URL is Urls.PhotoUrl followed by the photo path from the reply, loaded
                // through Picasso with MyCircleImageView as its transformation.
                Picasso.with(getActivity()).load(Urls.PhotoUrl + data.getData().getPhoto()).transform(new MyCircleImageView()).into(mIvCenterFavicon);
                SharedUtil.getInstance().savePhoto(getActivity(), data.getData().getPhoto());
                mTvCenterName.setText(data.getData().getName());
                // Counts are shown after a label, e.g. a comment count of 12 becomes "评论 12".
                mTvCenterCom.setText("评论 " + data.getData().getComment_num());
                mTvCenterFocus.setText("关注 " + data.getData().getGuanzhu());
                // Concatenating with "" turns the value into text; a null field from the reply
                // shows as the word "null".
                mTvCenterProfessional.setText("" + data.getData().getProfessional());
                mTvCenterNuo.setText("" + data.getData().getNuo());

                // A null or empty token means the reply carries no IM account token: one is
                // registered first and its new token used; otherwise the token from the profile is
                // reused.
                if (data.getData().getChat_token() == null || data.getData().getChat_token().equals("")) {
                    Map<String, Object> registerParam = new HashMap<>();
                    // The account id is the username plus "-doctor", and doLogin rebuilds it the
                    // same way, so both places must change together or login will use a different
                    // id than the token was registered for.
                    registerParam.put("accid", SharedUtil.getInstance().getUserName(getActivity()) + "-doctor");//唯一，字符串
                    // The display name comes from SharedUtil.getUsernames, not the username used
                    // for the id.
                    registerParam.put("name", SharedUtil.getInstance().getUsernames(getActivity()));
                    NetWorkUtil.getInstance().getJsonFromPost(Urls.RegisterIM, registerParam, new Callback.CommonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Log.e(TAG, "onSuccess");
                            if (getActivity() == null) {
                                return;
                            }
                            try {
                                // Expected reply shape is data.code with data.info.token; only
                                // code 200 stores the token and logs in, any other code ends here
                                // with nothing retried.
                                JSONObject data = result.getJSONObject("data");
                                int code = data.getInt("code");
                                if (code == 200) {
                                    JSONObject info = data.getJSONObject("info");
                                    String token = info.getString("token");
                                    SharedUtil.getInstance().saveToken(getActivity(), token);
                                    doLogin();
                                }
                            } catch (JSONException e) {
                                // A missing key or wrong type lands here; it is only printed, so
                                // no IM login happens on this pass.
                                e.printStackTrace();
                            }
                        }

                        // Registration failures are silent: no token is saved and the message row
                        // keeps its placeholder text.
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

                } else {
                    // The token is saved first because doLogin reads it back from SharedUtil
                    // rather than taking it as a parameter.
                    SharedUtil.getInstance().saveToken(getActivity(), data.getData().getChat_token());
                    doLogin();
                }

            }

            // If the profile request fails, the header keeps what the layout shows and no IM login
            // is attempted.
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
     * Builds the IM login from the stored username plus "-doctor" and the stored token, so
     * saveToken must run before it. The login is asynchronous; its callback only logs, and the
     * unread count is read straight away rather than after success.
     */
    private void doLogin() {
        LoginInfo info = new LoginInfo(SharedUtil.getInstance().getUserName(getActivity()) +
                "-doctor", SharedUtil.getInstance().getToken(getActivity()));
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        // All three outcomes only log under TAG; the "onSuccess" prefix appears
                        // even for failure codes and exceptions.
                        Log.e(TAG, "onSuccess: " + param.toString());
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.e(TAG, "onSuccess: " + code);

                    }


                    @Override
                    public void onException(Throwable exception) {
                        Log.e(TAG, "onSuccess: " + exception.toString());
                    }
                };
        NimUIKit.doLogin(info, callback); // 登录
        // Runs right after the login is started, before its callback, so the count shown is
        // whatever the IM service reports at that moment.
        initMessage();
        // Passing true registers the observer, and each incoming batch re-reads the total unread
        // count. onDestroy unregisters it.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);

    }

    /**
     * Looks up every view, shows the no-message state with the dot hidden until initMessage
     * updates it, and sends taps from all listed views to onClick, which acts on the ids it
     * switches on.
     */
    private void findViewsById(View v) {
        mIvCenterFavicon = (ImageView) v.findViewById(R.id.iv_center_favicon);
        mTvCenterName = (TextView) v.findViewById(R.id.tv_center_name);
        mTvCenterProfessional = (TextView) v.findViewById(R.id.tv_center_professional);
        mTvCenterCom = (TextView) v.findViewById(R.id.tv_center_com);
        mTvCenterFocus = (TextView) v.findViewById(R.id.tv_center_focus);
        mIvCenterNuo = (ImageView) v.findViewById(R.id.iv_center_nuo);
        mTvCenterNuo = (TextView) v.findViewById(R.id.tv_center_nuo);
        mLlCenterTip = (LinearLayout) v.findViewById(R.id.ll_center_tip);
        mLlCenterResume = (LinearLayout) v.findViewById(R.id.ll_center_resume);
        mLlCenterAppoint = (LinearLayout) v.findViewById(R.id.ll_center_appoint);
        mLlCenterSet = (LinearLayout) v.findViewById(R.id.ll_center_set);
        mLlCenterBack = (LinearLayout) v.findViewById(R.id.ll_center_back);
        mRlFcInfo = (RelativeLayout) v.findViewById(R.id.rl_fc_info);
        mLlCenterIm = (LinearLayout) v.findViewById(R.id.ll_center_im);

        mTvNews = (TextView) v.findViewById(R.id.tv_news);
        // mIvPoint is declared further down but assigned here; initMessage dereferences it, so
        // this lookup must happen before any unread-count update.
        mIvPoint = (ImageView) v.findViewById(R.id.iv_point);
        mIvPoint.setVisibility(View.GONE);
        mTvNews.setText("暂无新消息");
        mIvCenterFavicon.setOnClickListener(this);
        mTvCenterName.setOnClickListener(this);
        mTvCenterProfessional.setOnClickListener(this);
        mTvCenterCom.setOnClickListener(this);
        mTvCenterFocus.setOnClickListener(this);
        mIvCenterNuo.setOnClickListener(this);
        mTvCenterNuo.setOnClickListener(this);
        mLlCenterTip.setOnClickListener(this);
        mLlCenterResume.setOnClickListener(this);
        mLlCenterAppoint.setOnClickListener(this);
        mLlCenterSet.setOnClickListener(this);
        mLlCenterBack.setOnClickListener(this);
        mRlFcInfo.setOnClickListener(this);
        mLlCenterIm.setOnClickListener(this);
    }

    private ImageView mIvPoint;
    /**
     * Kept as a field because the same instance must be passed when registering in doLogin and
     * when unregistering in onDestroy.
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    // The received messages themselves are not read; each batch just triggers a
                    // fresh read of the total unread count.
                    initMessage();
                }
            };

    /**
     * Shows the total unread count from MsgService with the dot, or the placeholder text without
     * it when the count is zero.
     */
    private void initMessage() {
        //获取总未读数
        int unreadNum = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        // Example: a total of 3 shows the dot and the text "3个新消息"; a total of 0 hides the dot and
        // restores the placeholder.
        if (unreadNum == 0) {
            mIvPoint.setVisibility(View.GONE);
            mTvNews.setText("暂无新消息");
        } else {
            mIvPoint.setVisibility(View.VISIBLE);
            Log.e(TAG, "onEvent: " + unreadNum);
            mTvNews.setText(unreadNum + "个新消息");
        }
    }

    @Override
    public void onClick(View view) {
        // Every branch casts the host to MainActivity and calls its startActivity with no extras,
        // so the fragment has to live inside MainActivity.
        switch (view.getId()) {
            case R.id.ll_center_tip:
                ((MainActivity) getActivity()).startActivity(TipActivity.class, null);
                break;
            case R.id.ll_center_im:
                ((MainActivity) getActivity()).startActivity(RecentActivity.class, null);
                break;
            case R.id.ll_center_resume:
                ((MainActivity) getActivity()).startActivity(InfoActivity.class, null);
                break;
            case R.id.ll_center_appoint:
                ((MainActivity) getActivity()).startActivity(AppointIllActivity.class, null);
                break;
            case R.id.ll_center_set:
                ((MainActivity) getActivity()).startActivity(SetActivity.class, null);
                break;
            case R.id.ll_center_back:
                // Logging out clears the login flag in SharedUtil, confirms with a toast and opens
                // LoginActivity.
                SharedUtil.getInstance().setUserLoginState(getActivity(), false);
                Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).startActivity(LoginActivity.class, null);
                break;
        }
    }

    /**
     * Refetching here refreshes the header each time the screen becomes visible again, for example
     * after returning from the resume or settings screens; on first display it is the second
     * request, after onCreateView's.
     */
    @Override
    public void onStart() {
        super.onStart();
        getData();
    }

    /**
     * Passing false removes the observer registered in doLogin, so new messages stop calling
     * initMessage on this fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
    }

}
