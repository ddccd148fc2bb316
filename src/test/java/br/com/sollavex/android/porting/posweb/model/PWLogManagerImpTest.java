package br.com.sollavex.android.porting.posweb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sylefen.mail.MailConfig;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The log mail: the previous log is zipped and mailed by SimpleMailer, pointed at a local SMTPS
 * server through the sylefen.mail.smtp setting (the server's certificate is self-signed, so the test
 * trusts it). SimpleMailer keeps one mail session per process, so every test uses the same server
 * address and login.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PWLogManagerImpTest {

    /**
     * Serves as mailbox, login and sender alike; it has to stay the same in every test because the
     * mail session lives for the whole process.
     */
    private static final String USER = "posweb@127.0.0.1";
    private GreenMail smtps;
    private PWLogManagerImp logManager;

    @BeforeClass
    public static void pointMailAtThisMachine() throws Exception {
        // Set in @BeforeClass so the address is in place before the first send builds the
        // per-process session.
        System.setProperty("sylefen.mail.smtp", "127.0.0.1:3465");
        SSLContext trustAll = SSLContext.getInstance("TLS");
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        // setDefault replaces the process-wide context, so TLS sockets opened through the default
        // factory from here on accept the server's certificate.
        SSLContext.setDefault(trustAll);
    }

    private void startServer(String password) throws Exception {
        // Host and port must match the property set above; PROTOCOL_SMTPS makes GreenMail listen
        // with TLS from the first byte.
        smtps = new GreenMail(new ServerSetup(3465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        smtps.start();
        // The password given here decides whether the config's "secret" is accepted: equal in the
        // success tests, different in the refused-login test.
        smtps.setUser(USER, USER, password);
    }

    @Before
    public void setUp() throws Exception {
        // The log goes into Robolectric's external storage folder; mkdirs makes sure that folder
        // exists before the write.
        File log = new File(Environment.getExternalStorageDirectory(), "posweb-log.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "line 1\nline 2\n".getBytes(StandardCharsets.UTF_8));
        logManager = new PWLogManagerImp(RuntimeEnvironment.getApplication());
        // Zipping in setUp gives every test the same previous log to mail.
        logManager.zipLogFile();
    }

    @After
    public void tearDown() {
        // smtps stays null if a test fails before startServer, hence the check.
        if (smtps != null) smtps.stop();
    }

    private MailConfig config() {
        // "POSWEB log" and "Log attached" come back in the asserts as the subject and the first
        // body part; the two addresses become the recipients, in this order.
        return new MailConfig(true, USER, "secret", USER, "POSWEB log", "Log attached",
                new ArrayList<>(Arrays.asList("support@127.0.0.1", "dev@127.0.0.1")), "");
    }

    @Test
    public void previousLogIsMailedZipped() throws Exception {
        startServer("secret");

        assertTrue(logManager.mailPreviousLog(config()));

        MimeMessage[] received = smtps.getReceivedMessages();
        assertEquals(2, received.length); // one copy per recipient mailbox
        MimeMessage mail = received[0];
        assertEquals("POSWEB log", mail.getSubject());
        assertEquals(2, mail.getAllRecipients().length);
        assertEquals("support@127.0.0.1", mail.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertEquals("Log attached", parts.getBodyPart(0).getContent());
        BodyPart zip = parts.getBodyPart(1);
        // endsWith lets the attachment name carry a path before posweb-log.zip.
        assertTrue(zip.getFileName().endsWith("posweb-log.zip"));
        // The attachment is read back as a zip; its first entry must hold the log bytes unchanged.
        try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("posweb-log.txt", entry.getName());
            assertEquals("line 1\nline 2\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void cachedConfigMailsOnceInTheBackground() throws Exception {
        startServer("secret");
        assertTrue(logManager.cacheMailConfig(config()));

        // This call returns without waiting; the mail goes out on another thread, so the test
        // polls the pwLogManager preferences until they are emptied.
        logManager.mailLogIfCached();

        // Sent on its own thread; a delivered log clears the cached config.
        for (int i = 0; i < 600 && !RuntimeEnvironment.getApplication()
                .getSharedPreferences("pwLogManager", 0).getAll().isEmpty(); i++) {
            // Up to 600 polls of 50 ms, about 30 seconds, before the counts are checked anyway.
            Thread.sleep(50);
        }
        // Two messages, one per recipient mailbox, the same as a direct send.
        assertEquals(2, smtps.getReceivedMessages().length);
        assertEquals("POSWEB log", smtps.getReceivedMessages()[0].getSubject());

        // So the next start mails nothing.
        logManager.mailLogIfCached();
        // With the preferences already empty the poll can't tell when a send would finish, so a
        // fixed half-second wait is used before counting again.
        Thread.sleep(500);
        assertEquals(2, smtps.getReceivedMessages().length);
    }

    @Test
    public void refusedLoginReturnsFalse() throws Exception {
        // The server's password differs from the config's, so the login is refused;
        // mailPreviousLog must report that with false and deliver nothing.
        startServer("another-password");

        assertFalse(logManager.mailPreviousLog(config()));
        assertEquals(0, smtps.getReceivedMessages().length);
    }
}
