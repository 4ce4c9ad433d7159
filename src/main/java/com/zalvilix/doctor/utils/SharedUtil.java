/*
 * Stores the logged-in doctor's session details in one private SharedPreferences file, "doc_data"
 * (mode 0), through a lazily created synchronized singleton. Each save method writes one key with
 * commit, which finishes writing before it returns. Each getter returns "" or false when its key
 * was never written. The password is not kept as entered: saveUserPwd stores a salted PBKDF2
 * digest, and getUserLoginState combines the stored user name, that digest and the saved flag.
 */
package com.zalvilix.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SharedUtil {

    private static SharedUtil instance;

    private SharedUtil() {
    }

    public static synchronized SharedUtil getInstance() {
        if (instance == null) {
            instance = new SharedUtil();
        }
        return instance;
    }

    //是否第一次进入APP
    public boolean UseThisIsNotFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        // Returns false until UserIsNotFirst has stored the flag.
        return preferences.getBoolean("FLAG", false);
    }

    //置第一次进入APP标识
    public void UserIsNotFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FLAG", true);
        // The boolean that commit returns is ignored here and in every other save method.
        editor.commit();
    }

    //保存用户名
    public void saveUserName(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", name);
        editor.commit();
    }

    //保存用户真实名字
    public void saveName(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", name);
        editor.commit();
    }

    //保存用户医院
    public void saveHosId(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("hosId", id);
        editor.commit();
    }

    //医保
    public void saveYb(Context context, String yb) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Yb", yb);
        editor.commit();
    }

    //保存用户ID
    public void saveDocId(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("did", id);
        editor.commit();
    }

    //保存用户密码:只存加盐摘要,不存明文
    public void saveUserPwd(Context context, String pwd) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // A new random 16-byte salt on each call makes the same password give a different
            // stored string each time, so a check has to derive the digest again from the salt
            // kept before the colon.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // 10,000 iterations and a 256-bit key length give a 32-byte digest. In Base64, 16 salt
            // bytes take 24 characters and 32 digest bytes take 44, so the stored value is 24 + 1
            // + 44 = 69 characters.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pwd.toCharArray(), salt, 10000, 256)).getEncoded();
            editor.putString("pwd", Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    //保存用户登录状态
    public void setUserLoginState(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("login_state", flag);
        editor.commit();
    }

    //保存用户头像
    public void savePhoto(Context context, String photoAdd) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("photo", photoAdd);
        editor.commit();
    }

    //获取用户头像
    public String getPhoto(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        // Like every getter here, it returns the empty string when the key is absent.
        return preferences.getString("photo", "");
    }

    //保存token
    public void saveToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", token);
        editor.commit();
    }

    //获取用户token
    public String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        return preferences.getString("token", "");
    }

    //获取用户名
    public String getUserName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        return preferences.getString("username", "");
    }

    //获取用户密码的摘要
    public String getUserPwd(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        // Returns the "salt:digest" text written by saveUserPwd, not the password itself.
        return preferences.getString("pwd", "");
    }

    //获取用户ID
    public String getDocId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        return preferences.getString("did", "");
    }

    //获取用户真实名字
    public String getUsernames(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        return preferences.getString("name", "");
    }

    //获取用户医院Id
    public String getHosId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        return preferences.getString("hosId", "");
    }

    //医保
    public String getYb(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
        return preferences.getString("Yb", "");
    }

    //获取用户登录状态
    public boolean getUserLoginState(Context context) {
        // True only when a context is given, both the user name and the stored password digest are
        // non-empty, and login_state was saved as true, so setUserLoginState(true) alone is not
        // enough.
        if (context != null) {
            String name = getUserName(context);
            String pwd = getUserPwd(context);
            if (!"".equals(name) && !"".equals(pwd)) {
                SharedPreferences preferences = context.getSharedPreferences("doc_data", 0);
                if (preferences != null) {
                    return preferences.getBoolean("login_state", false);
                }
            }
        }
        return false;
    }
}
