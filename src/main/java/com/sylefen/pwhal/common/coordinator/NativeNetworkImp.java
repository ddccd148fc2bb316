/*
 * Binds the network callbacks, critical-section state and setJavaObj to native methods resolved
 * through JNI.
 */
package com.sylefen.pwhal.common.coordinator;

import com.sylefen.pwhal.common.defaultimp.network.props.Properties;

public class NativeNetworkImp implements CoordinatorContract.NativeNetwork {

    public native void infoCallback(Properties propInfo);

    public native void infoCallbackArray(Properties[] props, int size);

    public native void setCriticalSection(int level);

    public native void setJavaObj(Object javaObj);
}
