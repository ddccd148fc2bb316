/*
 * Dagger module that builds the screen-construction objects: a SurfaceConstructor sized by the
 * screen width given at construction, a new ScreenConstructorNative mapper and WidgetConstructor,
 * and a ScreenCoordinator that combines those three with the same width. The coordinator is cached
 * in a module field, so repeated requests through one module instance return one shared object.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.ScreenConstructorNative;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.ScreenCoordinator;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.SurfaceConstructor;
import br.com.sollavex.android.porting.posweb.components.c2java.constructor.WidgetConstructor;
import br.com.sollavex.android.porting.posweb.di.scopes.DepsScope;

import dagger.Provides;

import javax.inject.Named;

@dagger.Module
public class ScreenConstructorModule {

  /**
   * Passed unchanged to both SurfaceConstructor and ScreenCoordinator, so the two always see the
   * same width.
   */
  private int screenWidth;

  private ScreenCoordinator screenCoordinator;

  public ScreenConstructorModule(int screenWidth) {
    this.screenWidth = screenWidth;
  }

  @DepsScope
  @Provides
  SurfaceConstructor providesSurfaceConstructor() {
    return new SurfaceConstructor(this.screenWidth);
  }

  @DepsScope
  @Provides @Named("screenContructor")
  public PwBrowserContract.Native.JavaObjMapper providesJavaObjMapper() {
    return new ScreenConstructorNative();
  }

  @DepsScope
  @Provides
  WidgetConstructor providesWidgetConstructor() {
    return new WidgetConstructor();
  }

  @DepsScope
  @Provides
  PwBrowserContract.C2java.ScreenConstructor providesC2javaScreenConstructor(SurfaceConstructor surfaceConstructor,
      WidgetConstructor widgetConstructor , @Named("screenContructor") PwBrowserContract.Native.JavaObjMapper  javaObjMapper) {
    // Built lazily on the first call. Later calls ignore their arguments and return the first
    // coordinator, even when different constructors or mappers are passed in.
    if (screenCoordinator == null) {
      screenCoordinator =
          new ScreenCoordinator(surfaceConstructor, widgetConstructor, this.screenWidth ,
              javaObjMapper);
    }
    return screenCoordinator;
  }
}
