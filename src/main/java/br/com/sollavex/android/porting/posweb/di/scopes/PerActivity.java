/*
 * Runtime-retained scope annotation for objects kept as one instance per component using it.
 */
package br.com.sollavex.android.porting.posweb.di.scopes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerActivity {
}
