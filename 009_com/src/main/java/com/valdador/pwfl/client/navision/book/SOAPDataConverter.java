/*
 * Header-level contract for a document sent to the workflow service, layered on
 * SOAPDecreeDataConverter so one object answers both header questions and per-line decree
 * questions. Every header value is returned as a String, including dates, amounts and codes.
 */
package com.valdador.pwfl.client.navision.book;

public interface SOAPDataConverter extends SOAPDecreeDataConverter {
    public String getWorkflowId();
    public String getWorkflowDocumentType();
    public String getBuyByVendtor();
    public String getDocumentDate();
    public String getReceiptDate();
    public String getDueDate();
    public String getSalesDate();
    public String getPaymentMethodCode();
    public String getVendorInvoiceNo();
    public String getVandorCrNo();
    public String getDocumentNo();
    public String getPurchaseType();
    public String getPurchaseNo();
    public String getQuantity();
    public String getDescription();
    public String getCurrency();
    public String getCurrencyFactor();
    public String getBarcodeId();
    public String getBankAccountCode();
    public String getVATinPLNValue();
    public String getNetValue();
    public String getGrossValue();
    public String getTemplateCode();
}
