/*
 * The two kinds of system message; stored by name in message_type.
 */
package com.valdador.pwfl.administration.systemMessage;

public enum SystemMessageType {
    WINDOW,
    BANNER
}
