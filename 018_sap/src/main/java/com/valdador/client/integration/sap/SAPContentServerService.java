/*
 * Web service contract with two operations on the repository named by contRep, updating document
 * indexes and marking documents as removed, each answered with a status response.
 */
package com.valdador.client.integration.sap;

public interface SAPContentServerService {

    public SAPContentServerServiceResponse syncIndexes(SAPContentServerServiceCredentials creds,
            String contRep, SyncIndexesRequest[] requests);
    
    public SAPContentServerServiceResponse markAsRemoved(SAPContentServerServiceCredentials creds,
            String contRep, String[] docIds);
    
}
