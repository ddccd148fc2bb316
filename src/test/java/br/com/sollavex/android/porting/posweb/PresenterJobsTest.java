/*
 * Builds the presenter through DIResolver as the app does, with a dynamic-proxy View that logs
 * each call's method name and arguments. The tests then exercise the paths between engine and
 * view. setUp fetches the ScreenRunTimeCoordinator that the graph registered with PwEngine, so
 * tests can call it as the engine would. View calls may arrive from other threads, so viewCall
 * polls the shared log rather than checking it once. The tests cover coordinator registration, a
 * pending library command run by enter, view-bound engine calls, location text, and foreground and
 * background mail.
 */
package br.com.sollavex.android.porting.posweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import br.com.sollavex.android.porting.posweb.components.c2java.initializer.InitializerScreenCoordinator;
import br.com.sollavex.android.porting.posweb.components.c2java.runtime.ScreenRunTimeCoordinator;
import br.com.sollavex.android.porting.posweb.components.java2c.PWTimerEventsCoordinator;
import br.com.sollavex.android.porting.posweb.components.java2c.PinPadCoordinator;
import br.com.sollavex.android.porting.posweb.di.DIResolver;
import br.com.sollavex.novastecnologias.android.ui.generic.navdrawer.NavDrawerItem;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sylefen.posweb.R;
import com.sylefen.pwhal.common.printer.PWDialogData;
import com.sylefen.pwhal.common.util.PWBitmapHolder;
import com.sylefen.pwhal.di.PlatModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import prdposwebandroid.PwEngine;

