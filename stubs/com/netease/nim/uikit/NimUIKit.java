// Stand-in for the IM UI kit's NimUIKit, which no registry serves: signs in to the in-memory IM
// stand-in (no network); an account and a token are what it asks for.
package com.netease.nim.uikit;

import android.text.TextUtils;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {

    public static void doLogin(LoginInfo info, RequestCallback<LoginInfo> callback) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            callback.onFailed(302); // the SDK's code for a wrong account or token
        } else {
            callback.onSuccess(info);
        }
    }
}
