/*
 * Dagger module for infrastructure services: it supplies a new SecurityResolver and a new
 * InfrastructureNative per request, and an InfrastructureCoordinator built from those together
 * with the Context, SharedPreferences and SystemInfoUtil. The coordinator is kept on the module,
 * so every request after the first returns the same object.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.infrastructure.InfrastructureCoordinator;
import br.com.sollavex.android.porting.posweb.components.c2java.infrastructure.InfrastructureNative;
import br.com.sollavex.android.porting.posweb.components.c2java.infrastructure.SecurityResolver;

import com.sylefen.pwhal.common.defaultimp.sysinfo.SystemInfoUtil;

import dagger.Module;
import dagger.Provides;

@Module
public class InfrastructureModule {
    private InfrastructureCoordinator infrastructureCoordinator;

    @Provides
    SecurityResolver providesSecurityResolver() {
        return new SecurityResolver();
    }

    @Provides
    public PwBrowserContract.Native.Infra providesInfraNative() {
        return new InfrastructureNative();
    }

    @Provides
    PwBrowserContract.C2java.Infra providesInfrastructureCoordinator(SecurityResolver securityResolver, PwBrowserContract.Native.Infra infraNative,
                                                                     Context context, SharedPreferences sharedPreferences, SystemInfoUtil systemInfoUtil){
        // Created once on the first request; the five arguments of later calls are ignored, so any
        // resolver or native object passed then goes unused.
        if(infrastructureCoordinator == null){
            infrastructureCoordinator = new InfrastructureCoordinator(securityResolver, infraNative, context, sharedPreferences, systemInfoUtil);
        }

        return infrastructureCoordinator;
    }

}
