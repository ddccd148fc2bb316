/*
 * Runs the debug floating control on the Android side. It starts and binds a window service that
 * draws the control, listens for the control's broadcasts, and turns them into speed and
 * play/pause callbacks. startDebugControlService is the entry point and checks overlay permission
 * first. unregisterReceiver undoes the registration and binding. The callback object must be set
 * before starting, since both the permission branch and the start path call it at once.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.dfc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import br.com.sollavex.android.porting.posweb.DebugFloatingControlWindowService;
import br.com.sollavex.android.porting.posweb.PwBrowserContract;

public class DFCResolver extends BroadcastReceiver implements PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlActions {

    Context context;
    /**
     * Last speed derived in onReceive; it stays 0 until a speed or inflate broadcast arrives.
     */
    private float debugSpeed = 0;
    DebugFloatingControlWindowService debugFloatingControlWindowService;
    boolean mServiceBound = false;
    /**
     * True only between startDebugServiceEx and unregisterReceiver; it lets teardown run once per
     * start.
     */
    private boolean debugServiceEnable = false;
    private DebugFLoatingControlActionsCallbacs debugFLoatingControlActionsCallbacs;

    public void setDebugFLoatingControlActionsCallbacs(DebugFLoatingControlActionsCallbacs debugFLoatingControlActionsCallbacs) {
        this.debugFLoatingControlActionsCallbacs = debugFLoatingControlActionsCallbacs;
    }

    interface DebugFLoatingControlActionsCallbacs extends PwBrowserContract.C2java.ScreenRunTime.DebugFLoatingControlCallbacks {
        void onUpdateSpeed(float speed);

        void onUpdatePlayPause(byte playPause);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugFloatingControlWindowService.DebugFloatingControlWindowBinder myBinder = (DebugFloatingControlWindowService.DebugFloatingControlWindowBinder) service;
            // Keeps the service instance so showDebugLayout and hideDebugLayout can reach it;
            // before the first connection it is null and those calls do nothing.
            debugFloatingControlWindowService = myBinder.getService();
            mServiceBound = true;
            // The view is added as soon as binding completes, so starting the service is enough to
            // put the control on screen.
            debugFloatingControlWindowService.addDebugView();
        }
    };

    public DFCResolver(Context context) {
        this.context = context;
    }

    @Override
    public void startDebugControlService() {
        // Overlay permission is a runtime setting only from Android 6.0 (API 23); below that the
        // service starts directly. Without the permission nothing is registered or started and the
        // callback is asked to obtain it, so starting needs another call once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                debugFLoatingControlActionsCallbacs.requestDrawOverlaysPermission();
            } else {
                startDebugServiceEx();
            }
        } else {
            startDebugServiceEx();
        }
    }

    @Override
    public void showDebugLayout() {
        if (debugFloatingControlWindowService != null)
            debugFloatingControlWindowService.showDebugView();
    }

    @Override
    public void hideDebugLayout() {
        if (debugFloatingControlWindowService != null)
            debugFloatingControlWindowService.hideDebugView();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action strings must match those added in registerDebugServiceService. Inflate sets
        // the same value as fast (2.0) but, unlike the speed action, does not report it through
        // onUpdateSpeed.
        if (intent.getAction().equals("intent.action.INFLATE_FLOATING_CONTROL")) {
            debugSpeed = 2.0F;
            debugFloatingControlWindowService.addDebugView();
        } else if (intent.getAction().equals("intent.action.UPDATE_SPEED")) {
            // A missing extra counts as medium. Mapping: deactivate 0, slow 10, medium 5, fast 2;
            // for example, an intent carrying the slow ordinal reports 10. Deactivate also removes
            // the view and re-shows the notification. An unmatched value keeps the previous speed
            // but still reports it.
            int speedStatus = intent.getIntExtra("speed", DebugFloatingControlWindowService.SpeedStatus.medium.ordinal());
            if (speedStatus == DebugFloatingControlWindowService.SpeedStatus.deactivate.ordinal()) {
                debugSpeed = 0.0F;
                debugFloatingControlWindowService.removeDebugView();
                debugFLoatingControlActionsCallbacs.showDebugFLoatingBtnNotification();
            } else if (speedStatus == DebugFloatingControlWindowService.SpeedStatus.slow.ordinal()) {
                debugSpeed = 10.0F;
            } else if (speedStatus == DebugFloatingControlWindowService.SpeedStatus.medium.ordinal()) {
                debugSpeed = 5.0F;
            } else if (speedStatus == DebugFloatingControlWindowService.SpeedStatus.fast.ordinal()) {
                debugSpeed = 2.0F;
            }
            debugFLoatingControlActionsCallbacs.onUpdateSpeed(debugSpeed);
        } else if (intent.getAction().equals("intent.action.UPDATE_PAUSE_STATUS")) {
            // The flag is inverted into the byte sent onward: pauseStatus true gives 0, and false
            // or absent gives 1.
            boolean pauseStatus = intent.getBooleanExtra("pauseStatus", false);
            byte playPause;
            if (!pauseStatus) {
                playPause = 1;
            } else {
                playPause = 0;
            }
            debugFLoatingControlActionsCallbacs.onUpdatePlayPause(playPause);
        }
    }

    private void registerDebugServiceService() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.INFLATE_FLOATING_CONTROL");
        intentFilter.addAction("intent.action.UPDATE_SPEED");
        intentFilter.addAction("intent.action.UPDATE_PAUSE_STATUS");

        // From Android 13 the export flag can be given, and RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering these actions to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
    }

    void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // flag makes the call a no-op before a start or on a repeat.
        if (debugServiceEnable) {
            context.unregisterReceiver(this);
            context.unbindService(mServiceConnection);
            mServiceBound = false;
            debugServiceEnable = false;
        }
    }

    private void startDebugServiceEx() {
        // The receiver is registered before the service starts, so broadcasts from the control are
        // caught from its first moment.
        registerDebugServiceService();
        debugServiceEnable = true;

        Intent intent2 = new Intent(context, DebugFloatingControlWindowService.class);
        // startService keeps the service alive on its own. bindService with BIND_AUTO_CREATE
        // delivers the binder to mServiceConnection, which adds the view.
        context.startService(intent2);
        context.bindService(intent2, mServiceConnection, Context.BIND_AUTO_CREATE);
        //create notification
        debugFLoatingControlActionsCallbacs.showDebugFLoatingBtnNotification();
    }
}
