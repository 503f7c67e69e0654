package com.valdador.pwfl.search;

import static com.talrarex.database.authorization.RightTreeBuilder.builder;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.web.search.model.ActivityDetailsSearchModelDto;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;
import com.valdador.pwfl.web.search.model.ValueSearchModelDto;

import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * What a search's form and view imply for its results: whether its rows are activities (a field of
 * activities is filled, as the engine's search decides), whether the user may run the
 * administrator's operations on them, and the view's settings.
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class AdvanceProcessSearchHelper {

    private final ViewService viewService;

    public boolean isActivitySearch(SearchFormModelDto searchForm) {
        ActivityDetailsSearchModelDto activity = searchForm.getActivityDetailsSearchModel();
        return activity.isOnlyActivitiesToOpen() || activity.isOnlyMyActivities()
                || Stream.of(activity.getName(), activity.getState(), activity.getPerformer(), activity.getCreatedDate(),
                        activity.getFinishedDate()).anyMatch(AdvanceProcessSearchHelper::filled);
    }

    /** With the right to administer processes (System.Workflow.Processes.admin). */
    public boolean canExecuteAdminActionsOnResults(SearchFormModelDto searchForm, String userName) {
        return Authorization.CheckRight(builder().system().workflow().processes().admin().build(), userName, false) == 0;
    }

    public boolean getShowSearchResultOnResult(Long viewId) {
        return viewId != null && viewService.getView(viewId).isShowSearchResultOnResults();
    }

    public boolean getEnableDocumentZipExport(Long viewId) {
        return viewId != null && viewService.getView(viewId).isEnableDocumentZipExport();
    }

    private static boolean filled(ValueSearchModelDto value) {
        return value != null && (StringUtils.isNotBlank(value.getValue()) || StringUtils.isNotBlank(value.getFrom())
                || StringUtils.isNotBlank(value.getTo()) || !ArrayUtils.isEmpty(value.getValues()));
    }
}
