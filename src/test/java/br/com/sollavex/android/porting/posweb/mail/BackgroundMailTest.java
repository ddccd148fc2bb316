/*
 * Sends receipts from ScreenRunTimeCoordinator to a local GreenMail SMTP server and inspects what
 * arrives. setUp starts the server on a free port with one account and gives the coordinator a
 * proxy listener that records each onMail callback name. It also loads printer content of one text
 * block and one 16x2 figure. Sending is asynchronous, so send waits on a latch released by the
 * first onMail outcome other than onMailCrash. Tests check the MIME structure and inline PNG, that
 * two overlapping sends keep their own recipients, and that a refused login gives onMailError with
 * nothing delivered.
 */
package br.com.sollavex.android.porting.posweb.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.components.c2java.runtime.ScreenRunTimeCoordinator;
import br.com.sollavex.android.porting.posweb.location.LocationResolver;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The engine's background receipt mail: printer content and figures sent as HTML with inline PNGs. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMailTest {

    private GreenMail smtp;
    private ScreenRunTimeCoordinator coordinator;
    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    /**
     * Counts down once, so send can wait only once per test; each test gets a new instance.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    @Before
    public void setUp() {
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        smtp.setUser("shop@127.0.0.1", "shop", "secret");
        // The registrar passed here does nothing, so this coordinator is not handed to the engine.
        coordinator = new ScreenRunTimeCoordinator(new LocationResolver(RuntimeEnvironment.getApplication()), 480, (name, obj) -> { });
        coordinator.setListener((PwBrowserContract.C2java.ScreenRunTime.ScreenRTListener) Proxy.newProxyInstance(
                getClass().getClassLoader(),
                new Class<?>[]{PwBrowserContract.C2java.ScreenRunTime.ScreenRTListener.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("onMail")) {
                        outcomes.add(method.getName());
                        // onMailCrash is recorded but does not release the latch, so send waits
                        // for success or error.
                        if (!method.getName().equals("onMailCrash")) done.countDown();
                    }
                    return null;
                }));
        // A 16x2 figure of 32 ints, all set to the same value.
        int[] figure = new int[16 * 2];
        Arrays.fill(figure, 0x40);
        // Types pair with values by index: a text block with newlines, then a figure entry.
        coordinator.setPrinterContent(new String[]{"multilinetext", "figura"}, new String[]{"LOJA 1\nVALOR 10,00\n", "c02x02"});
        coordinator.setPrinterFigures(new int[][]{figure});
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    private void send(String pass) throws InterruptedException {
        coordinator.sendBackgroundEmail("127.0.0.1", String.valueOf(smtp.getSmtp().getPort()), "shop", pass,
                "client@127.0.0.1", "Comprovante", false);
        // Fails the test if no outcome arrives within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void receiptReachesTheServerWithItsFigureInline() throws Exception {
        send("secret");

        assertEquals(Arrays.asList("onMailSuccess"), outcomes);
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(1, received.length);
        MimeMessage mail = received[0];
        assertEquals("Comprovante", mail.getSubject());
        assertEquals("client@127.0.0.1", mail.getAllRecipients()[0].toString());
        // The From address is the login user exactly as given, with no domain.
        assertEquals("shop", mail.getFrom()[0].toString());
        MimeMultipart related = (MimeMultipart) mail.getContent();
        assertTrue(related.getContentType().startsWith("multipart/related"));
        String html = (String) related.getBodyPart(0).getContent();
        // Spaces in the printer text arrive as &nbsp; in the HTML.
        assertTrue(html.contains("LOJA&nbsp;1") && html.contains("VALOR&nbsp;10,00"));
        // The figure is referenced by Content-ID image0 and travels as the second part of the
        // multipart/related body.
        assertTrue(html.contains("src=\"cid:image0\""));
        BodyPart image = related.getBodyPart(1);
        assertTrue(image.isMimeType("image/png"));
        assertArrayEquals(new String[]{"<image0>"}, image.getHeader("Content-ID"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.getDataHandler().writeTo(png);
        // Only the four PNG signature bytes are checked, not the pixels.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png.toByteArray(), 4));
    }

    @Test
    public void overlappingSendsEachReachTheirOwnRecipient() throws Exception {
        String port = String.valueOf(smtp.getSmtp().getPort());
        coordinator.sendBackgroundEmail("127.0.0.1", port, "shop", "secret", "first@127.0.0.1", "Comprovante 1", false);
        // The second send starts without waiting for the first; neither uses the latch.
        coordinator.sendBackgroundEmail("127.0.0.1", port, "shop", "secret", "second@127.0.0.1", "Comprovante 2", false);

        // Waits for both messages; a Set is compared because arrival order is not fixed.
        assertTrue(smtp.waitForIncomingEmail(20000, 2));
        Set<String> received = new HashSet<>();
        for (MimeMessage mail : smtp.getReceivedMessages()) {
            received.add(mail.getSubject() + " " + mail.getAllRecipients()[0]);
        }
        assertEquals(Set.of("Comprovante 1 first@127.0.0.1", "Comprovante 2 second@127.0.0.1"), received);
    }

    @Test
    public void refusedLoginReportsAnErrorAndSendsNothing() throws Exception {
        // The server refuses the login for this password.
        send("wrong");

        assertEquals(Arrays.asList("onMailError"), outcomes);
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
