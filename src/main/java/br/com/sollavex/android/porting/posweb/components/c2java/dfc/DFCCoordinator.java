/*
 * Connects the debug floating control to native code and to a screen-level listener. It registers
 * itself as the resolver's callback target and hands itself to the native side. Calls from above
 * go down to the resolver, and play/pause changes go straight to native. Speed is only stored, for
 * polling through getDebugSpeed. Notification and overlay-permission requests go up to the
 * listener.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.dfc;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;

public class DFCCoordinator implements PwBrowserContract.C2java.ScreenRunTime.DFCCoordinator, DFCResolver.DebugFLoatingControlActionsCallbacs {
    private DFCResolver dfcResolver;
    private PwBrowserContract.Native.DFCActions dfcNative;

    PwBrowserContract.C2java.ScreenRunTime.DFCCoordinatorListener dfcCoordinatorListener;
    private float debugSpeed;

    public DFCCoordinator(DFCResolver dfcResolver, PwBrowserContract.Native.DFCActions dfcNative) {
        this.dfcResolver = dfcResolver;
        this.dfcNative = dfcNative;
        // Must happen before any resolver action, because the resolver reports back through this
        // object synchronously during startDebugControlService.
        dfcResolver.setDebugFLoatingControlActionsCallbacs(this);
        init();
    }

    private void init() {
        dfcNative.setJavaObj(getClass().getSimpleName(), this);
    }

    /**
     * Set this before startDebugControlService: that call always ends in
     * showDebugFLoatingBtnNotification or requestDrawOverlaysPermission, and both dereference the
     * listener.
     */
    public void setDfcCoordinatorListener(PwBrowserContract.C2java.ScreenRunTime.DFCCoordinatorListener dfcCoordinatorListener) {
        this.dfcCoordinatorListener = dfcCoordinatorListener;
    }

    public void muteDfc() {
        // Has no effect unless the service was started, so calling it before a start or twice does
        // nothing.
        dfcResolver.unregisterReceiver();
    }

    @Override
    public void startDebugControlService() {
        dfcResolver.startDebugControlService();
    }

    @Override
    public void showDebugLayout() {
        dfcResolver.showDebugLayout();
    }

    @Override
    public void hideDebugLayout() {
        dfcResolver.hideDebugLayout();
    }

    @Override
    public void onUpdateSpeed(float speed) {
        this.debugSpeed = speed;
    }

    @Override
    public void onUpdatePlayPause(byte playPause) {
        // The resolver has already mapped paused to 0 and playing to 1, so the byte passes through
        // unchanged.
        this.dfcNative.debugStartStop(playPause);
    }

    public float getDebugSpeed() {
        return this.debugSpeed;
    }

    @Override
    public void showDebugFLoatingBtnNotification() {
        dfcCoordinatorListener.showDebugFLoatingBtnNotification();
    }

    @Override
    public void requestDrawOverlaysPermission() {
        dfcCoordinatorListener.requestDrawOverlaysPermission();
    }
}
