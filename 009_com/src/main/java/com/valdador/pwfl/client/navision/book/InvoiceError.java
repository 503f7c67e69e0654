/*
 * Fetches the last workflow error recorded for a document: getLastError authenticates, creates a
 * stub for the given endpoint, sends the document id as EODNo and returns the service's reply text
 * unchanged.
 */
package com.valdador.pwfl.client.navision.book;

import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.WorkFlowMgtStub;

public class InvoiceError {

    private NAVAuthenticator navAuthenticator;

    public InvoiceError(NAVAuthenticator navAuthenticator) {
        this.navAuthenticator = navAuthenticator;
    }

    public String getLastError(String invId, SOAPEndpointAdress soapEndpointAdress) throws Exception {
        // Authentication runs before the stub is created, on every call.
        navAuthenticator.authenticate();
        WorkFlowMgtStub stub = new WorkFlowMgtStub(soapEndpointAdress.getEndPointAdress());

        WorkFlowMgtStub.GetWorkFlowDocLastError lastError = new WorkFlowMgtStub.GetWorkFlowDocLastError();
        lastError.setEODNo(invId);

        WorkFlowMgtStub.GetWorkFlowDocLastError_Result result = stub.getWorkFlowDocLastError(lastError);
        return result.getReturn_value();
    }
}
