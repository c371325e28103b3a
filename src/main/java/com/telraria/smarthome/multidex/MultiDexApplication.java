/*
 * Application base that installs MultiDex support once the base context is attached, so classes
 * from secondary dex files can be loaded.
 */
package com.telraria.smarthome.multidex;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MultiDexApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //实现安装多个dex
        MultiDex.install(this);
    }
}
