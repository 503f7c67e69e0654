/*
 * Sends only the header of a purchase invoice to the SOAP workflow service, without posting
 * descriptions or lines, and can link a URL to a booked document. bookHeader authenticates with
 * the NAVAuthenticator and creates a WorkFlowMgtStub for the configured endpoint. It wraps one
 * PurchaseHeader built by getHeader in a RootWorkFlowDoc and returns the service's answer. Every
 * header value is read from the injected SOAPDataConverter at call time.
 */
package com.valdador.pwfl.client.navision.book;

import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.WorkFlowMgtStub;

public class BookInvoiceHeader
{
    private SOAPDataConverter soapDataConverter;
    private NAVAuthenticator navAuthenticator;
    private SOAPEndpointAdress soapEndpointAdress;
	public BookInvoiceHeader(NAVAuthenticator navAuthenticator, SOAPDataConverter soapDataConverter, SOAPEndpointAdress soapEndpointAdress)
	{
		this.soapDataConverter = soapDataConverter;
		this.navAuthenticator = navAuthenticator;
		this.soapEndpointAdress = soapEndpointAdress;
	}
	/**
     * Service book invoice header
     */
    public String bookHeader() throws Exception
    {
    	// Runs on every call before the stub is created; if it throws, the exception propagates
    	// and no import request is made.
    	navAuthenticator.authenticate();
	       	WorkFlowMgtStub stub = new WorkFlowMgtStub(soapEndpointAdress.getEndPointAdress());
	    	WorkFlowMgtStub.ImportWorkFlowDoc importWorkFlowDoc = new WorkFlowMgtStub.ImportWorkFlowDoc();
	    	WorkFlowMgtStub.RootWorkFlowDoc doc = new WorkFlowMgtStub.RootWorkFlowDoc();
	    	
	    	// Unlike BookInvoice.book, no setPosting_Description call is made, so the document
	    	// carries no purchase lines.
	    	WorkFlowMgtStub.PurchaseHeader header = getHeader();
	    	WorkFlowMgtStub.PurchaseHeader[] aPurchaseHeaders = new WorkFlowMgtStub.PurchaseHeader[1];
	    	aPurchaseHeaders[0] = header;
	    	doc.setPurchaseHeader(aPurchaseHeaders);
	    	importWorkFlowDoc.setWorkFlowDoc(doc);
	    	WorkFlowMgtStub.ImportWorkFlowDoc_Result result = stub.importWorkFlowDoc(importWorkFlowDoc);
	    	return result.getReturn_value();
    }
    
    /**
     * Sets the same eighteen fields from the same converter getters as BookInvoice.getHeader; keep
     * both in step when the header layout changes.
     */
    private WorkFlowMgtStub.PurchaseHeader getHeader()
    {
    	WorkFlowMgtStub.PurchaseHeader header = new WorkFlowMgtStub.PurchaseHeader();
    	
    	header.setBuy_From_Vendor(soapDataConverter.getBuyByVendtor());
    	header.setCurrency_Code(soapDataConverter.getCurrency());
    	header.setCurrency_Factor(soapDataConverter.getCurrencyFactor());
    	header.setDocument_Date(soapDataConverter.getDocumentDate());
    	header.setDocument_Receipt_Date(soapDataConverter.getReceiptDate());
    	header.setDue_Date(soapDataConverter.getDueDate());
    	header.setSales_Date(soapDataConverter.getSalesDate());
    	header.setPayment_Method_Code(soapDataConverter.getPaymentMethodCode());
    	header.setVendor_Cr_Memo_No(soapDataConverter.getVandorCrNo());
    	header.setVendor_Invoice_No(soapDataConverter.getVendorInvoiceNo());
    	header.setWorkFlow_Document_Type(soapDataConverter.getWorkflowDocumentType());
    	header.setWorkFlow_ID(soapDataConverter.getWorkflowId());
    	header.setPost_VAT_LCY(soapDataConverter.getVATinPLNValue());
    	header.setBarcode_ID(soapDataConverter.getBarcodeId());
    	header.setVendor_Bank_Account(soapDataConverter.getBankAccountCode());
    	header.setExpected_Net_Value(soapDataConverter.getNetValue());
    	header.setExpected_Gross_Value(soapDataConverter.getGrossValue());
    	header.setNos_Template_Code(soapDataConverter.getTemplateCode());
    	return header;
    }
    
    /**
     * Service link to workflow document
     */
    public int addLinkToWorkFlowDoc(String invId, String url) throws Exception
    {
    	navAuthenticator.authenticate();
    	
    	// Same request as BookInvoice.addLinkToWorkFlowDoc: invId is sent as EODNo with the URL,
    	// and the int the service returns is passed back unchanged.
    	WorkFlowMgtStub stub = new WorkFlowMgtStub(soapEndpointAdress.getEndPointAdress());
    	WorkFlowMgtStub.AddLinkToWorkFlowDoc addLink = new WorkFlowMgtStub.AddLinkToWorkFlowDoc();
    	addLink.setEODNo(invId);
    	addLink.setLinkURL(url);
    	WorkFlowMgtStub.AddLinkToWorkFlowDoc_Result result = stub.addLinkToWorkFlowDoc(addLink);
    	
    	return result.getReturn_value();
    }

}
