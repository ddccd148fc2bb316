package br.com.sollavex.android.porting.posweb.mail;

/**
 * A mail that the engine asks the view to open in the device's mail app.
 */
public class MailData {

    private final String emailTo;
    private final String subject;
    private final String body;
    private final boolean showDialog;

    public MailData(String emailTo, String subject, String body, boolean showDialog) {
        this.emailTo = emailTo;
        this.subject = subject;
        this.body = body;
        this.showDialog = showDialog;
    }

    public String getEmailTo() {
        return emailTo;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isShowDialog() {
        return showDialog;
    }
}
