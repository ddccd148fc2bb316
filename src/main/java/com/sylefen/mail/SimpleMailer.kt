/*
 * Sends mail, with at most one attached file, over an authenticated SSL SMTP connection. sendMail
 * calls initialize with the MailConfig credentials on first use, and initialize builds the Session
 * with this object as its authenticator. The Session then gets the stored user and password back
 * through getPasswordAuthentication. After the first initialize the session and credentials stay
 * fixed for the object's life. sendMail builds a MimeMessage from the config and sends it,
 * reporting the outcome as a Boolean instead of throwing.
 */
package com.sylefen.mail

import android.util.Log

import java.util.Properties

import javax.activation.DataHandler
import javax.activation.DataSource
import javax.activation.FileDataSource
import javax.mail.Authenticator
import javax.mail.BodyPart
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.util.ByteArrayDataSource

import kotlin.text.Charsets

import timber.log.Timber

class SimpleMailer : Authenticator() {
    private var initialized = false
    // "host:port" of the SMTP server; the system property sylefen.mail.smtp points it elsewhere.
    private val server = System.getProperty("sylefen.mail.smtp") ?: "smtp.gmail.com:465"
    /**
     * Everything before the first colon, or the whole string when there is no colon.
     */
    private val mailhost = server.substringBefore(':')
    /**
     * With no colon the port defaults to 465: "mail.local" gives port "465", while "host:587"
     * gives "587".
     */
    private val port = server.substringAfter(':', "465")
    private var session: Session? = null
    private var user: String = ""
    private var password: String = ""


    /**
     * The Session calls this when the server asks for a login, and it returns the values saved by
     * initialize.
     */
    override fun getPasswordAuthentication(): PasswordAuthentication {
        return PasswordAuthentication(user, password)
    }

    fun initialize(user: String, password: String) {
        // Only the first call takes effect, so later calls, even with other credentials, change
        // nothing.
        if (!initialized) {
            this.user = user
            this.password = password

            val props = Properties()
            props.setProperty("mail.transport.protocol", "smtp")
            props.setProperty("mail.host", mailhost)
            props["mail.smtp.host"] = mailhost
            props["mail.smtp.auth"] = "true"
            props["mail.smtp.port"] = port
            props["mail.smtp.user"] = user
            props["mail.smtp.password"] = password
            // The port uses implicit SSL through this socket factory. With fallback off, a failed
            // SSL connection is not retried in plain text.
            props["mail.smtp.socketFactory.port"] = port
            props["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
            props["mail.smtp.socketFactory.fallback"] = "false"
            props["mail.smtp.starttls.enable"] = "true"
            props.setProperty("mail.smtp.quitwait", "false")

            session = Session.getDefaultInstance(props, this/* optional authenticator */)
            initialized = true
        }
    }


    /**
     * Synchronized so concurrent callers also run the lazy initialize one at a time.
     */
    @Synchronized
    fun sendMail(mailConfig: MailConfig): Boolean {

        var ret = false
        if (!initialized) {
            initialize(mailConfig.user, mailConfig.pass)
        }
        try {
            val message = MimeMessage(session)
            message.setSender(InternetAddress(mailConfig.sender))
            message.subject = mailConfig.subject

            // With an attachment the body goes out as a multipart message
            if (mailConfig.filePath.isNotEmpty()) {
                val multipart = MimeMultipart()
                // The first part carries the body text and the second carries the file.
                var parts: BodyPart = MimeBodyPart()
                parts.setText(mailConfig.body)
                multipart.addBodyPart(parts)

                parts = MimeBodyPart()
                val filename = mailConfig.filePath
                val source: DataSource = FileDataSource(filename)
                parts.setDataHandler(DataHandler(source))
                // The full path string becomes the attachment's file name.
                parts.setFileName(mailConfig.filePath)

                multipart.addBodyPart(parts)
                message.setContent(multipart)
            } else {
                // Without an attachment, the body is encoded as UTF-8 bytes and sent as
                // text/plain.
                val bodyPart: DataSource = ByteArrayDataSource(mailConfig.body.toByteArray(charset = Charsets.UTF_8), "text/plain")
                message.dataHandler = DataHandler(bodyPart)
            }

            val addresses = arrayListOf<InternetAddress>()
            for (e in mailConfig.recipients) {
                // A malformed address throws here, so nothing is sent and false is returned.
                addresses.add(InternetAddress(e))
            }
            message.setRecipients(Message.RecipientType.TO, addresses.toTypedArray())

            Transport.send(message)
            // Reached only when Transport.send returns without throwing.
            ret = true
        } catch (e: Exception) {
            // Every failure while building or sending the message ends here, is logged, and leaves
            // ret false.
            Timber.e(Log.getStackTraceString(e))
        }
        return ret
    }
}
