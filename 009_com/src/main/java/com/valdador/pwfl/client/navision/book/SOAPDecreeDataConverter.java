/*
 * Per-line access to decree data, indexed from 0 to getSize minus one. Dimension getters return
 * arrays whose first element callers read.
 */
package com.valdador.pwfl.client.navision.book;

public interface SOAPDecreeDataConverter {

    public String getUnitCost(int lineNo);

    public String[] getActSegment(int lineNo);

    public String[] getCostCenter(int lineNo);

    public String[] getDepartamentCode(int lineNo);

    public String[] getContractCode(int lineNo);

    public String[] getProjectCode(int lineNo);

    public String getDirectUnitCost(int lineNo);

    public int getSize();

}
