/*
 * Shows a toast built from a custom layout that holds a text and an icon, placed a third of the
 * screen height below the top edge.
 */
package com.zalvilix.doctor.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilix.doctor.docapplication.R;

public class ToastUtil {

    /**
     * These hold only the views of the latest toast, and each call replaces them.
     */
    private static TextView mTextView;
    private static ImageView mImageView;

    public static void showToast(Context ctxt, String text, int resid) {
        View v = LayoutInflater.from(ctxt).inflate(R.layout.toast_layout, null);
        mTextView = (TextView) v.findViewById(R.id.tv_toast);
        mImageView = (ImageView) v.findViewById(R.id.iv_toast);
        mTextView.setText(text);
        mImageView.setImageResource(resid);

        Toast toast = new Toast(ctxt);
        WindowManager wm = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
        // Example: a display 1920 pixels high gives a y offset of 640 from the top.
        int height = wm.getDefaultDisplay().getHeight();

        toast.setGravity(Gravity.TOP, 0, height / 3);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
