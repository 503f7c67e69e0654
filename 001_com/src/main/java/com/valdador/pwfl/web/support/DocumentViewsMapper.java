/*
 * Maps stored document view settings to the read DTO and builds new settings entities from the add
 * DTO. toDto copies the raw columns as strings, then replaces ids with readable labels. It takes
 * the document class name from DocumentClassMapper, the user's full name from UserService, and
 * process and activity names translated from the process package for the current locale. Each
 * label starts from a localized default and falls back to the raw id when a lookup finds nothing
 * usable.
 */
package com.valdador.pwfl.web.support;

import com.talrarex.database.documentViews.DocumentViewDisplayLocation;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.documentViews.dto.AddDocumentViewsTableDto;
import com.talrarex.database.documentViews.dto.ReadDocumentViewsTableDto;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.workflow.activity.ActivityType;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class DocumentViewsMapper {

    private static final Logger log = LoggerFactory.getLogger(DocumentViewsMapper.class);

    /**
     * These four lookups serve only toDto, turning stored ids into display labels.
     */
    @Autowired private DocumentClassService documentClassService;
    @Autowired private UserService userService;
    @Autowired private ProcessService processService;
    @Autowired private DocumentClassMapper documentClassMapper;

    /**
     * Translates and maps {@link DocumentViewsTable} object to {@link ReadDocumentViewsTableDto}.
     *
     * @param documentViewsTable Object to translate and convert to {@link ReadDocumentViewsTableDto}.
     * @return {@link ReadDocumentViewsTableDto} object created based on {@link DocumentViewsTable} object.
     */
    public ReadDocumentViewsTableDto toDto(DocumentViewsTable documentViewsTable) {
        // The translator uses the locale Spring holds for the current thread, so process and
        // activity labels follow that locale.
        I18Nxpdl xpdlTranslator = new I18Nxpdl(LocaleContextHolder.getLocale());
        XpdlPackageManager xpdlPackageManager = XpdlPackageManager.getInstance();

        // Booleans and showOn become strings through toString and name(), giving "true"/"false"
        // and the enum constant name that toEntity can read back with valueOf; these columns must
        // be non-null for the calls to succeed.
        ReadDocumentViewsTableDto dto = ReadDocumentViewsTableDto.builder()
                .id(documentViewsTable.getId())
                .documentViewName(documentViewsTable.getDocument_view_name())
                .documentViewDesc(documentViewsTable.getDocument_view_desc())
                .procDefId(documentViewsTable.getProc_def_id())
                .taskDefId(documentViewsTable.getTask_def_id())
                .userId(documentViewsTable.getUser_id())
                .docClassId(documentViewsTable.getDoc_class_id())
                .isDescending(documentViewsTable.getIs_descending().toString())
                .amount(String.valueOf(documentViewsTable.getAmount()))
                .regex(documentViewsTable.getRegex())
                .showOn(documentViewsTable.getShowOn().name())
                .displayByOffice365(documentViewsTable.getDisplayByOffice365().toString())
                .displayByGoogleDocs(documentViewsTable.getDisplayByGoogleDocs().toString())
                .build();

        //[Document class]
        dto.setDocClassName(MessageHelper.getMessage("Kazda"));
        // With no class id the label stays the localized default; with an id it becomes the
        // class's translated name, or the id itself when no class is found.
        if (Objects.nonNull(dto.getDocClassId())) {

            DocumentClass documentClass = documentClassService.get(dto.getDocClassId());
            dto.setDocClassName(documentClass != null
                    ? documentClassMapper.toReadDocumentClassDto(documentClass).getTranslatedName()
                    : String.valueOf(dto.getDocClassId())
            );
        }

        //[User]
        String userName = MessageHelper.getMessage("Kazdy");
        // A set user id is shown as is unless a user is found with a non-empty full name; for
        // example id "u42" with no matching user stays "u42".
        if(!StringUtils.isBlank(dto.getUserId())) {
            userName = dto.getUserId();
            User user = userService.getUser(dto.getUserId());
            if(user != null) {
                userName = StringUtils.defaultIfEmpty(user.getFullName(), userName);
            }
        }
        dto.setUserName(userName);

        //[Process and Activity]
        org.enhydra.shark.xpdl.elements.Package pack = xpdlPackageManager.getPackageByProcessDefinitionId(
                documentViewsTable.getProc_def_id());
        // The task label is defaulted before the package check, so the early return below leaves
        // it at the default even when a task id is set.
        dto.setTaskName(MessageHelper.getMessage("Kazde"));
        // Without a package no translation keys can be built, so the process label falls back to
        // the default and only the class and user labels are resolved.
        if (Objects.isNull(pack)){
            log.error("Cannot find package for process {}", dto.getProcDefId());
            dto.setProcDefId(documentViewsTable.getProc_def_id());
            dto.setProcName(MessageHelper.getMessage("Kazdy"));
            return dto;
        }

        // Translation keys are built from the package id and the process definition id; the
        // activity key below extends this process key.
        com.talrarex.parser.wrapper.Process processTranslation = XpdlKey
                .forPackage(pack.getId())
                .forProcess(documentViewsTable.getProc_def_id());
        dto.setProcName(xpdlTranslator.getString(processTranslation.getKey()));

        // An activity id is translated only if the process still defines an activity with that id;
        // otherwise the raw id is shown, so a view pointing at a removed activity still displays a
        // label.
        if(!StringUtils.isBlank(dto.getTaskDefId())) {
            List<ActivityType> activityTypes = processService.getActivityTypes(documentViewsTable.getProc_def_id());
            boolean isActivityStillInProcess = activityTypes
                    .stream()
                    .anyMatch(activityType -> activityType.getActivityDefId().equals(dto.getTaskDefId()));
            dto.setTaskName(isActivityStillInProcess
                    ? xpdlTranslator.getString(processTranslation
                    .forActivity(documentViewsTable.getTask_def_id()).getKey())
                    : dto.getTaskDefId()
            );
        }

        return dto;
    }

    /**
     * Creates new {@link DocumentViewsTable} object from {@link AddDocumentViewsTableDto} object.
     *
     * @param addDocumentViewsTableDto Object from which the {@link DocumentViewsTable} object will be created.
     * @return {@link DocumentViewsTable} object created based on {@link AddDocumentViewsTableDto} object.
     */
    public DocumentViewsTable toEntity(AddDocumentViewsTableDto addDocumentViewsTableDto) {
        // Plain field copy with no lookups; showOn must be an exact DocumentViewDisplayLocation
        // constant name, because Enum.valueOf throws IllegalArgumentException for any other string
        // and NullPointerException for null.
        return DocumentViewsTable.builder()
                .document_view_name(addDocumentViewsTableDto.getDocumentViewName())
                .document_view_desc(addDocumentViewsTableDto.getDocumentViewDesc())
                .proc_def_id(addDocumentViewsTableDto.getProcDefId())
                .task_def_id(addDocumentViewsTableDto.getTaskDefId())
                .user_id(addDocumentViewsTableDto.getUserId())
                .doc_class_id(addDocumentViewsTableDto.getDocClassId())
                .is_descending(addDocumentViewsTableDto.getDescending())
                .amount(addDocumentViewsTableDto.getAmount())
                .regex(addDocumentViewsTableDto.getRegex())
                .showOn(DocumentViewDisplayLocation.valueOf(addDocumentViewsTableDto.getShowOn()))
                .displayByOffice365(addDocumentViewsTableDto.getDisplayByOffice365())
                .displayByGoogleDocs(addDocumentViewsTableDto.getDisplayByGoogleDocs())
                .build();
    }

}
