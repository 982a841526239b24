/*
 * Application subclass whose onCreate only runs the default platform setup.
 */
package com.zenlafen.boot;

import android.app.Application;

public class CXApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
