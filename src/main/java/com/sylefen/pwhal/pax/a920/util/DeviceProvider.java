/*
 * Lazily creates one shared provider that gets the IDAL handle from NeptuneLiteUser and caches it.
 * Callers pass a Context on first use, and later calls reuse the cached handle.
 */
package com.sylefen.pwhal.pax.a920.util;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.neptunelite.api.NeptuneLiteUser;

import timber.log.Timber;

public class DeviceProvider {

    private static final String TAG = DeviceProvider.class.getSimpleName();
    private static DeviceProvider ourInstance = null;
    private Context context;
    private IDAL dal;

    public static DeviceProvider getInstance() {
        if (ourInstance == null) {
            ourInstance = new DeviceProvider();
        }
        return ourInstance;
    }

    private  DeviceProvider(){}

    /**
     * Initializes only while dal is null, so a failed attempt is retried on the next call. Once
     * dal is set, the context passed in is ignored.
     */
    public IDAL getDal(Context context){
        if(dal == null){
            this.context = context;
            initDal();
        }
        return dal;
    }

    /**
     * Returns null until a call that takes a context has succeeded.
     */
    public IDAL getDal(){
        return dal;
    }

    private void initDal() {
        try {
            dal = NeptuneLiteUser.getInstance().getDal(context);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Always re-runs initialization with the new context, even when a handle already exists.
     */
    public void initDal( Context context ){
        this.context = context;
        initDal();
    }

}
