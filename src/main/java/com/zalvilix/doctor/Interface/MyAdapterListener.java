/*
 * Two-method callback that passes an adapter's clicked view and its row position.
 */
package com.zalvilix.doctor.Interface;

import android.view.View;

public interface MyAdapterListener {
    void OnCustomListener(View view,int position);
    void OnCustomListener2(View view,int position);
}
