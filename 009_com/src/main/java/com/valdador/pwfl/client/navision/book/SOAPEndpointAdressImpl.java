/*
 * Resolves the endpoint from a company symbol. Each getEndPointAdress call creates a new
 * CompanySymbolNavisionNameService for the stored symbol and returns its address, so nothing is
 * cached between calls.
 */
package com.valdador.pwfl.client.navision.book;

import com.valdador.pwfl.client.navision.dc.CompanySymbolNavisionNameService;

public class SOAPEndpointAdressImpl implements SOAPEndpointAdress {

    private String companySymbol;

    public SOAPEndpointAdressImpl(String companySymbol) {
        this.companySymbol = companySymbol;
    }

    @Override
    public String getEndPointAdress() throws Exception {
        CompanySymbolNavisionNameService service = new CompanySymbolNavisionNameService(companySymbol);
        return service.getSOAPEndpointAdress();
    }
}
