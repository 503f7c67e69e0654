package com.valdador.pwfl.workflow.component;

import com.valdador.pwfl.search.Pagination;

/**
 * Pagination and query are set only in the constructor, without null checks, and have no setters.
 */
public class ComponentQueryData {

    private Pagination pagination;
    private String query;
    
    /**
     * @param pagination limit dla zapytania
     * @param query zapytanie jako ciąg znaków
     */
    public ComponentQueryData(Pagination pagination, String query) {
        this.pagination = pagination;
        this.query = query;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public String getQuery() {
        return query;
    }

   

}
