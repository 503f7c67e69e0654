/*
 * Queries the workflow status of a document: getStatus authenticates, creates a stub for the given
 * endpoint, sends the document id as EODNo in a CheckWorkFlowDocStatus request and returns the
 * reply text unchanged, leaving its meaning to the caller.
 */
package com.valdador.pwfl.client.navision.book;

import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.WorkFlowMgtStub;

public class InvoiceStatus {

    private NAVAuthenticator navAuthenticator;

    public InvoiceStatus(NAVAuthenticator navAuthenticator) {
        this.navAuthenticator = navAuthenticator;
    }

    public String getStatus(String invId, SOAPEndpointAdress soapEndpointAdress) throws Exception {
        navAuthenticator.authenticate();
        WorkFlowMgtStub stub = new WorkFlowMgtStub(soapEndpointAdress.getEndPointAdress());

        // A fresh stub and request are built per call; nothing is kept between calls.
        WorkFlowMgtStub.CheckWorkFlowDocStatus checkWorkFlowDocStatus = new WorkFlowMgtStub.CheckWorkFlowDocStatus();
        checkWorkFlowDocStatus.setEODNo(invId);

        WorkFlowMgtStub.CheckWorkFlowDocStatus_Result result = stub.checkWorkFlowDocStatus(checkWorkFlowDocStatus);
        return result.getReturn_value();
    }
}
