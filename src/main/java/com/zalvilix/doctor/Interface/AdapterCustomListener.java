/*
 * Callback an adapter calls with the clicked view and its group and child positions.
 */
package com.zalvilix.doctor.Interface;

import android.view.View;

public interface AdapterCustomListener {
    void OnCustomListener(View view, int groupPosition, int childPosition);
}
