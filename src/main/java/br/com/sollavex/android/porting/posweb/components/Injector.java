/*
 * Declares an empty class with no fields or methods.
 */
package br.com.sollavex.android.porting.posweb.components;

public class Injector {}
