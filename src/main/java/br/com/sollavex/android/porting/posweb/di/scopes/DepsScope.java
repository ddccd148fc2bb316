/*
 * Runtime-retained scope annotation; bindings marked with it share one instance per scoped
 * component.
 */
package br.com.sollavex.android.porting.posweb.di.scopes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface DepsScope {
}
