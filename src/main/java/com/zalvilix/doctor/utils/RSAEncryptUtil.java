/*
 * Encrypts a string with a server-supplied RSA public key and delivers the Base64 result through a
 * GetRSAKey callback. On first use the key is fetched by POST from Urls.pubKey, stripped of its
 * PEM marker text and parsed by RSAUtil. The parsed key is then cached in this lazily created
 * singleton, so later calls encrypt at once without a request.
 */
package com.zalvilix.doctor.utils;

import com.zalvilix.doctor.Interface.GetRSAKey;
import com.zalvilix.doctor.constant.Urls;

import java.security.PublicKey;

import org.xutils.common.Callback;

public class RSAEncryptUtil {

    private PublicKey key;
    private static RSAEncryptUtil instance;

    private RSAEncryptUtil() {
    }

    public static synchronized RSAEncryptUtil getInstance() {
        if (instance == null) {
            instance = new RSAEncryptUtil();
        }
        return instance;
    }

    /**
     * With a cached key the callback runs synchronously; otherwise it runs only after the key
     * request succeeds. A key that fails to parse stays null, so the next call requests it again.
     */
    public void getRSA(final String before, final GetRSAKey getRSAKey) {
        if (key != null && !key.equals("")) {
            getRSAKey.onSuccess(encrypt(before));
        } else {
            NetWorkUtil.getInstance().getStringFromPost(Urls.pubKey, null, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String s = result.replace("-----END PUBLIC KEY-----", "").replace("-----BEGIN PUBLIC KEY-----  ", "");
                    PublicKey publicKey = null;
                    try {
                        publicKey = RSAUtil.loadPublicKey(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    key = publicKey;

                    getRSAKey.onSuccess(encrypt(before));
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
    }

    /**
     * The bytes use the platform default charset, which is UTF-8 on Android, and any exception is
     * caught, leaving the result as the empty string.
     */
    public String encrypt(String before) {
        String after = "";
        try {
            byte[] encryptByte = RSAUtil.encryptData(before.getBytes(), key);
            after = Base64Util.encode(encryptByte);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return after;
    }
}
