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
        AdvanceVariableForm[] fields = variables.stream().filter(variable -> !variable.isExtra()).map(variable -> {
            AdvanceVariableForm field = new AdvanceVariableForm();
            field.setName(variable.getName());
            field.setValue(variable.getValue());
            field.setValue2(variable.getValue2());
            field.setActive(variable.getActive());
            field.setPosition(variable.getPosition());
            field.setSortType(variable.getSortType());
            field.setUpperCase(variable.getUppercase());
            field.setSearchMode(variable.getSearchMode() == null ? null : variable.getSearchMode().name());
            return field;
        }).toArray(AdvanceVariableForm[]::new);
        return searchFormModelBuilder.buildSearchFormModel(fields);
    }
}
