/*
 * Supplies the security resolver to Dagger by calling the module's providesSecurityResolver with
 * no other dependencies, once per get() call.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import br.com.sollavex.android.porting.posweb.components.c2java.infrastructure.SecurityResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InfrastructureModule_ProvidesSecurityResolverFactory implements Factory<SecurityResolver> {
  private final InfrastructureModule module;

  public InfrastructureModule_ProvidesSecurityResolverFactory(InfrastructureModule module) {
    this.module = module;
  }

  @Override
  public SecurityResolver get() {
    // Nothing is cached here, so each get() reaches the module again.
    return providesSecurityResolver(module);
  }

  public static InfrastructureModule_ProvidesSecurityResolverFactory create(
      InfrastructureModule module) {
    return new InfrastructureModule_ProvidesSecurityResolverFactory(module);
  }

  public static SecurityResolver providesSecurityResolver(InfrastructureModule instance) {
    // A null from the module becomes a NullPointerException carrying this message instead of being
    // handed to the caller.
    return Preconditions.checkNotNull(instance.providesSecurityResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
