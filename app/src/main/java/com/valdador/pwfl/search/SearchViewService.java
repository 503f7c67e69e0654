/*
 * Saving a view writes in order the view row, with the form model as JSON and its display flags,
 * and then the variable rows that AdvanceVariableFormBuilder derives from the same model. Adding
 * and updating share fill and variables, so both paths store the same columns. Only adding sets
 * the owner, the access level and the fixed "process" argument. Updating loads the row first, so
 * an unknown id fails before anything is written.
 */
package com.valdador.pwfl.search;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.SearchMode;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewAccessLevel;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.search.model.SaveViewDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The search views the advanced search saves (pm_usersearchviews), each with its form as JSON and
 * the form's fields as the view's variables (pm_advancesearchvariables), as the views' readers take them.
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class SearchViewService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final MessageHelperBean messageHelper;
    private final AdvanceVariableFormBuilder advanceVariableFormBuilder;

    /** Saves a new view of the user at that access level; answers its id. */
    public long addSearchView(SaveViewDto saveViewDto, ViewAccessLevel accessLevel, User user) {
        UserSearchViewTable view = new UserSearchViewTable(saveViewDto.getName(), saveViewDto.getDescription(), accessLevel,
                "process", user.getUserName(), null);
        fill(view, saveViewDto);
        DBManagement dbm = new DBManagement();
        // The variable rows are keyed by the new view's id as a string, so they can be written
        // only after the insert answers it.
        long id = dbm.addUserSearchView(view);
        dbm.replaceAdvanceSearchVariablesInView(String.valueOf(id), variables(saveViewDto.getSearchFormModel()));
        return id;
    }

    /** Changes the saved view of that id; a view that does not exist is a ServiceException. */
    public void updateSearchView(Long id, SaveViewDto saveViewDto) {
        DBManagement dbm = new DBManagement();
        UserSearchViewTable view = dbm.getUserSearchView(String.valueOf(id));
        if (view == null) {
            throw new ServiceException(messageHelper.getMessage("view.does.not.exist.exception"));
        }
        // Only the name, the description and the fields fill sets are changed; the owner and
        // access level stay as loaded.
        view.setViewName(saveViewDto.getName());
        view.setViewDescr(saveViewDto.getDescription());
        fill(view, saveViewDto);
        dbm.changeUserSearchView(view);
        dbm.replaceAdvanceSearchVariablesInView(String.valueOf(id), variables(saveViewDto.getSearchFormModel()));
    }

    private static void fill(UserSearchViewTable view, SaveViewDto saveViewDto) {
        try {
            // A null model is stored as null rather than as the JSON text "null".
            view.setSearchFormModel(saveViewDto.getSearchFormModel() == null ? null
                    : MAPPER.writeValueAsString(saveViewDto.getSearchFormModel()));
        } catch (JsonProcessingException e) {
            // The checked Jackson exception is wrapped so that callers need not declare it.
            throw new ServiceException(e);
        }
        // Four flags are stored as the strings "true" or "false", and the last two as booleans.
        view.setShowFormOnResult(String.valueOf(saveViewDto.isShowFormOnResult()));
        view.setShowSearchResultOnResult(String.valueOf(saveViewDto.isShowSearchResultOnResult()));
        view.setAcceptManyTasks(String.valueOf(saveViewDto.isAcceptManyTasks()));
        view.setAcceptFromAllPages(String.valueOf(saveViewDto.isAcceptFromAllPages()));
        view.setShowOnlyLatestActivityDetails(saveViewDto.isShowOnlyLatestActivityDetails());
        view.setEnableDocumentZipExport(saveViewDto.isEnableDocumentZipExport());
    }

    /** The form's fields and extra columns as the view's variables. */
    private List<AdvanceSearchVariableTable> variables(SearchFormModelDto form) {
        List<AdvanceSearchVariableTable> variables = new ArrayList<>();
        // A missing model gives an empty list, which is still passed to the replace call.
        if (form == null) {
            return variables;
        }
        // Null form fields are skipped before conversion; extras are not filtered, so each extra
        // entry must be non-null.
        Arrays.stream(advanceVariableFormBuilder.buildAdvanceFormVariables(form)).filter(Objects::nonNull)
                .forEach(field -> variables.add(variable(field, false)));
        Arrays.stream(advanceVariableFormBuilder.buildAdvanceVariableFormExtras(form.getExtrasSearchModel()))
                .forEach(field -> variables.add(variable(field, true)));
        return variables;
    }

    private static AdvanceSearchVariableTable variable(AdvanceVariableForm field, boolean extra) {
        AdvanceSearchVariableTable variable = new AdvanceSearchVariableTable();
        variable.setName(field.getName());
        variable.setValue(field.getValue());
        variable.setValue2(field.getValue2());
        variable.setActive(field.getActive());
        variable.setPosition(field.getPosition());
        variable.setSortType(field.getSortType());
        variable.setUppercase(field.getUpperCase());
        // The search mode is set only when present; a name SearchMode does not declare makes
        // valueOf throw IllegalArgumentException.
        variable.setSearchMode(field.getSearchMode() == null ? null : SearchMode.valueOf(field.getSearchMode()));
        variable.setExtra(extra);
        // Extras are marked by the extra flag and repeat their name as extraName.
        // ViewVariablesToSearchModelMapper uses that flag to leave them out when it rebuilds the
        // form.
        variable.setExtraName(extra ? field.getName() : null);
        return variable;
    }
}
