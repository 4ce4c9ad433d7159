/*
 * Single-method callback that receives a string result on success.
 */
package com.zalvilix.doctor.Interface;

/**
 * 获取公钥接口
 */

public interface GetRSAKey {
    void onSuccess(String result);
}
