/*
 * Carries one search view variable and writes it into an AdvanceSearchVariableTable row, either a
 * fresh one or one that already exists. newEntity sets only the name itself and then delegates to
 * updateEntity, so both paths fill the same fields.
 */
package com.valdador.pwfl.tenancy.synchronization.search;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.SearchMode;

import lombok.Getter;
import lombok.Setter;

/**
 * A search view's variable as the reference database sends it: made in the client's view, or
 * written over the variable of the same name there.
 */
@Getter
@Setter
public class SearchViewVariableSnapshot {

    private String name;

    private String value;

    private String value2;

    private String active;

    private String position;

    private String sortType;

    private String uppercase;

    /**
     * A primitive, so it is false when the snapshot never sets it, unlike the String flags, which
     * stay null.
     */
    private boolean extra;

    private String extraName;

    private SearchMode searchMode;

    private String showFilter;

    private String disableFilter;

    public AdvanceSearchVariableTable newEntity() {
        AdvanceSearchVariableTable entity = new AdvanceSearchVariableTable();
        entity.setName(name);
        updateEntity(entity);
        return entity;
    }

    /**
     * Overwrites every field except the name, which identifies the variable; null snapshot fields
     * are handed to the setters as they are.
     */
    public void updateEntity(AdvanceSearchVariableTable entity) {
        entity.setValue(value);
        entity.setValue2(value2);
        entity.setActive(active);
        entity.setPosition(position);
        entity.setSortType(sortType);
        entity.setUppercase(uppercase);
        entity.setExtra(extra);
        entity.setExtraName(extraName);
        entity.setSearchMode(searchMode);
        entity.setShowFilter(showFilter);
        entity.setDisableFilter(disableFilter);
    }
}
