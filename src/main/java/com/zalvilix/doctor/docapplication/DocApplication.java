/*
 * Makes one library call with the Application when the process first creates it.
 */
package com.zalvilix.doctor.docapplication;

import android.app.Application;

import org.xutils.x;

public class DocApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
