/*
 * Declares an empty public class with no fields or methods.
 */
package com.valdador.pwfl.client.tools;

public class DBConfig {

}
