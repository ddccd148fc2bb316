// Stand-in for the native library prdposwebandroid: Robolectric shadow serving the native methods of JavaIoCoordinator.
package prdposwebandroid;

import com.sylefen.pwhal.common.posweb.JavaIoCoordinator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = JavaIoCoordinator.class, isInAndroidSdk = false)
public class ShadowJavaIoCoordinator {

    @RealObject
    private JavaIoCoordinator realObject;

    @Implementation
    public void setjavaObj() {
        PwEngine.get().setJavaObj("JavaIoCoordinator", realObject);
    }
}
