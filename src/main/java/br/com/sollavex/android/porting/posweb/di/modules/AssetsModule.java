/*
 * Dagger module that builds the assets manager as a PWAssetsManagerImp from graph-supplied
 * SharedPreferences and Context; nothing is cached, so each request produces a new instance.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.model.PWAssetsManagerImp;

import dagger.Module;
import dagger.Provides;

@Module
public class AssetsModule {

    @Provides
    PwBrowserContract.PWAssetsManager providesPWAssetsManager(SharedPreferences sharedPreferences, Context context){
        return new PWAssetsManagerImp(sharedPreferences, context);
    }
}
