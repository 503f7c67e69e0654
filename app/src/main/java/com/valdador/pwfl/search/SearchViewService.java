package com.valdador.pwfl.search;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewAccessLevel;
import com.valdador.pwfl.web.search.model.SaveViewDto;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The search views the advanced search saves (pm_usersearchviews), each with its form as JSON.
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class SearchViewService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final MessageHelperBean messageHelper;

    /** Saves a new view of the user at that access level; answers its id. */
    public long addSearchView(SaveViewDto saveViewDto, ViewAccessLevel accessLevel, User user) {
        UserSearchViewTable view = new UserSearchViewTable(saveViewDto.getName(), saveViewDto.getDescription(), accessLevel,
                null, user.getUserName(), null);
        fill(view, saveViewDto);
        return new DBManagement().addUserSearchView(view);
    }

    /** Changes the saved view of that id; a view that does not exist is a ServiceException. */
    public void updateSearchView(Long id, SaveViewDto saveViewDto) {
        DBManagement dbm = new DBManagement();
        UserSearchViewTable view = dbm.getUserSearchView(String.valueOf(id));
        if (view == null) {
            throw new ServiceException(messageHelper.getMessage("view.does.not.exist.exception"));
        }
        view.setViewName(saveViewDto.getName());
        view.setViewDescr(saveViewDto.getDescription());
        fill(view, saveViewDto);
        dbm.changeUserSearchView(view);
    }

    private static void fill(UserSearchViewTable view, SaveViewDto saveViewDto) {
        try {
            view.setSearchFormModel(saveViewDto.getSearchFormModel() == null ? null
                    : MAPPER.writeValueAsString(saveViewDto.getSearchFormModel()));
        } catch (JsonProcessingException e) {
            throw new ServiceException(e);
        }
        view.setShowFormOnResult(String.valueOf(saveViewDto.isShowFormOnResult()));
        view.setShowSearchResultOnResult(String.valueOf(saveViewDto.isShowSearchResultOnResult()));
        view.setAcceptManyTasks(String.valueOf(saveViewDto.isAcceptManyTasks()));
        view.setAcceptFromAllPages(String.valueOf(saveViewDto.isAcceptFromAllPages()));
        view.setShowOnlyLatestActivityDetails(saveViewDto.isShowOnlyLatestActivityDetails());
        view.setEnableDocumentZipExport(saveViewDto.isEnableDocumentZipExport());
    }
}
