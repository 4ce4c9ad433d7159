/*
 * Sends HTTP requests through the xUtils library, using one instance created when the class loads.
 * The three public methods differ only in the callback type they accept: the two POST forms share
 * doPost, and the GET form uses doGet. Both helpers build a RequestParams for the URL, copy the
 * map into it and pass the request and the callback to x.http(), which reports back
 * asynchronously.
 */
package com.zalvilix.doctor.utils;

import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetWorkUtil {
    /**
     * Created during class initialization, so getInstance needs no locking.
     */
    private static NetWorkUtil networkUtil = new NetWorkUtil();

    public static NetWorkUtil getInstance() {
        return networkUtil;
    }

    private NetWorkUtil() {
        super();
    }

    public void getJsonFromPost(String url, Map<String, Object> params, Callback.CommonCallback<JSONObject> callback) {
        doPost(url, params, callback);
    }

    public void getJsonFromGet(String url, Map<String, Object> params, Callback.CommonCallback<JSONObject> callback) {
        doGet(url, params, callback);
    }

    public void getStringFromPost(String url, Map<String, Object> params, Callback.CommonCallback<String> callback) {
        doPost(url, params, callback);
    }

    /**
     * The raw callback type lets both JSONObject and String callbacks reach this one helper.
     */
    private void doPost(String requestUrl, Map<String, Object> params, Callback.CommonCallback callback) {
        RequestParams request = new RequestParams(requestUrl);
        // https replies are checked against the system's trusted certificates, not trusted blindly
        request.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        // skip null and empty values
        if (params != null) {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            boolean check;
            for (Map.Entry<String, Object> entry : set) {
                check = true;
                // Example: {sort: null, username: "", statue: "3"} sends only statue=3, while
                // non-String values such as 0 or false are kept and sent by String.valueOf as "0"
                // and "false".
                if (entry.getValue() == null || "".equals(entry.getValue())) {
                    check = false;
                }
                if (check) {
                    request.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        x.http().post(request, callback);
    }

    private void doGet(String requestUrl, Map<String, Object> params, Callback.CommonCallback callback) {
        RequestParams request = new RequestParams(requestUrl);
        // skip null and empty values
        if (params != null) {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            boolean check;
            for (Map.Entry<String, Object> entry : set) {
                check = true;
                if (entry.getValue() == null || "".equals(entry.getValue())) {
                    check = false;
                }
                if (check) {
                    request.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // The same asynchronous hand-off as doPost, issued as a GET.
        x.http().get(request, callback);
    }


}
