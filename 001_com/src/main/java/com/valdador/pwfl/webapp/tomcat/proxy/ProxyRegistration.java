/*
 * Handle for undoing a proxy attachment, such as detaching its valve.
 */
package com.valdador.pwfl.webapp.tomcat.proxy;

public interface ProxyRegistration {

    void remove();
}
