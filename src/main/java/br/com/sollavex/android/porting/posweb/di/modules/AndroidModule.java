/*
 * Dagger module that supplies the Context given to its constructor, a private SharedPreferences
 * file opened from that Context, and a SystemInfoUtil built from whatever Context the graph passes
 * in. Building the module also writes several PwHal configuration values, so they are set before
 * any provider method can run.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylefen.pwhal.common.configuration.Configurations;
import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil;

import dagger.Module;
import dagger.Provides;

@Module
public class AndroidModule {
    Context app;

    public AndroidModule(Context app){
        this.app = app;
        // Runs at construction, so these configuration calls repeat once per module instance.
        setBuildConfigurations();
    }

    /**
     * Sets the PwHal configurations used by the browser:
     * drive mode, data path, prm version and base dir deletion.
     */
    private void setBuildConfigurations(){
        Configurations.setDriveInApp(true, false);
        Configurations.setPoswebDataPath("posweb_muxi", false);
        Configurations.setPrmVersion(0, false);
        Configurations.setIsToDeleteBaseDir(true, false);
    }

    @Provides
    Context providesContext() {
        return app;
    }

    @Provides
    SharedPreferences providesSharedPreference(){
        return app.getSharedPreferences("PW_SHARED_PREF", Context.MODE_PRIVATE);
    }

    @Provides
    public SystemInfoUtil providesSystemInfoUtil(Context context){
        return new SystemInfoUtil(context);
    }

}
