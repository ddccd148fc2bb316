/*
 * Dagger factory that hands out the Looper of the thread owned by an ExecutorModule, calling the
 * module on each get.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.os.Looper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExecutorModule_ProvidesLooperFactory implements Factory<Looper> {
  private final ExecutorModule module;

  public ExecutorModule_ProvidesLooperFactory(ExecutorModule module) {
    this.module = module;
  }

  @Override
  public Looper get() {
    return providesLooper(module);
  }

  public static ExecutorModule_ProvidesLooperFactory create(ExecutorModule module) {
    return new ExecutorModule_ProvidesLooperFactory(module);
  }

  public static Looper providesLooper(ExecutorModule instance) {
    // A null Looper throws NullPointerException with this message instead of reaching the
    // executor.
    return Preconditions.checkNotNull(instance.providesLooper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
