// Stand-in for the IM SDK's LoginInfo, which no registry serves: the account and token to sign in with.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {

    private String mAccount;
    private String mToken;

    public LoginInfo(String account, String token) {
        mAccount = account;
        mToken = token;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getToken() {
        return mToken;
    }
}
