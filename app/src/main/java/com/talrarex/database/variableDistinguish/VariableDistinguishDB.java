package com.talrarex.database.variableDistinguish;

import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.VariableDistinguishTable;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;

/** The distinctions of the search views as the Struts screens read them (VariableDistinguishService). */
public final class VariableDistinguishDB {

    private VariableDistinguishDB() {
    }

    /** The distinctions of the view (by its id). */
    public static List<VariableDistinguishTable> getAllVariablesDistinguish(String viewId) {
        return SpringContext.getBean(VariableDistinguishService.class).getVariableDistinguishTablesForView(Long.valueOf(viewId));
    }
}
