/*
 * Holds a sort order parsed from a JSON array of Sorter objects.
 */
package com.valdador.pwfl.form.util.object;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SortInfo {
    
    private List<Sorter> sorters;
    
    /**
     * Parses with Gson using a TypeToken, so elements become Sorter instances rather than maps. A
     * null or blank string leaves the current sorters unchanged, and malformed JSON makes Gson
     * throw.
     */
    public void setSort(String sort) {
        if (StringUtils.isNotBlank(sort)) {
            Gson gson = new Gson();
            Type sortersType = new TypeToken<List<Sorter>>() {}.getType();
            this.sorters = gson.fromJson(sort, sortersType);
        }
    }
    
    public List<Sorter> getSorters() {
        return this.sorters;
    }

}
