/*
 * Holds the login, message text, recipients and optional attachment path that one sendMail call
 * needs.
 */
package com.sylefen.mail

import java.util.ArrayList

data class MailConfig(
    var isToSendMail: Boolean,
    val user: String,
    val pass: String,
    val sender: String,
    val subject: String,
    val body: String,
    val recipients: ArrayList<String>,
    var filePath: String = ""
)
