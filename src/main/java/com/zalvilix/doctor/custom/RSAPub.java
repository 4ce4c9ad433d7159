package com.zalvilix.doctor.custom;

import android.util.Log;

import com.zalvilix.doctor.constant.Urls;
import com.zalvilix.doctor.utils.Base64Util;
import com.zalvilix.doctor.utils.RSAUtil;

import java.security.PublicKey;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class RSAPub {
    private static PublicKey publicKey;

    /**
     * Fetches the key on the calling thread (a worker thread on a device) and returns it, or null
     * when the request or the key text fails.
     */
    public static PublicKey getPublicKey(final String text){
        publicKey = null;
        try {
            RequestParams request = new RequestParams(Urls.pubKey);
            request.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
            String result = x.http().postSync(request, String.class);
            String res = result.replace("-----END PUBLIC KEY-----", "");
            res = res.replace("-----BEGIN PUBLIC KEY-----  ", "");
            publicKey = RSAUtil.loadPublicKey(res);
            byte[] encryptByte = RSAUtil.encryptData(text.getBytes(), publicKey);
            Base64Util.encode(encryptByte);

            Log.e("RSA", "onSuccess: result" + res);
            Log.e("RSA", "onSuccess: key" + publicKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return publicKey;
    }
}
