/*
 * Zips a text log from external storage and mails it, either at once with a given MailConfig or
 * later from settings cached in private SharedPreferences. zipLogFile must run first, because it
 * records the archive path in zippedLogFile and both mailing methods skip sending while that path
 * is empty. cacheMailConfig stores settings only after they pass validation. mailLogIfCached
 * rebuilds those settings, sends on a background thread, and clears the cache only after a
 * successful send. The archive path is held only in memory, so a new instance needs zipLogFile
 * again before it can mail.
 */
package br.com.sollavex.android.porting.posweb.model

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import br.com.sollavex.android.porting.posweb.PwBrowserContract
import com.sylefen.mail.MailConfig
import com.sylefen.mail.SimpleMailer
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import timber.log.Timber

class PWLogManagerImp(private val context: Context): PwBrowserContract.PWLogManager {
    /**
     * Preference keys shared by cacheMailConfig, getMailConfig and clearMailConfigs, which must
     * all use the same set.
     */
    private val userKey = "mailUser"
    private val passKey = "mailPass"
    private val senderKey = "mailSender"
    private val subjectKey = "mailSubject"
    private val bodyKey = "mailBody"
    private val recipientsKey = "mailRecipients"
    private val filePathKey = "mailFilePath"

    private val sdcard = Environment.getExternalStorageDirectory().absolutePath

    /**
     * Stays empty until zipLogFile succeeds, and both mailing methods treat empty as no log to
     * send.
     */
    private var zippedLogFile: String = ""

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("pwLogManager", Context.MODE_PRIVATE)
    }
    private val simpleMailer: SimpleMailer by lazy {
        SimpleMailer()
    }

    override fun mailLogIfCached() {
        val mailConfig = getMailConfig()
        // Validation happens in getMailConfig, so missing or incomplete cached settings skip
        // sending entirely.
        if (mailConfig.isToSendMail && zippedLogFile.isNotEmpty()) {
            mailConfig.filePath = zippedLogFile
            simpleMailer.initialize(mailConfig.user, mailConfig.pass)
            // The send runs off the caller's thread, so this method returns before the outcome is
            // known, and a failed send leaves the cache in place for a later call.
            thread {
                val success = simpleMailer.sendMail(mailConfig)
                if (success)
                    clearMailConfigs()
            }
        }
    }

    override fun mailPreviousLog(mailConfig: MailConfig): Boolean {
        var ret = false

        // Unlike mailLogIfCached, this sends on the caller's thread and runs no
        // checkConfigurations on the given config.
        if(zippedLogFile.isNotEmpty()) {
            mailConfig.filePath = zippedLogFile
            simpleMailer.initialize(mailConfig.user, mailConfig.pass)
            ret = simpleMailer.sendMail(mailConfig)
        } else {
            Timber.e("No log found for mailing.")
        }

        return ret
    }

    override fun zipLogFile() {
        val logFile = "posweb-log"
        val textLogFile = "$sdcard/$logFile.txt"
        // This local shadows the field, which is assigned only after the archive is written
        // without an exception.
        val zippedLogFile = "$sdcard/$logFile.zip"

        val poswebLog = File(textLogFile)

        if (poswebLog.exists()) {
            try {
                val fileInputStream = FileInputStream(poswebLog)
                fileInputStream.use {

                val dest = FileOutputStream(zippedLogFile)

                val zipOutputStream = ZipOutputStream(BufferedOutputStream(dest))
                zipOutputStream.use {
                val buffSize = 2048

                val data = ByteArray(buffSize)

                val origin = BufferedInputStream(fileInputStream, buffSize)
                // The archive holds a single entry named after the text file, that is
                // posweb-log.txt.
                val entry = ZipEntry("$logFile.txt")
                zipOutputStream.putNextEntry(entry)
                // Copies in 2048-byte chunks until read returns -1; a 5000-byte log, for example,
                // is written as 2048, 2048 and 904 bytes.
                while (true) {
                    val count = origin.read(data, 0, buffSize)
                    if (count == -1) {
                        break
                    }
                    zipOutputStream.write(data, 0, count)
                }

                origin.close()
                zipOutputStream.close()
                }
                }

                this.zippedLogFile = zippedLogFile
            } catch (e: FileNotFoundException) {
                Timber.e(e)
            } catch (e: IOException) {
                Timber.e(e)
            }
        }
    }

    override fun cacheMailConfig(mailConfig: MailConfig): Boolean {
        var ret = false

        // Nothing is written when a required field is empty, and body and filePath are not
        // checked.
        if (checkConfigurations(mailConfig)) {
            val editor = sharedPreferences.edit()
            editor.putString(userKey, mailConfig.user)
            editor.putString(passKey, mailConfig.pass)
            editor.putString(senderKey, mailConfig.sender)
            editor.putString(subjectKey, mailConfig.subject)
            editor.putString(bodyKey, mailConfig.body)
            // Stored as a string set, so duplicate recipients collapse into one and their order is
            // lost when read back.
            editor.putStringSet(recipientsKey, HashSet(mailConfig.recipients))
            editor.putString(filePathKey, mailConfig.filePath)
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            editor.apply()
            Timber.d("Updated configurations for mailing Log.")
            ret = true
        }

        return ret
    }

    private fun checkConfigurations(mailConfig: MailConfig): Boolean {
        var ret = true

        // body may be empty, and the error message reports only whether pass is empty, never its
        // value.
        if (mailConfig.user.isEmpty() || mailConfig.pass.isEmpty() || mailConfig.subject.isEmpty() || mailConfig.sender.isEmpty() || mailConfig.recipients.isEmpty()) {
            val errorMessage = """
                    Some informations are missing!
                    user: '${mailConfig.user}'
                    pass is empty: ${mailConfig.pass.isEmpty()}
                    subject: '${mailConfig.subject}'
                    sender: '${mailConfig.sender}'
                    recipients: '${mailConfig.recipients}'
                    """.trimIndent()
            Timber.e(errorMessage)
            ret = false
        }
        return ret
    }
    private fun getMailConfig(): MailConfig {
        // With non-null defaults, absent keys read as empty, so after clearMailConfigs every field
        // is empty and isToSendMail becomes false.
        val user = sharedPreferences.getString(userKey, "")!!
        val pass = sharedPreferences.getString(passKey, "")!!
        val sender = sharedPreferences.getString(senderKey, "")!!
        val subject = sharedPreferences.getString(subjectKey, "")!!
        val body = sharedPreferences.getString(bodyKey, "")!!
        val recipients = sharedPreferences.getStringSet(recipientsKey, HashSet())!!
        val recipientsList = ArrayList(recipients)
        // mailLogIfCached replaces this stored path with zippedLogFile before sending.
        val filePath = sharedPreferences.getString(filePathKey,"")!!

        // isToSendMail starts false and is then overwritten with the validation result.
        val mailConfig = MailConfig(
            false,
            user,
            pass,
            sender,
            subject,
            body,
            recipientsList,
            filePath
        )

        mailConfig.isToSendMail = checkConfigurations(mailConfig)
        return mailConfig
    }

    /**
     * Removes every key that cacheMailConfig writes, so the next getMailConfig fails validation.
     */
    override fun clearMailConfigs() {
        val editor = sharedPreferences.edit()
        editor.remove(userKey)
        editor.remove(passKey)
        editor.remove(senderKey)
        editor.remove(subjectKey)
        editor.remove(bodyKey)
        editor.remove(recipientsKey)
        editor.remove(filePathKey)
        editor.apply()
    }
}
