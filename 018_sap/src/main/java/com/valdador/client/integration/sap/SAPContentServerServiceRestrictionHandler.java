/*
 * XFire handler that reads the first parameter of an incoming call as credentials and rejects the
 * call with an XFireException when Shark does not accept the user name and password.
 */
package com.valdador.client.integration.sap;

import java.util.List;

import org.codehaus.xfire.MessageContext;
import org.codehaus.xfire.XFireException;
import org.codehaus.xfire.handler.AbstractHandler;
import org.enhydra.shark.Shark;

public class SAPContentServerServiceRestrictionHandler extends AbstractHandler {

    public void invoke(MessageContext context) throws Exception {
        List<Object> parameters = (List<Object>) context.getExchange().getInMessage().getBody();
        // Every call passing through this handler must carry credentials as its first argument;
        // otherwise this cast throws a ClassCastException.
        SAPContentServerServiceCredentials credentials =
                (SAPContentServerServiceCredentials) parameters.get(0);
        if (!Shark.getInstance().validateUser(credentials.getUsername(), credentials.getPassword())) {
            throw new XFireException("Niepoprawny login lub hasło.");
        }
    }
    
}
