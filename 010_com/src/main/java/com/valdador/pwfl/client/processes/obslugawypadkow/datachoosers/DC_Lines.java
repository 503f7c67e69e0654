package com.valdador.pwfl.client.processes.obslugawypadkow.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DC_Lines implements DataChooser {

    /**
     * Holds the count from this instance's last
     * getDataChooserResult call, and getDataChooserResultSize reports that count.
     */
    private int size = 0;

    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
            String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        // lista wynikow jest na razie pusta
        List<Map<String, String>> elements = new ArrayList<Map<String, String>>();

        // The list is always empty, so size is 0. For example, nStartItem 0 and nLimit 10 give
        // subList(0, 0), an empty page.
        size = elements.size();
        // zwracam podliste wynikow
        return elements.subList(nStartItem, ((nStartItem + nLimit) > size ? size : (nStartItem + nLimit)));
    }

}
