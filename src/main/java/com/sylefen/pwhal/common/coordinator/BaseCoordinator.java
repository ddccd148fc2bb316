/*
 * Logging base for coordinators. Each logIn or logOut overload writes one Timber debug line under
 * TAG, opening or closing a tag-like marker that holds platName, the function name and an optional
 * input or return value.
 */
package com.sylefen.pwhal.common.coordinator;

import timber.log.Timber;

public abstract class BaseCoordinator {

    /**
     * Public and non-final so that subclass constructors can replace it; each line is logged under
     * whatever TAG holds at call time.
     */
    public String TAG = BaseCoordinator.class.getSimpleName();

    /**
     * Package-private with no setter, so subclasses in this package assign it; until then it logs
     * as null.
     */
    String platName;
    public String getPlatName(){
        return platName;
    }

    public void logIn(String funcName){
        Timber.tag(TAG).d("<%s %s >",platName,funcName);
    }

    public void logIn(String funcName,String input){
        Timber.tag(TAG).d("<%s %s input=%s>",platName,funcName,input);
    }

    public void logIn(String funcName,int input){
        Timber.tag(TAG).d("<%s %s input=%d>",platName,funcName,input);
    }

    public void logOut(String funcName,int rc){
        Timber.tag(TAG).d("</%s %s ret=%d>",platName,funcName,rc);
    }

    public void logOut(String funcName,boolean rc){
        Timber.tag(TAG).d("</%s %s ret=%b>",platName,funcName,rc);
    }

    public void logOut(String funcName){
        Timber.tag(TAG).d("</%s %s >",platName,funcName);
    }

    public void logOut(String funcName,String ret){
        Timber.tag(TAG).d("</%s %s ret=%s>",platName,funcName,ret);
    }

    public void logOut(String funcName,long ret)
    {
        Timber.tag(TAG).d("</%s %s ret=%d>",platName,funcName,ret);
    }
}
