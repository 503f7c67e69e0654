/*
 * Sends a purchase invoice, header and lines, to a SOAP workflow service through WorkFlowMgtStub,
 * and can attach a link to a booked document. book authenticates with the NAVAuthenticator and
 * builds a stub for the address from SOAPEndpointAdress. It then wraps one PurchaseHeader from
 * getHeader in a RootWorkFlowDoc. getPostingDescriptions adds to that header one
 * Posting_Description with a PurchaseLine for each index the SOAPDataConverter reports. Every
 * value is read from the converter at call time, so it must already hold the invoice data when
 * book runs.
 */
package com.valdador.pwfl.client.navision.book;

import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.WorkFlowMgtStub;

public class BookInvoice
{
    /**
     * Single-element code arrays set on every line; the same array instances are shared by all
     * lines and all calls.
     */
    private final static String[] FLEETTYPE = new String[]{"_FLE_ND"};
    private final static String[] LOADTYPE = new String[]{"_LOD_ND"};
    private SOAPDataConverter soapDataConverter;
    private NAVAuthenticator navAuthenticator;
    private SOAPEndpointAdress soapEndpointAdress;
    
	public BookInvoice(NAVAuthenticator navAuthenticator, SOAPDataConverter soapDataConverter, SOAPEndpointAdress soapEndpointAdress)
	{
		this.soapDataConverter = soapDataConverter;
		this.navAuthenticator = navAuthenticator;
		this.soapEndpointAdress = soapEndpointAdress;
	}

	/**
     * Service for book invoice and invoice lines
     */
    public String book() throws Exception
    {
		/*
		 * Service authentication
		 */
		navAuthenticator.authenticate();
    	
    	WorkFlowMgtStub stub = new WorkFlowMgtStub(soapEndpointAdress.getEndPointAdress());
    	WorkFlowMgtStub.ImportWorkFlowDoc importWorkFlowDoc = new WorkFlowMgtStub.ImportWorkFlowDoc();
    	WorkFlowMgtStub.RootWorkFlowDoc doc = new WorkFlowMgtStub.RootWorkFlowDoc();
    	
    	// The header goes into the array before its posting descriptions are set; this works
    	// because the array holds a reference to the same object.
    	WorkFlowMgtStub.PurchaseHeader header = getHeader();
    	WorkFlowMgtStub.PurchaseHeader[] aPurchaseHeaders = new WorkFlowMgtStub.PurchaseHeader[1];
    	aPurchaseHeaders[0] = header;
    	WorkFlowMgtStub.Posting_Description[] aPostingDescriptions = getPostingDescriptions();
    	header.setPosting_Description(aPostingDescriptions);
    	
    	doc.setPurchaseHeader(aPurchaseHeaders);
    	importWorkFlowDoc.setWorkFlowDoc(doc);

    	// The service's return string is passed back unchanged.
    	WorkFlowMgtStub.ImportWorkFlowDoc_Result result = stub.importWorkFlowDoc(importWorkFlowDoc);
    	return result.getReturn_value();
    }
    
    /**
     * Copies header fields one to one from the converter; BookInvoiceHeader.getHeader sets the
     * same fields from the same getters.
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
    
    private WorkFlowMgtStub.Posting_Description[] getPostingDescriptions()
    {
    	// Always a single description that receives every line; when getSize() is 0 it is sent
    	// with no lines.
    	WorkFlowMgtStub.Posting_Description[] aPostingDescriptions = new WorkFlowMgtStub.Posting_Description[1];
    	WorkFlowMgtStub.Posting_Description postingDescription = new WorkFlowMgtStub.Posting_Description();
    	
    	// getSize() is read again on each pass, so it must not change while lines are built.
    	for(int i = 0; i < soapDataConverter.getSize(); i++)
    	{

	    	WorkFlowMgtStub.PurchaseLine line = new WorkFlowMgtStub.PurchaseLine();
	    
	    	line.setLine_No(i + 1);
	    	line.setACTSEGMENT_Code(soapDataConverter.getActSegment(i));
	    	line.setCONTRACT_Code(soapDataConverter.getContractCode(i));
	    	line.setCOSTCENTER_Code(soapDataConverter.getCostCenter(i));
	    	line.setDEPARTMENT_Code(soapDataConverter.getDepartamentCode(i));
	    	line.setPROJECT_Code(soapDataConverter.getProjectCode(i));
	    	line.setFLEETTYPE_Code(FLEETTYPE);
	    	line.setLOADTYPE_Code(LOADTYPE);
	    	// Amount and Direct_Unit_Cost both take getUnitCost(i), and Purchase_No takes
	    	// getDirectUnitCost(i). Description, purchase type and quantity have no index, so they
	    	// are the same on every line.
	    	line.setAmount(soapDataConverter.getUnitCost(i));
	    	line.setDescription(soapDataConverter.getDescription());
	    	line.setPurchase_Type(soapDataConverter.getPurchaseType());
	    	line.setPurchase_No(soapDataConverter.getDirectUnitCost(i));
	    	line.setQuantity(soapDataConverter.getQuantity());
	    	line.setDirect_Unit_Cost(soapDataConverter.getUnitCost(i));
	    	// Each line's Document_No is the workflow id, the same value the header sends as
	    	// WorkFlow_ID.
	    	line.setDocument_No(soapDataConverter.getWorkflowId());
	    	
	    	postingDescription.addPurchaseLine(line);
    	}
    	aPostingDescriptions[0] = postingDescription;
    	return aPostingDescriptions;
    }
    
    /**
     * Service link to workflow document
     */
    public int addLinkToWorkFlowDoc(String invId, String url) throws Exception
    {
		/*
		 * Service authentication
		 */
    	navAuthenticator.authenticate();
    	
    	WorkFlowMgtStub stub = new WorkFlowMgtStub(soapEndpointAdress.getEndPointAdress());
    	// invId is sent as EODNo together with url; the int the service returns is passed back
    	// unchanged.
    	WorkFlowMgtStub.AddLinkToWorkFlowDoc addLink = new WorkFlowMgtStub.AddLinkToWorkFlowDoc();
    	addLink.setEODNo(invId);
    	addLink.setLinkURL(url);
    	
    	WorkFlowMgtStub.AddLinkToWorkFlowDoc_Result result = stub.addLinkToWorkFlowDoc(addLink);
    	
    	return result.getReturn_value();
    }
}
