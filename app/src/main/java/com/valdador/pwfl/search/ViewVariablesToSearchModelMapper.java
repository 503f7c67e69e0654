/*
 * Rebuilds a SearchFormModelDto from stored variable rows: each non-extra row becomes an
 * AdvanceVariableForm again, and the rows are passed by name through SearchFormModelBuilder in
 * list order.
 */
package com.valdador.pwfl.search;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** The search form of a view that keeps its search as variable rows (pm_advancesearchvariables). */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class ViewVariablesToSearchModelMapper {

    private final SearchFormModelBuilder searchFormModelBuilder;

    public SearchFormModelDto map(List<AdvanceSearchVariableTable> variables) {
        // Extra rows are dropped here, so none of their values reach the rebuilt form.
        AdvanceVariableForm[] fields = variables.stream().filter(variable -> !variable.isExtra()).map(AdvanceVariableForm::from).toArray(AdvanceVariableForm[]::new);
        return searchFormModelBuilder.buildSearchFormModel(fields);
    }
}
