package com.evlebex.dlw.mystore_user;

import com.facebook.soloader.SoLoader;

/** Robolectric's application: its ApplicationInfo has no nativeLibraryDir for SoLoader. */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
