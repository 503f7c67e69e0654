package com.valdador.pwfl.search.results;

import org.springframework.stereotype.Component;

/** The column of the search's results that shows a variable: a process variable's column is named by its id. */
@Component
public class HeaderToColumnMapper {

    public String fromHeaderToColumn(String variableId) {
        return variableId;
    }
}
