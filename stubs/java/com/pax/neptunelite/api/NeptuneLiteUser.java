// Stand-in for the PAX NeptuneLite SDK's com.pax.neptunelite.api.NeptuneLiteUser (entry point handing out the DAL).
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.PaxDevice;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) throws Exception {
        if (context == null) throw new Exception("NeptuneLite needs a context");
        return PaxDevice.dal();
    }
}
