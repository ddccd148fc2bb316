/*
 * Argument type tokens; primitive classes let getMethod match methods taking Int, Double or
 * Boolean.
 */
package com.renmevik.parser

interface ParserConstants {

    companion object {
        val STRING = String::class.java
        val BOOLEAN = Boolean::class.javaPrimitiveType!!
        val DOUBLE = Double::class.javaPrimitiveType!!
        val INTEGER = Int::class.javaPrimitiveType!!
        val ANY: Class<Any> = Any::class.java
    }
}
