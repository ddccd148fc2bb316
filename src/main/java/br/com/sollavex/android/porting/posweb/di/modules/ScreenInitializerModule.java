/*
 * Dagger module for screen initialisation. It creates a ScreenInitializerNative mapper under the
 * screenInitializer name and wraps one in an InitializerScreenCoordinator. The coordinator is kept
 * in a field, so the first one built is returned on every later request to this module instance.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.initializer.InitializerScreenCoordinator;
import br.com.sollavex.android.porting.posweb.components.c2java.initializer.ScreenInitializerNative;

import dagger.Provides;

import javax.inject.Named;

@dagger.Module
public class ScreenInitializerModule {

  private PwBrowserContract.C2java.ScreenInitializer screenInitializer;

  @Provides
  @Named("screenInitializer")
  public PwBrowserContract.Native.JavaObjMapper providesJavaObjMapper() {
    return new ScreenInitializerNative();
  }

  @Provides
  PwBrowserContract.C2java.ScreenInitializer providesInitializerScreenCoordinator(@Named("screenInitializer")PwBrowserContract.Native.JavaObjMapper javaObjMapper) {
    // Once the field is set, the mapper passed in on later calls is not used.
    if (this.screenInitializer == null) {
      screenInitializer = new InitializerScreenCoordinator(javaObjMapper);
    }
    return screenInitializer;
  }
}
