/*
 * Supplies invoice header values from a context map of named fields and forwards every per-line
 * decree call to a SOAPDecreeDataConverter. Header getters read their key, then pass dates, text
 * and amounts through the SOAPDataParser for formatting, truncation or number conversion. A few
 * values are constants. The map is read on each call, so answers follow later changes to it.
 */
package com.valdador.pwfl.client.navision.book;

import java.util.Map;

public class SOAPDataConverterInvoiceImpl implements SOAPDataConverter {

    private Map<String, Object> context;
    private SOAPDecreeDataConverter soapDecreeDataConverter;
    /**
     * Fixed purchase type, purchase number and quantity, the same for every invoice.
     */
    private static final String PURCHASE_TYPE = "5";
    private static final String PURCHASE_NO = "NO";
    private static final String QUANTITY = "1";
    private SOAPDataParser soapDataParser;

    public SOAPDataConverterInvoiceImpl(Map<String, Object> context, SOAPDecreeDataConverter soapDecreeDataConverter,
            SOAPDataParser soapDataParser) {
        this.context = context;
        this.soapDecreeDataConverter = soapDecreeDataConverter;
        this.soapDataParser = soapDataParser;

    }

    @Override
    public String getWorkflowId() {
        return (String) context.get("id_dokumentu");
    }

    @Override
    public String getWorkflowDocumentType() {
        if (isCorrection()) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Compares the document-type field with the exact text used for correction documents. The
     * comparison is case-sensitive and calls equals on the stored value, so the context must hold
     * that field.
     */
    private boolean isCorrection() {
        String invType = (String) context.get("Rodzaj_dokumentu");
        if (invType.equals("Dokument korygujący")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getBuyByVendtor() {
        return (String) context.get("nr_dostawcy");
    }

    @Override
    public String getDocumentDate() {
        // Dates are read as text and reformatted by the parser into its output pattern.
        String mpmDate = (String) context.get("data_wystawienia_dokumentu");
        return soapDataParser.convertDate(mpmDate);
    }

    @Override
    public String getReceiptDate() {
        String mpmDate = (String) context.get("termin_wplywu_dokumentu");
        return soapDataParser.convertDate(mpmDate);

    }

    @Override
    public String getDueDate() {
        String mpmDate = (String) context.get("Termin_platnosci");
        return soapDataParser.convertDate(mpmDate);
    }

    @Override
    public String getSalesDate() {
        String salesDate = (String) context.get("data_sprzedazy");
        return soapDataParser.convertDate(salesDate);
    }

    @Override
    public String getPaymentMethodCode() {
        // Always empty; no payment method is read from the context.
        return "";
    }

    @Override
    public String getVendorInvoiceNo() {
        // Uses the same key as getDocumentNo, so both return the same number.
        return (String) context.get("nr_dokumentu");
    }

    @Override
    public String getVandorCrNo() {
        // Non-correction documents send an empty string. For corrections, the corrected invoice
        // number is cut to at most 20 characters.
        String result = "";
        if (isCorrection()) {
            result = (String) context.get("numer_faktury_korygowanej");
        }
        return soapDataParser.cutText(result, 20);
    }

    @Override
    public String getDocumentNo() {
        return (String) context.get("nr_dokumentu");
    }

    @Override
    public String getPurchaseType() {
        return PURCHASE_TYPE;
    }

    @Override
    public String getPurchaseNo() {
        return PURCHASE_NO;
    }

    @Override
    public String getQuantity() {
        return QUANTITY;
    }

    @Override
    public String getDescription() {
        String desc = (String) context.get("opis_fi");
        return soapDataParser.cutText(desc, 50);
    }

    @Override
    public String getCurrency() {
        String currency = (String) context.get("kod_waluty");
        // Upper-casing first makes "pln" and "PLN" both empty. Other codes are sent upper-cased,
        // so "eur" becomes "EUR". The currency value must be present, since toUpperCase is called
        // on it.
        currency = currency.toUpperCase();
        if (currency.equals("PLN")) {
            currency = "";
        }
        return currency;
    }

    @Override
    public String getCurrencyFactor() {
        // String.valueOf accepts either a number or a string under the key before the parser
        // converts it. An unparsable value becomes "0.00".
        String currencyFactor = String.valueOf(context.get("kurs_waluty"));
        currencyFactor = soapDataParser.converNo(currencyFactor);
        return currencyFactor;
    }

    @Override
    public String getBarcodeId() {
        String barcodeId = (String) context.get("nr_barcode");
        return soapDataParser.cutText(barcodeId, 20);
    }

    @Override
    public String getBankAccountCode() {
        String bankAccount = (String) context.get("konto_bankowe");

        // Keeps only the trimmed code before the first "|" of the stored account value.
        return soapDataParser.getDimensionCodeFromDimentionValue(bankAccount);
    }

    @Override
    public String getVATinPLNValue() {

        // Returns the raw value's text, without the number conversion applied to the net and gross
        // amounts.
        return String.valueOf(context.get("vat_w_pln"));
    }

    @Override
    public String getNetValue() {
        String netValue = String.valueOf(context.get("kwota_netto_waluta"));
        return soapDataParser.converNo(netValue);
    }

    @Override
    public String getGrossValue() {
        String grossValue = String.valueOf(context.get("kwota_brutto_waluta"));
        return soapDataParser.converNo(grossValue);
    }

    @Override
    public String getUnitCost(int lineNo) {
        // From here, the decree-line methods delegate unchanged to the decree converter, using the
        // same 0-based line index.
        return soapDecreeDataConverter.getUnitCost(lineNo);
    }

    @Override
    public String[] getActSegment(int lineNo) {
        return soapDecreeDataConverter.getActSegment(lineNo);
    }

    @Override
    public String[] getCostCenter(int lineNo) {
        return soapDecreeDataConverter.getCostCenter(lineNo);
    }

    @Override
    public String[] getDepartamentCode(int lineNo) {
        return soapDecreeDataConverter.getDepartamentCode(lineNo);
    }

    @Override
    public String[] getContractCode(int lineNo) {
        return soapDecreeDataConverter.getContractCode(lineNo);
    }

    @Override
    public String getTemplateCode() {
        // Numbering template, cut to at most 20 characters; with the standard parser a missing
        // value yields an empty string.
        String result = (String) context.get("szablon_numeracji");
        return soapDataParser.cutText(result, 20);
    }

    @Override
    public String[] getProjectCode(int lineNo) {
        return soapDecreeDataConverter.getProjectCode(lineNo);
    }

    @Override
    public int getSize() {
        return soapDecreeDataConverter.getSize();
    }

    @Override
    public String getDirectUnitCost(int lineNo) {
        return soapDecreeDataConverter.getDirectUnitCost(lineNo);
    }

}
