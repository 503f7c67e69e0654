/*
 * Exposes order decree lines in the same form as the invoice version, differing only in field
 * names. The constructor converts the context once, with the order check-decree field ids, into a
 * list of per-line maps. Getters read one key of the line at the given index and pass it through
 * the SOAPDataParser.
 */
package com.valdador.pwfl.client.navision.book;

import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.client.zapotrzebowania.IdZapotrzebowania;

import java.util.List;
import java.util.Map;

public class SOAPDecreeDataConverterOrderImpl implements SOAPDecreeDataConverter {
    
    private List<Map<String, String>> decree;
    private SOAPDataParser soapDataParser;
    
    public SOAPDecreeDataConverterOrderImpl(Map<String, Object> context, SOAPDataParser soapDataParser) {
        this.soapDataParser = soapDataParser;
        decree = ClientParserTools.convertFromMapToListOfMaps(context,
                IdZapotrzebowania.CHECK_DECCRE_IDS);
        
    }

    @Override
    public String getUnitCost(int lineNo) {
        // The net value is read from wartosc_netto and turned into a plain number string, or
        // "0.00" if it cannot be parsed.
        String lineValue = decree.get(lineNo).get("wartosc_netto");
        return soapDataParser.converNo(lineValue);
    }

    @Override
    public String[] getActSegment(int lineNo) {
        return getDimensionCodeById(lineNo, "act_segment");
    }

    @Override
    public String[] getCostCenter(int lineNo) {
        return getDimensionCodeById(lineNo, "mpk");
    }

    @Override
    public String[] getDepartamentCode(int lineNo) {
        return getDimensionCodeById(lineNo, "kod_departamentu");
    }

    @Override
    public String[] getContractCode(int lineNo) {
        return getDimensionCodeById(lineNo, "kontrakt");
    }
    
    @Override
    public String[] getProjectCode(int lineNo) {
        // The project code is read from the opis field and cut at the first "|".
        return getDimensionCodeById(lineNo, "opis");
    }

    @Override
    public String getDirectUnitCost(int lineNo) {
        String dimentionValue = decree.get(lineNo).get("rodzaj_kosztu_tab");
        return soapDataParser.getDimensionCodeFromDimentionValue(dimentionValue);
    }
    
    @Override
    public int getSize() {
        return decree.size();
    }
    
    /**
     * Always returns a one-element array, so index 0 is present for callers such as
     * CheckDecreeCombination. With the standard parser, a missing field gives an empty code. An
     * index beyond getSize throws from List.get.
     */
    private String[] getDimensionCodeById(int lineNo, String id) {
        String dimentionValue = decree.get(lineNo).get(id);
        String dimentionCode = soapDataParser.getDimensionCodeFromDimentionValue(dimentionValue);
        String[] aDimentionValue = new String[1];
        aDimentionValue[0] = dimentionCode;
        return aDimentionValue;
    }
    
}
