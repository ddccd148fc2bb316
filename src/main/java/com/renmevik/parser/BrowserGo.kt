/*
 * Parses a call-style URL such as "Menu.wmls#show(1, 'a,b', true)" into a method name, a type per
 * argument and converted argument values. The properties are lazy and chained: argValues reads
 * argTypes, which reads the raw argument strings, so each step runs once per instance. Conversion
 * indexes both lists in step, so they stay the same length.
 */
package com.renmevik.parser

class BrowserGo(private val fullUrl: String) {


    /**
     * Text between the first '#' and the first '(' when '(' comes after '#', else everything after
     * '#', and empty without '#'; for "A.wmls#run(2)" it is "run".
     */
    val methodName: String by lazy { extractMethodName() }

    private val arguments: ArrayList<String> by lazy { getArgs() }


    val argTypes: ArrayList<Class<*>> by lazy { defineArgTypes() }
    val argValues: ArrayList<Any> by lazy { cleanValues() }

    private fun extractMethodName(): String {

        var ret = ""
        val start: Int = fullUrl.indexOf('#', 0)
        if (start >= 0) {
            val end = fullUrl.indexOf('(', 0)
            ret = if (end > start) {
                fullUrl.substring(start + 1, end)
            } else {
                fullUrl.substring(start + 1)
            }
        }
        return ret
    }
    //##########################################################################################
    private fun getArgs(): ArrayList<String> {


        var ret: ArrayList<String> = arrayListOf()
        var argumentStart: Int = fullUrl.indexOf("(", 0)
        if (argumentStart >= 0) {
            var keep: Boolean
            argumentStart = argumentStart + 1
            val searching: ArrayList<Char> = arrayListOf()
            var waitForComma = false
            // Scans from just past the first '('; searching holds at most one open quote, so a
            // quote of the other kind inside a string neither closes it nor opens a new one.
            for (aux in argumentStart until fullUrl.length) {
                keep = true
                if (fullUrl[aux] == '"' || fullUrl[aux] == '\'') {
                    if (searching.isNotEmpty() && searching[searching.size - 1] == fullUrl[aux]) { //Found end of search
                        // The piece runs from argumentStart through the closing quote, keeping
                        // leading spaces and quotes, and waitForComma drops anything before the
                        // next ',' or ')'; "(1, 'a,b')" yields "1" and " 'a,b'".
                        val s = fullUrl.substring(
                            argumentStart,
                            aux + 1
                        )
                        searching.removeAt(searching.size - 1)
                        ret.add(s)
                        argumentStart = aux + 1
                        waitForComma = true
                    } else if (searching.isEmpty()) {
                        searching.add(fullUrl[aux])
                    }
                }
                if (searching.isEmpty()) {
                    if (fullUrl[aux] == ',' || fullUrl[aux] == ')') {
                        if (argumentStart != aux && !waitForComma) {
                            val arg = fullUrl.substring(argumentStart, aux)
                            // Blank pieces, as in "()" or "(1,,2)", are dropped, so an empty call
                            // has no arguments.
                            if (arg.trim().isEmpty()) {
                                keep = false
                            }
                            if (keep) {
                                ret.add(arg)
                            }
                        }
                        argumentStart = aux + 1
                        waitForComma = false
                    }
                }
            }
        }
        return ret
    }

    //##########################################################################################
    private fun defineArgTypes(): ArrayList<Class<*>> {

        var ret: ArrayList<Class<*>> = arrayListOf()
        for (element in arguments) {
            var isInt = true
            var isBool = true
            // Any quote makes a STRING; a '.' plus a successful double parse makes DOUBLE, so
            // "3.5" is DOUBLE while "3e5" falls through to ANY.
            if (element.contains("'") || element.contains('"')) {
                ret.add(ParserConstants.STRING)
                continue
            } else if (element.contains('.') && element.trim().toDoubleOrNull() != null) {
                ret.add(ParserConstants.DOUBLE)
                continue
            }


            val trimmedArgument = element.trim()
            for ((index, c) in trimmedArgument.withIndex()) {
                if (!c.isDigit()) {
                    if (index == 0) {
                        if (c != '-') isInt = false
                    } else {
                        isInt = false
                    }
                }
                if (!c.isLetter()) {
                    isBool = false
                }
            }

            // Digits with an optional leading '-' give INTEGER only if the value fits an Int, so
            // "99999999999" becomes ANY; any all-letter token, such as "true" or "abc", is
            // BOOLEAN.
            if (isInt && !isBool && trimmedArgument.toIntOrNull() != null) {
                ret.add(ParserConstants.INTEGER)
                continue
            } else if (isBool && !isInt) {
                ret.add(ParserConstants.BOOLEAN)
                continue
            }
            ret.add(ParserConstants.ANY)
        }
        return ret
    }

    //##########################################################################################
    private fun cleanValues(): ArrayList<Any> {

        val ret: ArrayList<Any> = arrayListOf()
        for ((i, type) in argTypes.withIndex()) {
            var cleanedArgument = arguments[i].trim()
            when (type) {
                ParserConstants.STRING -> {
                    // The first trimmed character is the quote and the text up to its last
                    // occurrence is kept: "'hi'" gives "hi", "''" gives "".
                    val delimiter: Char = cleanedArgument[0]
                    val start = 1
                    val end = cleanedArgument.lastIndexOf(delimiter)

                    if (end - start > 0) {
                        cleanedArgument = cleanedArgument.substring(start, end)
                    } else {
                        cleanedArgument = ""
                    }
                    ret.add(cleanedArgument)
                }
                ParserConstants.DOUBLE -> {
                    ret.add(cleanedArgument.toDouble())
                }
                ParserConstants.INTEGER -> {
                    ret.add(cleanedArgument.toInt())
                }
                ParserConstants.BOOLEAN -> {
                    // Only the first letter counts: "True" and "t" give true, any other word gives
                    // false.
                    ret.add(cleanedArgument[0].lowercaseChar() == 't')
                }
                else -> {
                    ret.add(cleanedArgument)
                }
            }
        }

        return ret
    }
}
