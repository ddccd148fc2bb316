/*
 * Routes a navigation URL either to a card name or to a reflective call of a static script method.
 * URLs with '#' go to treatFullUrl, which resolves a bare "#..." against the top of
 * BaseActivity.history and picks WML or script by the extension before '#'. Script calls run
 * through BrowserGo and push their URL on that history; card names come back as "Class_card" or
 * "Class_", and null follows a script call.
 */
package com.renmevik.wmlsjava

import com.sylefen.pwjar.cards.BaseActivity
import com.renmevik.parser.BrowserGo
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import timber.log.Timber
import kotlin.Array
import kotlin.String

/**
 * Card name from the class and the text after '#', with '-' turned into '_': "Menu" and
 * "Menu.wml#main-list" give "Menu_main_list".
 */
fun treatWmlWithFullUrl(url_: String, hashPosition_: Int, className: String): String {
    val fragment = url_.substring(hashPosition_ + 1).replace('-', '_')
    return className + "_" + fragment
}

//##########################################################################################
fun getIntValueFromString(parameters: String, start: Int): Int {
    // Skips to the first digit at or after start, then reads the run of digits: ("size=42;", 0)
    // gives 42.
    var value = ""
    var length: Int
    val pcStringLength = parameters.substring(start)
    length = 0
    while (!pcStringLength[length].isDigit()) {
        length++
    }
    value += pcStringLength[length]
    length++
    while (length < pcStringLength.length && pcStringLength[length].isDigit()) {
        value += pcStringLength[length]
        length++
    }
    return value.toInt()
}

//##########################################################################################
fun invokeMethod(method: Method, paramValues: Array<Any>) {
    // A null receiver means the method must be static; the caught exceptions are only logged, so
    // the caller carries on.
    try {
        method.invoke(null, *paramValues)
    } catch (err: Lang_abort_Exception) {
        Timber.e(err.message)
    } catch (e: ClassNotFoundException) {
        Timber.e(e)
    } catch (e: NoSuchMethodException) {
        Timber.e(e)
    } catch (e: IllegalAccessException) {
        Timber.e(e)
    } catch (e: InvocationTargetException) {
        Timber.e(e)
    }
}

//##########################################################################################
fun treatScriptUrl(packageName: String, url: String, hashPosition: Int, className: String) {

    val browserGo: BrowserGo = BrowserGo(url)

    val methodName = browserGo.methodName
    val paramTypes: Array<Class<*>> = browserGo.argTypes.toTypedArray()
    val paramValues: Array<Any> = browserGo.argValues.toTypedArray()

    val cls = Class.forName("$packageName.scripts.$className")

    // Pushed before lookup and call, so the script runs with its own URL on top, which
    // treatFullUrl peeks to resolve "#..." links.
    BaseActivity.history.push(url)
    val method = cls.getMethod(methodName, *paramTypes)
    invokeMethod(method, paramValues)
}

//##########################################################################################
fun treatFullUrl(packageName: String, url_: String, hashPosition_: Int): String? {
    var url = url_
    var hashPosition = hashPosition_
    var ret: String? = null
    var classNameStart: Int

    // A URL starting with '#' is relative: with "Menu.wml#a" on top, "#b" becomes "Menu.wml#b",
    // and the old '#' index is also its index in the joined string.
    if (hashPosition == 0) {
        val current = BaseActivity.history.peek()
        hashPosition = current.indexOf('#', 0)
        url = if (hashPosition >= 0) {
            current.substring(0, hashPosition) + url
        } else {
            val temp = current + url
            hashPosition = temp.indexOf('#', 0)
            temp
        }
    }

    val dotPosition = url.indexOf(".", 0)
    val wmlOrScript = url.substring(dotPosition + 1, hashPosition)
    // Any extension other than "wml", in any case, is a script.
    val isScript = wmlOrScript.lowercase() != "wml"
    classNameStart = dotPosition
    // Walks back over letters and digits from before the first '.', then steps forward one:
    // "file:/d/Menu.wml#x" gives "Menu".
    classNameStart--
    while (url[classNameStart].isLetterOrDigit()) {
        if (classNameStart <= 0) break
        classNameStart--
    }
    if (classNameStart > 0) classNameStart++

    val className = url.substring(classNameStart, dotPosition)
    if (isScript) {
        treatScriptUrl(packageName, url, hashPosition, className)
    } else {
        ret = treatWmlWithFullUrl(url, hashPosition, className)
    }

    return ret
}

//##########################################################################################
fun treatWmlUrlWithoutCard(url_: String): String {
    // Used without '#': "file:Menu.wml" gives "Menu_", and "" when ':' or '.' is missing.
    var ret = ""
    val start = url_.indexOf(":", 0)
    val end = url_.indexOf(".", 0)

    if (start >= 0 && end > 0) {
        // Class name sits between the first ':' and the first '.'
        val className = url_.substring(start + 1, end)
        ret = "${className}_"
    }

    return ret
}

//##########################################################################################
fun goToUrl(packageName: String, url_: String): String? {
    var ret: String? = ""
    var url = url_

    Timber.d("goToURL ---------------->$url")

    //Treat jump aplication
    if (url.length >= 9 && url.substring(0, 8) == "pwmam://") {
        url = Wmls2Java.goToApplication(url)
        Timber.d("goToURL (changing context) ---------------->>$url")
    }

    val hashPosition = url.indexOf('#', 0)
    if (hashPosition >= 0) {
        ret = treatFullUrl(packageName, url, hashPosition)
    } else if (url.isNotEmpty() && !url.contains(".wsc")) {
        ret = treatWmlUrlWithoutCard(url)
    }

    if (ret != null && ret.isEmpty()) {
        Timber.e("goToURL called with unexpected string!! url = $url")
    }



    return ret
}
