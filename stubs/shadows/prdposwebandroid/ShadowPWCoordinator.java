// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of PWCoordinator (and so its subclasses).
package prdposwebandroid;

import br.com.sollavex.android.porting.posweb.native_init.PWCoordinator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PWCoordinator.class, isInAndroidSdk = false)
public class ShadowPWCoordinator {

    @Implementation
    public void setJavaObj(String objName, Object obj) {
        PwEngine.get().setJavaObj(objName, obj);
    }
}
