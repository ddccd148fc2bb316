/*
 * Drives DFCCoordinator against a real DebugFloatingControlWindowService bound through
 * Robolectric. Engine and listener callbacks are recorded into lists. Overlay permission is
 * granted and the service's binder is registered before the coordinator starts it, so the bind
 * resolves to this service instance. The main looper is idled after each action so work posted to
 * it runs before the assertions. These check the state first sent to the engine and then the
 * effect of the pause and faster buttons.
 */
package br.com.sollavex.android.porting.posweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCCoordinator;
import br.com.sollavex.android.porting.posweb.components.c2java.dfc.DFCResolver;

import com.sylefen.posweb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/** The floating debug control: its speed and pause reach the engine's debugStartStop. */
@RunWith(RobolectricTestRunner.class)
public class DebugFloatingControlTest {

    @Test
    public void pauseAndSpeedFromTheFloatingWindowReachTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        // With overlay permission granted, the listener is expected to record only the
        // notification and no permission request.
        ShadowSettings.setCanDrawOverlays(true);
        DebugFloatingControlWindowService service =
                Robolectric.buildService(DebugFloatingControlWindowService.class).create().get();
        // Maps bind intents for this component to the created service's binder, so the coordinator
        // reaches the same instance whose cvMain is clicked below.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DebugFloatingControlWindowService.class),
                service.onBind(new Intent(app, DebugFloatingControlWindowService.class)));
        List<Byte> startStop = new ArrayList<>();
        List<String> listener = new ArrayList<>();
        // Every byte passed to debugStartStop is kept in call order; setJavaObj is ignored.
        DFCCoordinator coordinator = new DFCCoordinator(new DFCResolver(app), new PwBrowserContract.Native.DFCActions() {
            @Override public void debugStartStop(byte start) { startStop.add(start); }
            @Override public void setJavaObj(String name, Object obj) { }
        });
        coordinator.setDfcCoordinatorListener(new PwBrowserContract.C2java.ScreenRunTime.DFCCoordinatorListener() {
            @Override public void showDebugFLoatingBtnNotification() { listener.add("notification"); }
            @Override public void requestDrawOverlaysPermission() { listener.add("permission"); }
        });

        coordinator.startDebugControlService();
        // Idling runs whatever the start posted, so the window is shown before the first
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The window shows with the stored state (running, medium speed) sent to the engine.
        assertEquals(List.of("notification"), listener);
        assertEquals(List.of((byte) 1), startStop);
        assertEquals(5.0f, coordinator.getDebugSpeed(), 0f);

        // Play/pause then faster: startStop gains a 0 after the initial 1, and the speed goes from
        // 5.0 to 2.0, so faster lowers the speed value.
        service.cvMain.findViewById(R.id.ibPlayPause).performClick();
        service.cvMain.findViewById(R.id.ibFaster).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of((byte) 1, (byte) 0), startStop);
        assertEquals(2.0f, coordinator.getDebugSpeed(), 0f);
        // After one faster step, the faster button is still shown.
        assertEquals(android.view.View.VISIBLE, service.cvMain.findViewById(R.id.ibFaster).getVisibility());
    }
}
