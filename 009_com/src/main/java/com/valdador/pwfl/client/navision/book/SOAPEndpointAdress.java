/*
 * Supplies the workflow service endpoint address; the lookup may throw.
 */
package com.valdador.pwfl.client.navision.book;

public interface SOAPEndpointAdress {
    public String getEndPointAdress() throws Exception;
}
