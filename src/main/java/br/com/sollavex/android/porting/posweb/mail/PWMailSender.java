/*
 * Sends a receipt mail over SMTP with login. Each send builds fresh session properties from the
 * server fields and creates a multipart/related message holding the HTML part and then one inline
 * part per figure, which Transport.send delivers. The object is its own Authenticator, so the
 * session gets user and pass from getPasswordAuthentication. The constructor sets only the server
 * fields; to, from, subject and pwMailManager must be set through their setters before send.
 */
package br.com.sollavex.android.porting.posweb.mail;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import timber.log.Timber;

/**
 * Sends the receipt that PWMailManager renders: its HTML, with each figure as an inline PNG
 * referenced by cid:imageN. With SSL on, the connection uses implicit SSL (SMTPS); otherwise plain
 * SMTP. Each send opens its own session, so the settings of one mail do not stay for the next.
 */
public class PWMailSender extends Authenticator {

    /**
     * The server fields are read only inside send, so a setter call changes the next send and
     * nothing already sent.
     */
    private String host;
    private String port;
    private String user;
    private String pass;
    private boolean useSSL;
    /**
     * send reads to.length directly, so a null array throws NullPointerException out of send
     * instead of returning false.
     */
    private String[] to;
    private String from;
    private String subject;
    /**
     * Supplies the HTML, the figure count and each figure's PNG bytes; it must be set before send.
     */
    private PWMailManager pwMailManager;

    public PWMailSender(String host, String port, String user, String pass, boolean useSSL) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
        this.useSSL = useSSL;
    }

    /**
     * The session calls this because mail.smtp.auth is true and this object is passed to
     * Session.getInstance; it returns the user and pass current at that moment.
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, pass);
    }

    /**
     * Returns false when the server refuses the mail (login, recipients, connection).
     */
    public boolean send() {
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        // Login is always requested, with or without SSL.
        props.put("mail.smtp.auth", "true");
        if (useSSL) {
            // ssl.enable opens the port with SSL from the first byte; checkserveridentity makes
            // the session match the host name against the server certificate.
            props.put("mail.smtp.ssl.enable", "true");
            props.put("mail.smtp.ssl.checkserveridentity", "true");
        }
        // getInstance, unlike getDefaultInstance, builds a new session from these properties, so
        // one mail's settings do not carry over to the next.
        Session session = Session.getInstance(props, this);

        try {
            MimeMessage message = new MimeMessage(session);
            // A malformed sender or recipient address throws AddressException, a
            // MessagingException, so send logs it and returns false.
            message.setFrom(new InternetAddress(from));
            InternetAddress[] addresses = new InternetAddress[to.length];
            for (int i = 0; i < to.length; i++) {
                addresses[i] = new InternetAddress(to[i]);
            }
            message.setRecipients(Message.RecipientType.TO, addresses);
            message.setSubject(subject, "UTF-8");

            // The related subtype ties the inline images to the HTML part that refers to them by
            // cid.
            MimeMultipart multipart = new MimeMultipart("related");
            MimeBodyPart htmlPart = new MimeBodyPart();
            // The HTML is built first: it renders the figures that getNumFiguras then counts.
            htmlPart.setText(pwMailManager.getHtmlContent(), "UTF-8", "html");
            multipart.addBodyPart(htmlPart);

            // getNumFiguras is read again on each pass; with 2 figures the parts get Content-IDs
            // <image0> and <image1>, which the HTML refers to as cid:image0 and cid:image1.
            for (int i = 0; i < pwMailManager.getNumFiguras(); i++) {
                MimeBodyPart imagePart = new MimeBodyPart();
                imagePart.setDataHandler(new DataHandler(
                        new ByteArrayDataSource(pwMailManager.getByteArrayOfBitmaps(i), "image/png")));
                // The Content-ID header needs the angle brackets; a cid reference leaves them out.
                imagePart.setContentID("<image" + i + ">");
                imagePart.setDisposition(Part.INLINE);
                imagePart.setFileName("image" + i + ".png");
                multipart.addBodyPart(imagePart);
            }
            message.setContent(multipart);

            // Transport.send connects with the message's session, sends the message and closes the
            // connection; any refusal surfaces as a MessagingException.
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            Timber.e(e);
            return false;
        }
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    /**
     * Sets useSSL, which the next send turns into the ssl.enable and checkserveridentity
     * properties.
     */
    public void setTLSUsage(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPwMailManager(PWMailManager pwMailManager) {
        this.pwMailManager = pwMailManager;
    }
}
