/*
 * Serves the data behind a summary configuration screen to callers with full administration
 * rights: views linked to a process, a single view, the process variables and activities of a
 * view's process, the supported locales and the translated document classes. A view is linked to a
 * process definition through SummaryService.getProcessDefIdFromView, and the activity and variable
 * endpoints reject a view for which it yields nothing. The list endpoints share one pattern: build
 * the full list, optionally keep the entries whose name contains the query case-insensitively,
 * then hand the list to Paginator for the start and limit window.
 */
package com.valdador.pwfl.web.controller.api.workflow.summary;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.i18n.utils.SupportedLanguagesProvider;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.view.ViewFetchType;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.view.dto.ViewDto;
import com.valdador.pwfl.web.dto.workflow.summary.ActivityDto;
import com.valdador.pwfl.web.dto.workflow.summary.DocumentClassDto;
import com.valdador.pwfl.web.dto.workflow.summary.LocaleDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.workflow.process.ProcessIndex;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.summary.SummaryService;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("summary")
public class SummaryController {

    @Autowired
    private ViewService viewService;

    @Autowired
    private ProcessService processService;

    @Autowired
    private SupportedLanguagesProvider supportedLanguagesProvider;

    @Autowired
    private AuthorizationHelper authorizationHelper;

    @Autowired
    private DocumentClassService documentClassService;

    @Autowired
    private SummaryService summaryService;

    @ResponseBody
    @RequestMapping("activities")
    public CountedResult<ActivityDto> getActiviesByView(@RequestParam String viewId,
                                                        @RequestParam(required = false) Integer start,
                                                        @RequestParam(required = false) Integer limit,
                                                        @RequestParam(required = false) String query) {
        // Each endpoint makes this rights check before it calls any service.
        authorizationHelper.assertFullAdministrationRights(() -> {
            return;
        });
        if (StringUtils.isBlank(viewId)) {
            // A blank view id gives an empty result instead of an error, unlike a view without a
            // resolvable process below.
            return new CountedResult<>();
        }
        Optional<String> processDefIdOptional = summaryService.getProcessDefIdFromView(viewId);
        if (processDefIdOptional.isPresent()) {
            String processDefId = processDefIdOptional.get();
            XpdlPackageManager xpdlPackageManager = XpdlPackageManager.getInstance();
            // The XPDL package is looked up in the shared XpdlPackageManager instance by process
            // definition id, and the process definition inside it is found by the same id.
            org.enhydra.shark.xpdl.elements.Package processPackage = xpdlPackageManager.getPackageByProcessDefinitionId(processDefId);
            WorkflowProcess workflowProcess = processPackage.getWorkflowProcess(processDefId);
            Activities activities = workflowProcess.getActivities();
            List<ActivityDto> activityDtos = new LinkedList<>();
            for (Object activityObject : activities.toElements()) {
                Activity activity = (Activity) activityObject;
                // only activities of type 1 are listed
                if (activity.getActivityType() == 1) {
                    activityDtos.add(new ActivityDto(activity));
                }
            }
            // Filtering happens after the type check and before paging, so pages are cut from the
            // matching activities only. For example, the query "inv" keeps an activity named
            // "Invoice check" and drops "Approve".
            if (StringUtils.isNotBlank(query)) {
                activityDtos = activityDtos.stream()
                        .filter(activityDto -> activityDto.getName().toLowerCase().contains(query.toLowerCase()))
                        .collect(Collectors.toList());
            }
            return Paginator.forAll(activityDtos)
                    .viewPageByOffset(start, limit);
        } else {
            throw new IllegalArgumentException("Został poddany widok który nie ma wybranego jednego procesu");
        }
    }

    @ResponseBody
    @RequestMapping("locale")
    public CountedResult<LocaleDto> getSupportedLocales(@RequestParam(required = false) Integer start,
                                                        @RequestParam(required = false) Integer limit,
                                                        @RequestParam(required = false) String query) {
        authorizationHelper.assertFullAdministrationRights(() -> {
            return;
        });
        // The locale setting is a semicolon-separated list, and each locale string is passed as
        // both constructor arguments, so "pl;en" yields two entries, pl and en.
        List<LocaleDto> supportedLocales = Arrays.stream(supportedLanguagesProvider.getSupportedLocalesParam().split(";"))
                .map((String locale) -> new LocaleDto(locale, locale))
                .collect(Collectors.toList());
        if (StringUtils.isNotBlank(query)) {
            supportedLocales = supportedLocales.stream()
                    .filter(localeDto -> localeDto.getName().toLowerCase().contains(query.toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Paginator.forAll(supportedLocales)
                .viewPageByOffset(start, limit);
    }

    @ResponseBody
    @RequestMapping("/view")
    public List<ViewDto> getAllViewsWithProcessSelected() {
        authorizationHelper.assertFullAdministrationRights(() -> {
            return;
        });
        List<ViewDto> viewDtos = viewService.getViews(ViewFetchType.ALL);
        // The list returned by getViews is sorted in place before the filter, so the result stays
        // ordered by id.
        viewDtos.sort(Comparator.comparing(ViewDto::getId));
        // SummaryService is asked once per view, and only the views for which it finds a process
        // definition id are kept.
        return viewDtos.stream()
                .filter(viewDto -> summaryService.getProcessDefIdFromView(viewDto.getId().toString()).isPresent())
                .collect(Collectors.toList());
    }

    @ResponseBody
    @RequestMapping("/view/{viewId}")
    public ViewDto getAllViewsWithProcessSelected(@PathVariable String viewId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
            return;
        });
        // Unlike the list endpoint, this returns the view whether or not a process definition id
        // can be resolved for it.
        return viewService.getUserSearchView(viewId);
    }

    @ResponseBody
    @RequestMapping("/process/variables")
    public List<ProcessIndex> getProcessVariablesFromView(@RequestParam String viewId) {
        authorizationHelper.assertFullAdministrationRights(() -> {
            return;
        });
        Optional<String> processDefIdOptional = summaryService.getProcessDefIdFromView(viewId);
        if (processDefIdOptional.isPresent()) {
            String processDefId = processDefIdOptional.get();
            return processService.getProcessIndexes(processDefId);
        } else {
            throw new IllegalArgumentException("Został poddany widok który nie ma wybranego jednego procesu");
        }
    }

    @ResponseBody
    @RequestMapping("documentclass")
    public CountedResult<DocumentClassDto> getDocumentClasses(@RequestParam(required = false) Integer start,
                                                              @RequestParam(required = false) Integer limit,
                                                              @RequestParam(required = false) String query) {
        authorizationHelper.assertFullAdministrationRights(() -> {
            return;
        });
        List<DocumentClass> documentClasses = documentClassService.getAll();
        // Sorting by id before mapping gives the pages a stable order from one call to the next.
        documentClasses.sort(Comparator.comparing(DocumentClass::getId));
        // Each class's NAME translation is fetched with a separate call, and the query filter
        // below matches against that translated name.
        List<DocumentClassDto> translatedDocClasses = documentClasses.stream()
                .map(documentClass -> new DocumentClassDto(documentClass.getId().longValue(),
                        documentClassService.getDocumentClassTranslation(documentClass.getId(), TranslatedFieldType.NAME)))
                .collect(Collectors.toList());
        if (StringUtils.isNotBlank(query)) {
            translatedDocClasses = translatedDocClasses.stream()
                    .filter(documentClassDto -> documentClassDto.getTranslatedName().toLowerCase().contains(query.toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Paginator.forAll(translatedDocClasses).viewPageByOffset(start, limit);
    }
}
