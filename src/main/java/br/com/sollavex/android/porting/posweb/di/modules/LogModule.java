/*
 * Binds the log manager interface to an implementation built from the injected Android context.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.model.PWLogManagerImp;

import dagger.Provides;

@dagger.Module
public class LogModule {

    @Provides
    PwBrowserContract.PWLogManager providesPWLogManager(Context context){
      // There is no scope annotation on this method, so each request builds a new PWLogManagerImp.
      return new PWLogManagerImp(context);
    }

}
