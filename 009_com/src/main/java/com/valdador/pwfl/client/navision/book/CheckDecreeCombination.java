/*
 * Checks every decree line supplied by the SOAPDecreeDataConverter against the workflow service,
 * one pair of dimensions at a time, and reports the first pair the service rejects. check
 * authenticates once, builds a single WorkFlowMgtStub for the configured endpoint and reuses it
 * for every request. getAllCombinationsByLineNo turns one line into six DimCombination pairs, and
 * each pair sends its own request. The result is empty when all pairs on all lines pass, otherwise
 * a line prefix followed by the rejected pair's message.
 */
package com.valdador.pwfl.client.navision.book;

import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.WorkFlowMgtStub;

import java.util.ArrayList;
import java.util.List;

public class CheckDecreeCombination {

    /**
     * Dimension codes paired in getAllCombinationsByLineNo and sent to the service as Dim1 or
     * Dim2.
     */
    private static final String ACT_SEGMENT_NAV_ID = "ACTSEGMENT";
    private static final String MPK_ID = "COSTCENTER";
    private static final String KOD_DEPARTAMENTU_NAV_ID = "DEPARTMENT";
    private static final String KONTRAKT_NAV_ID = "CONTRACT";
    /**
     * Prefix formatted with the 1-based line number; SEGMENT_MSG below takes the two dimension
     * codes of the rejected pair.
     */
    private static final String LINE_MSG = "W lini %s ";
    private static final String SEGMENT_MSG = "dla wymiarów %s oraz %s kombinacja użycia wymiarów niedozwolona";

    private SOAPDecreeDataConverter decreeDataConverter;
    private NAVAuthenticator navAuthenticator;
    private SOAPEndpointAdress soapEndpointAdress;

    public CheckDecreeCombination(SOAPDecreeDataConverter decreeDataConverter, NAVAuthenticator navAuthenticator,
            SOAPEndpointAdress soapEndpointAdress) {
        this.decreeDataConverter = decreeDataConverter;
        this.navAuthenticator = navAuthenticator;
        this.soapEndpointAdress = soapEndpointAdress;
    }

    public String check() throws Exception {
        navAuthenticator.authenticate();
        WorkFlowMgtStub stub = new WorkFlowMgtStub(soapEndpointAdress.getEndPointAdress());

        String result = "";
        // Lines are scanned in order and pairs in list order. The labelled break stops both loops
        // at the first rejection, so later lines are never sent. With zero lines the result stays
        // empty.
        outerloop: for (int lineNo = 0; lineNo < decreeDataConverter.getSize(); lineNo++) {
            List<DimCombination> combinations = getAllCombinationsByLineNo(lineNo);
            for (DimCombination combination : combinations) {
                result = combination.checkCombination(stub);
                if (!result.isEmpty()) {
                    result = String.format(LINE_MSG, String.valueOf(lineNo + 1)) + result;
                    break outerloop;
                }
            }
        }
        return result;
    }

    /**
     * Builds all six unordered pairs of the four dimensions: act segment, cost center, department
     * and contract. Each pair uses the first code of its array, so the converter must return at
     * least one element per dimension. The list starts with ACTSEGMENT with COSTCENTER and ends
     * with DEPARTMENT with CONTRACT.
     */
    private List<DimCombination> getAllCombinationsByLineNo(int lineNo) {
        List<DimCombination> combinations = new ArrayList<DimCombination>();
        combinations.add(new DimCombination(ACT_SEGMENT_NAV_ID, decreeDataConverter.getActSegment(lineNo)[0],
                MPK_ID, decreeDataConverter.getCostCenter(lineNo)[0]));
        combinations.add(new DimCombination(ACT_SEGMENT_NAV_ID, decreeDataConverter.getActSegment(lineNo)[0],
                KOD_DEPARTAMENTU_NAV_ID, decreeDataConverter.getDepartamentCode(lineNo)[0]));
        combinations.add(new DimCombination(ACT_SEGMENT_NAV_ID, decreeDataConverter.getActSegment(lineNo)[0],
                KONTRAKT_NAV_ID, decreeDataConverter.getContractCode(lineNo)[0]));
        combinations.add(new DimCombination(MPK_ID, decreeDataConverter.getCostCenter(lineNo)[0],
                KOD_DEPARTAMENTU_NAV_ID, decreeDataConverter.getDepartamentCode(lineNo)[0]));
        combinations.add(new DimCombination(MPK_ID, decreeDataConverter.getCostCenter(lineNo)[0], KONTRAKT_NAV_ID,
                decreeDataConverter.getContractCode(lineNo)[0]));
        combinations.add(new DimCombination(KOD_DEPARTAMENTU_NAV_ID, decreeDataConverter.getDepartamentCode(lineNo)[0],
                KONTRAKT_NAV_ID, decreeDataConverter.getContractCode(lineNo)[0]));
        return combinations;
    }

    private class DimCombination {

        private String dimCode1;
        private String dimValue1;
        private String dimCode2;
        private String dimValue2;

        public DimCombination(String dimCode1, String dimValue1, String dimCode2, String dimValue2) {
            this.dimCode1 = dimCode1;
            this.dimCode2 = dimCode2;
            this.dimValue1 = dimValue1;
            this.dimValue2 = dimValue2;
        }

        /**
         * Sends one CheckWorkFlowDimCombination request and maps the reply to an error text: empty
         * for acceptance, SEGMENT_MSG naming both codes otherwise.
         */
        public String checkCombination(WorkFlowMgtStub stub) throws Exception {
            String result = "";
            WorkFlowMgtStub.CheckWorkFlowDimCombination checkWorkFlowDimCombination = new WorkFlowMgtStub.CheckWorkFlowDimCombination();
            checkWorkFlowDimCombination.setDim1(dimCode1);
            checkWorkFlowDimCombination.setDim1Value(dimValue1);
            checkWorkFlowDimCombination.setDim2(dimCode2);
            checkWorkFlowDimCombination.setDim2Value(dimValue2);

            WorkFlowMgtStub.CheckWorkFlowDimCombination_Result res = stub.checkWorkFlowDimCombination(checkWorkFlowDimCombination);
            String returnValue = res.getReturn_value();
            // Accepted only when the return value starts with "0". A reply of "0" passes, while
            // "1" or an empty reply (indexOf gives -1) is rejected.
            if (returnValue.indexOf("0") != 0) {
                result = String.format(SEGMENT_MSG, dimCode1, dimCode2);
            }
            return result;
        }
    }
}