/**
 * The presenter's graph as the app builds it (DIResolver, the engine stand-in behind the native
 * methods), with a view that records what it is asked to show.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterJobsTest {

    /**
     * A CopyOnWriteArrayList, because the proxy appends from whichever thread calls the view while
     * viewCall iterates. Each entry is the method name followed by the call's arguments.
     */
    private final List<Object[]> viewCalls = new CopyOnWriteArrayList<>();
    private Presenter presenter;
    private ScreenRunTimeCoordinator runtime;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PwBrowserContract.View view = (PwBrowserContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PwBrowserContract.View.class}, (proxy, method, args) -> {
                    // getContext is answered with the application and not logged.
                    if (method.getName().equals("getContext")) return context;
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) call.addAll(Arrays.asList(args));
                    viewCalls.add(call.toArray());
                    Class<?> type = method.getReturnType();
                    // Methods returning int or boolean need a non-null value, since a null return
                    // would fail on unboxing. Each gets 0 or false; every other return type gets
                    // null.
                    return type == int.class ? 0 : type == boolean.class ? Boolean.FALSE : null;
                });
        DIResolver diResolver = new DIResolver();
        diResolver.initDI(context);
        presenter = (Presenter) diResolver.buildApplicationDepsComponent(480, false, view, new PlatModule(context)).getPresenter();
        presenter.setListeners();
        // Looked up by name from the engine, so this is the very instance the graph handed over
        // and not a new one.
        runtime = (ScreenRunTimeCoordinator) PwEngine.get().getJavaObj("ScreenRunTimeCoordinator");
    }

    /**
     * Polls up to 600 times with 50 ms sleeps, about 30 seconds, and returns the earliest logged
     * call with that name. On timeout the error reports how many calls did arrive.
     */
    private Object[] viewCall(String name) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (Object[] call : viewCalls) {
                if (call[0].equals(name)) return call;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the view got no " + name + " call; it got " + viewCalls.size() + " calls");
    }

    @Test
    public void graphHandsItsCoordinatorsToTheEngine() {
        PwEngine engine = PwEngine.get();
        assertNotNull(runtime);
        assertTrue(engine.getJavaObj("PinPadCoordinator") instanceof PinPadCoordinator);
        assertTrue(engine.getJavaObj("PWTimerEventsCoordinator") instanceof PWTimerEventsCoordinator);
        assertNotNull(engine.getJavaObj("Java2CBrowserActionsIMP"));
        assertNotNull(engine.getJavaObj("InitializerScreenCoordinator"));
        assertNotNull(engine.getJavaObj("DFCCoordinator"));
    }

    @Test
    public void enterRunsThePendingCommandAndItsResultComesBackOnce() throws Exception {
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        Observer observer = (observable, arg) -> {
            result.set(arg);
            answered.countDown();
        };
        // The command and its empty parameters are staged before the key is sent, and the observer
        // is attached before the key, so the result cannot be missed.
        runtime.setPWLIBFUNC("vers");
        runtime.setPWLIBFUNCPARAMS("");
        presenter.addObserverToLibResult(observer);

        // Code 13 is the enter of the test name. The result reaches the observer asynchronously,
        // hence the 30-second latch.
        presenter.processKey(0, 13);

        assertTrue(answered.await(30, TimeUnit.SECONDS));
        // The response carries the function and result, and PWLIBFUNC is emptied afterwards, so
        // the command does not run a second time.
        assertEquals("FUNC=vers&RESULT=0&VERSION=1.0", runtime.getPWLIBRESP());
        assertEquals("", runtime.getPWLIBFUNC());
    }

    @Test
    public void engineCallsReachTheView() throws Exception {
        // Each call below is checked only by name and first argument, so the order in which they
        // reach the view does not matter.
        runtime.showDialog(1, new String[]{"MESSAGE"}, new String[]{"Aguarde"});
        runtime.showToast("Transacao aprovada");
        // Each pixel array has four ints, matching its 2x2 width and height.
        runtime.setWaterMarkAsBackground(new int[]{0xff000000, 0xffffffff, 0xffffffff, 0xff000000}, 2, 2);
        runtime.createDrawerItem(7L, new int[]{0xff00ff00, 0xff00ff00, 0xff00ff00, 0xff00ff00}, 2, 2, "Ajuda", 480);
        ((InitializerScreenCoordinator) PwEngine.get().getJavaObj("InitializerScreenCoordinator")).updateInitProgress(42, 0);

        assertTrue(viewCall("showDialog")[1] instanceof PWDialogData);
        assertEquals("Transacao aprovada", viewCall("showToast")[1]);
        assertTrue(viewCall("setBackgroundBitmap")[1] instanceof PWBitmapHolder);
        assertEquals("Ajuda", ((NavDrawerItem) viewCall("navigationDrawerAddItem")[1]).getTitle());
        // The 42 comes back boxed as an Integer in the proxy's argument array.
        assertEquals(42, viewCall("updateInitProgress")[1]);
    }

    @Test
    public void locationIsSentAsLatitudeSemicolonLongitude() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AtomicReference<String> answer = new AtomicReference<>();
        // getPWLOCATION blocks until a fix arrives, so it runs on its own thread. The loop then
        // waits until that call has registered a GPS listener, and only then is a location
        // simulated.
        Thread browserThread = new Thread(() -> answer.set(runtime.getPWLOCATION()));
        browserThread.start();
        while (shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()) Thread.sleep(10);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.625);
        fix.setAccuracy(5);
        shadowOf(manager).simulateLocation(fix);
        // Idles the main looper between 50 ms joins, up to about 30 seconds, so the location
        // callback can run and release the browser thread.
        for (int i = 0; i < 600 && browserThread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            browserThread.join(50);
        }

        // Latitude first, then longitude, joined by a semicolon.
        assertEquals("-23.5;-46.625", answer.get());
    }

    @Test
    public void foregroundMailOpensTheViewsMailApp() throws Exception {
        runtime.sendEmail("client@127.0.0.1", "Comprovante", "Seu comprovante", 0);

        Object[] call = viewCall("openMailSenderApp");
        // The view receives the recipient, subject and body unchanged, and null as its fourth
        // argument.
        assertEquals(Arrays.asList("client@127.0.0.1", "Comprovante", "Seu comprovante", null),
                Arrays.asList(call[1], call[2], call[3], call[4]));
    }

    @Test
    public void backgroundMailEndsWithTheSuccessMessage() throws Exception {
        // Port 0 lets GreenMail pick a free port, which is read back through getSmtp().getPort().
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            smtp.setUser("shop@127.0.0.1", "shop", "secret");
            // The mail body comes from the printer content set here; no figures are set.
            runtime.setPrinterContent(new String[]{"multilinetext"}, new String[]{"TOTAL 10,00\n"});
            runtime.setPrinterFigures(null);

            runtime.sendBackgroundEmail("127.0.0.1", String.valueOf(smtp.getSmtp().getPort()), "shop", "secret",
                    "client@127.0.0.1", "Comprovante", false);

            // The view is handed the string resource id, not resolved text.
            assertEquals(R.string.email_sent_successfully, viewCall("showMessage")[1]);
            assertEquals("Comprovante", smtp.getReceivedMessages()[0].getSubject());
        } finally {
            smtp.stop();
        }
    }
}
