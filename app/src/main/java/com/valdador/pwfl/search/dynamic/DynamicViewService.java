package com.valdador.pwfl.search.dynamic;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.dynamic.dto.DynamicViewDto;
import com.valdador.pwfl.view.service.viewRights.ViewRightsService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** The process types' search views (ProcessSearchViewService) a user may open: each kind of each type whose processes the user may view. */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DynamicViewService {

    private final ProcessService processService;
    private final ViewRightsService viewRightsService;
    private final MessageHelperBean messageHelper;

    public List<DynamicViewDto> getDynamicViewsForUser(User user) {
        return processService.getAllProcessTypes(false).stream()
                .filter(type -> viewRightsService.hasRightsToProcessInView(type.getProcessDefId(), null, user.getUserName()))
                .flatMap(type -> Arrays.stream(ProcessSearchViewType.values()).map(kind -> getDynamicViewDto(type, kind))).toList();
    }

    /** The view of the type and kind, named by the type's name and the kind's. */
    public DynamicViewDto getDynamicViewDto(ProcessType processType, ProcessSearchViewType type) {
        String kind = switch (type) {
            case ALL -> "Wszystkie";
            case ACTIVITIES_TO_OPEN -> "Tylko_zadania_do_wykonania";
            case MY_ACTIVITIES -> "Tylko_moje_zadania";
        };
        return new DynamicViewDto(processType.getProcessDefId() + ":" + type.name(), processType.getName() + " - " + messageHelper.getMessage(kind));
    }
}
