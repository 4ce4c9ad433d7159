package com.zalvilix.doctor.custom;

import android.util.Log;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.utils.Base64Util;
import com.zalvilix.doctor.utils.NetWorkUtil;
import com.zalvilix.doctor.utils.RSAUtil;

import java.security.PublicKey;

import org.xutils.common.Callback;

public class RSAPub {
    private static PublicKey publicKey;
    public static PublicKey getPublicKey(final String key){

        NetWorkUtil.getInstance().getStringFromPost(Urls.pubKey, null, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String res = result.replace("-----END PUBLIC KEY-----", "");
                res = res.replace("-----BEGIN PUBLIC KEY-----  ", "");
                try {
                    publicKey = RSAUtil.loadPublicKey(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] encryptByte = RSAUtil.encryptData(key.getBytes(), publicKey);
                Base64Util.encode(encryptByte);

                Log.e("RSA", "onSuccess: result" + res);
                Log.e("RSA", "onSuccess: key" + publicKey);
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
        return publicKey;
    }
}
