package br.com.sollavex.android.porting.posweb.native_init;

/**
 * Base of the native bridge classes: hands a Java object to the engine under a name, so the
 * engine can call it back.
 */
public class PWCoordinator {

    public native void setJavaObj(String objName, Object obj);

}
