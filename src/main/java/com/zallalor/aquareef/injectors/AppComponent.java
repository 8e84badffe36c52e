/*
 * Dagger singleton component built from AppModule, exposing its Application.
 */
package com.zallalor.aquareef.injectors;

import android.app.Application;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {

    Application getApplication();

}
