/*
 * Dagger module for the screen runtime. It builds a LocationResolver from an Android Context, a
 * ScreenRuntimeNative mapper named screenRuntime, and a ScreenRunTimeCoordinator that combines
 * both with the device screen width passed to the constructor. The coordinator is cached, so this
 * module instance returns the first one on every later request, while the resolver and mapper are
 * created new on each call.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.runtime.ScreenRunTimeCoordinator;
import br.com.sollavex.android.porting.posweb.components.c2java.runtime.ScreenRuntimeNative;
import br.com.sollavex.android.porting.posweb.location.LocationResolver;

import dagger.Provides;

import javax.inject.Named;

@dagger.Module
public class ScreenRuntimeModule {

  private ScreenRunTimeCoordinator screenRunTimeCoordinator;

  private int deviceScreenWidth;

  public ScreenRuntimeModule(int deviceScreenWidth) {
    this.deviceScreenWidth = deviceScreenWidth;
  }

  @Provides
  LocationResolver providesLocationResolver(Context context) {
    return new LocationResolver(context);
  }

  @Provides @Named("screenRuntime")
  public PwBrowserContract.Native.JavaObjMapper providesJavaObjMapper() {
    return new ScreenRuntimeNative();
  }

  @Provides
  PwBrowserContract.C2java.ScreenRunTime.ScreenRTCoord providesScreenRunTimeCoordinator(LocationResolver locationResolver, @Named("screenRuntime") PwBrowserContract.Native.JavaObjMapper javaObjMapper) {
    // After the coordinator exists, the resolver and mapper passed in on later calls are ignored.
    if (this.screenRunTimeCoordinator == null) {
      this.screenRunTimeCoordinator =
          new ScreenRunTimeCoordinator(locationResolver, this.deviceScreenWidth ,javaObjMapper);
    }
    return this.screenRunTimeCoordinator;
  }
}
