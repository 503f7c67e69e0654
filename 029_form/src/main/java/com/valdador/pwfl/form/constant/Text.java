/*
 * Holds shared string constants for punctuation, separators, units and markers; the private
 * constructor means the class is only used through its static fields.
 */
package com.valdador.pwfl.form.constant;

public final class Text {

  public static final String EMPTY = "";
  public static final String SPACE = " ";
  public static final String COMA = ",";
  public static final String NONE_XPDL = "<NONE>";
  public static final String SEMICOLON = ";";
  public static final String DOT = ".";
  /**
   * Two characters, a backslash then n, not a line break; ENTER below holds the real line feed.
   */
  public static final String NEW_LINE = "\\n";
  public static final String AMPERSANT = "&";
  /**
   * Holds the same single asterisk as STAR further down.
   */
  public static final String REQUIRED_SIGN = "*";
  public static final String QUESTION_SIGN = "?";
  public static final String EQUAL = "=";
  public static final String ZERO = "0";
  public static final String HASH = "#";
  public static final String PIXEL = "px";
  public static final String VALUE_IS = ": ";
  public static final String ANY_SIGN = "%";
  public static final String ROUND_BRACKET_START = "(";
  public static final String ROUND_BRACKET_STOP = ")";
  public static final String ENTER = "\n";
  /**
   * Carriage return followed by a line feed.
   */
  public static final String CARRIAGE_RETURN_ENTER = "\r\n";
  public static final String APOSTROPHE = "'";
  public static final String KILOBYTE = "KB";
  public static final String ELLIPSIS = "...";
  public static final String NONE = "none";
  public static final String HTTP = "http";
  public static final String HTTP_POSTFIX = "http://";
  public static final String STAR = "*";
  public static final String TRUE = "true";
  public static final String UNDERSCORE = "_";

  /**
   * The private constructor stops instances of a class that only carries constants.
   */
  private Text() {
  }

}
