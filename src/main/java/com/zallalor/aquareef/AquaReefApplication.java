/*
 * Builds the app's Dagger component once in onCreate, from an AppModule wrapping this Application,
 * and exposes it through getAppComponent; before onCreate runs, the getter returns null.
 */
package com.zallalor.aquareef;

import android.app.Application;

import com.zallalor.aquareef.injectors.AppComponent;
import com.zallalor.aquareef.injectors.AppModule;
import com.zallalor.aquareef.injectors.DaggerAppComponent;

public class AquaReefApplication extends Application {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
