/*
 * Turns a purchase form's context into PZ objects, one for each table row. getOrderData splits the
 * row columns listed in IDS_FROM_MAP into per-row maps through ClientParserTools, then copies nine
 * single-valued form fields into every row. createPzFromProcessRecord maps each row onto a PZ. It
 * derives the amount from the ordered and undelivered quantities according to the provide flag,
 * and the net value from amount times unit price, both rounded to two decimals. getPz keeps only
 * rows whose amount is not zero.
 */
package com.valdador.pwfl.client.pz;

import com.valdador.pwfl.client.tools.ClientParserTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PZBuilderFromForm implements PZBuilder {

    /**
     * Form values keyed by field id, holding both the row columns and the single-valued header
     * fields copied into each row.
     */
    private Map<String, Object> context;
    private String processId;
    /**
     * Chooses the quantity stored as the PZ amount: true gives the delivered part (ilosc minus
     * ilosc_niedostarczona), false gives the undelivered part alone.
     */
    private boolean provide;
    private Logger log = Logger.getLogger(PZBuilderFromForm.class);
    /**
     * Ids of the per-row columns; the numeric ones must hold text that parses as a number once a
     * comma is turned into a dot.
     */
    private static final String[] IDS_FROM_MAP = {"nazwa", "nr_lini",
        "kod_departamentu", "act_segment", "kontrakt", "opis",
        "ilosc", "cena_jednostkowa",  "wartosc_netto", "ilosc_niedostarczona",
        "jednostka_miary", "konto", "mpk", "rodzaj_kosztu_tab"};
    
    public PZBuilderFromForm(Map<String, Object> context, String processId, boolean provide) {
        this.context = context;
        this.processId = processId;
        this.provide = provide;
    }

    @Override
    public List<PZ> getPz() {
        List<Map<String, String>> tableData = getOrderData();
        List<PZ> result = new ArrayList<PZ>();
        for (Map<String, String> record : tableData) {
            PZ pz = createPzFromProcessRecord(record);
            Double pzAmount = pz.getAmount();
            // Zero amounts are dropped; for example, with provide true a row whose ilosc and
            // ilosc_niedostarczona are both 5 gives 0.00 and produces no PZ. Negative amounts are
            // kept.
            if (pzAmount.compareTo(0.0) != 0)
            {
                result.add(pz);
            }
        }
        return result;
    }
    
    /**
     * Header fields are added after the rows exist because addFormRecords only writes into records
     * already in the list; with no rows nothing is copied.
     */
    private List<Map<String, String>> getOrderData() {
        List<Map<String, String>> tableData = ClientParserTools.convertFromMapToListOfMaps(context, IDS_FROM_MAP);
        addFormRecords(tableData, "spolka_symbol");
        addFormRecords(tableData, "nip");
        addFormRecords(tableData, "dostawca");
        addFormRecords(tableData, "numer_wewnetrzny");
        addFormRecords(tableData, "data_wniosku");
        addFormRecords(tableData, "laczna_wartosc_zamowien");
        addFormRecords(tableData, "skladajacy_zap");
        addFormRecords(tableData, "skladajacy_zap_log");
        addFormRecords(tableData, "rodzaj_zapotrzebowania");
        return tableData;
        
    }

    private void addFormRecords(List<Map<String, String>> tableData, String id) {
        
        Object value = context.get(id);
        String sValue = "";
        if (value instanceof String) {
            sValue = (String) context.get(id);
        } else {
            // Non-string values are turned into text with String.valueOf, so a field absent from
            // the context becomes the text "null" in every row.
            sValue = String.valueOf(value);
        }

        for (Map<String, String> record : tableData) {
            record.put(id, sValue);
        }
    }
    
    private PZ createPzFromProcessRecord(Map<String, String> record) {
        PZ pz = new PZ();
        pz.setOrderProcessId(processId);
        // New PZs start unattached, which is the state PZInvoiceGetter selects when listing PZs
        // for a supplier.
        pz.setAttach(false);
        pz.setCompanySymbol(record.get("spolka_symbol"));
        pz.setSupplierTaxNo(record.get("nip"));
        pz.setSupplierName(record.get("dostawca"));
        pz.setName(record.get("nazwa"));
        pz.setNumber(record.get("numer_wewnetrzny"));
        pz.setOrderType(record.get("rodzaj_zapotrzebowania"));
        pz.setLine(record.get("nr_lini"));
        pz.setAccount(record.get("konto"));
        pz.setMpk(record.get("mpk"));
        pz.setDepartamentCode(record.get("kod_departamentu"));
        pz.setActSegment(record.get("act_segment"));
        pz.setContrtact(record.get("kontrakt"));
        pz.setDescription(record.get("opis"));
        pz.setMesureUnit(record.get("jednostka_miary"));
        pz.setPurchaserUserName(record.get("skladajacy_zap_log"));
        pz.setPurchaserFullName(record.get("skladajacy_zap"));
        pz.setCostTypeTab(record.get("rodzaj_kosztu_tab"));

        String orderDate = record.get("data_wniosku");
        Date dOrderDate = ClientParserTools.convertDateFromStringToDate(orderDate);
        pz.setOrderDate(dOrderDate);

        // laczna_wartosc_zamowien is copied into every row by getOrderData, so all PZs built from
        // one form share this order total.
        Double orderPrice = getValueFromRecord(record, "laczna_wartosc_zamowien");
        pz.setOrderNettoValue(orderPrice);
        
        
        
        Double unitPrice = getValueFromRecord(record, "cena_jednostkowa");
        pz.setUnitPrice(unitPrice);
        
        // The amount is computed first because the net value is derived from it, e.g. amount 8.25
        // and unit price 4.00 give 33.00.
        Double amount = getAmountByDeliverSign(record);
        pz.setAmount(amount);
        
        Double nettoValue = getNettoValue(amount, unitPrice);
        pz.setNettoValue(nettoValue);
        
        // The provide date is the moment the PZ is built, not a value from the form.
        pz.setProvideOrderDate(new Date());

        return pz;
    }

    /**
     * Both quantities are parsed, rounded to two decimals half-down and combined by the provide
     * flag; e.g. ilosc "10,5" and ilosc_niedostarczona "2,25" give 8.25 when provide is true and
     * 2.25 when it is false.
     */
    private Double getAmountByDeliverSign(Map<String, String> record) {
        BigDecimal allAmount = getBigDecimalValueFromRecord(record, "ilosc");
        BigDecimal notProvideAmount = getBigDecimalValueFromRecord(record, "ilosc_niedostarczona");

        // fix na 2 miejsca po przecinku ZAWSZE !!!!
        BigDecimal result = getBigDecimalValueFromRecord(record, "ilosc");
        
        if (provide) {
            result = allAmount.subtract(notProvideAmount);
        } else {
            result = notProvideAmount;
        }
        
        result = result.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        
        log.debug("amountCountResult: " + result);
        
        return result.doubleValue();
    }

    private Double getNettoValue(Double amount, Double unitPrice) {
        // Inputs are rounded to two decimals before multiplying, so the product has four decimals
        // and is rounded once more to two.
        BigDecimal bdUnitPrice = new BigDecimal(unitPrice).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        BigDecimal bdAmount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        
        BigDecimal result = bdAmount.multiply(bdUnitPrice);
        return result.setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
    }

    private BigDecimal getBigDecimalValueFromRecord(Map<String, String> record, String id) {
        Double dValue = getValueFromRecord(record, id);
        // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
        // 0.1000000000000000055..., which setScale then cuts to 0.10.
        return new BigDecimal(dValue).setScale(2, BigDecimal.ROUND_HALF_DOWN);
    }

    private Double getValueFromRecord(Map<String, String> record, String id) {
        log.debug("id: " + id);
        // Commas are replaced so both "2,5" and "2.5" parse to 2.5; a missing key makes record.get
        // return null and the call throws, as does any text that is not a number.
        String sValue = record.get(id).replaceAll(",", ".");
        log.debug("sValue: " + sValue);
        Double dValue = Double.valueOf(sValue);
        log.debug("dValue: " + dValue);

        return dValue;
    }
}
