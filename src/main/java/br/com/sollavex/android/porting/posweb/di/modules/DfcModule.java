/*
 * Dagger module for the debug floating control: it supplies a DFCResolver built from the Context,
 * a new DFCNative per request, and a DFCCoordinator combining the two. The coordinator is stored
 * on the module, so the first resolver and native object it receives stay in use for the module's
 * lifetime.
 */
package br.com.sollavex.android.porting.posweb.di.modules;

import android.content.Context;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCCoordinator;
import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCNative;
import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCResolver;

import dagger.Module;
import dagger.Provides;

@Module
public class DfcModule {
    private DFCCoordinator dfcCoordinator;

    @Provides
    DFCResolver providesDFCResolver(Context context){
        return new DFCResolver(context);
    }

    @Provides
    public PwBrowserContract.Native.DFCActions providesDfcNative(){
        return new DFCNative();
    }

    @Provides
    PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions providesDFCCoordinator(DFCResolver dfcResolver, PwBrowserContract.Native.DFCActions dfcActionsNative){
        // Later calls ignore their arguments.
        if (dfcCoordinator == null) {
            dfcCoordinator = new DFCCoordinator(dfcResolver, dfcActionsNative);
        }

        return dfcCoordinator;
    }


}
