/*
 * Converts document class actions between the create, update and read DTOs and the
 * DocumentClassAction entity. Incoming DTOs are checked for required fields, their name is trimmed
 * and their source, type and value are unwrapped with getValue. Their index-to-variable mappings
 * are packed into value2 as "indexId=variableId" pairs joined by "&". Outgoing conversion matches
 * the stored source and type strings back to DocumentEventTypes and DocumentHandlerTypes and
 * translates display names through MessageHelperBean and XPDL i18n. It also unpacks value2 into
 * mapping DTOs, using the action's value as the process definition id.
 */
package com.valdador.pwfl.web.support;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentHandlerTypes;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.archive.ActionSourceDto;
import com.valdador.pwfl.web.dto.archive.ActionTypeDto;
import com.valdador.pwfl.web.dto.archive.ActionValueDto;
import com.valdador.pwfl.web.dto.archive.CreateDocumentClassActionDto;
import com.valdador.pwfl.web.dto.archive.DocumentClassActionDto;
import com.valdador.pwfl.web.dto.archive.DocumentClassActionMappingDto;
import com.valdador.pwfl.web.dto.archive.ReadDocumentClassDto;
import com.valdador.pwfl.web.dto.archive.UpdateDocumentClassActionDto;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DocumentClassActionMapper {

    private final ProcessService processService;
    private final DocumentClassService documentClassService;
    private final DocumentClassMapper documentClassMapper;
    private final MessageHelperBean messageHelper;

    /**
     * Builds a new action with no id and no document class. A null name, source, type or value
     * makes Assert throw IllegalArgumentException with the localized message; a blank name passes
     * and is trimmed to "".
     */
    public DocumentClassAction toEntity(CreateDocumentClassActionDto createDocClassActionDto) {
        DocumentClassAction documentClassAction = new DocumentClassAction();
        // The message is looked up before the checks, so the lookup happens even when every field
        // is present.
        String errorMessage = messageHelper.getMessage("Jedno_z_wymaganych_pol_jest_puste");
        Assert.notNull(createDocClassActionDto.getName(), errorMessage);
        Assert.notNull(createDocClassActionDto.getSource(), errorMessage);
        Assert.notNull(createDocClassActionDto.getType(), errorMessage);
        Assert.notNull(createDocClassActionDto.getValue(), errorMessage);

        documentClassAction.setName(createDocClassActionDto.getName().trim());
        documentClassAction.setSource(createDocClassActionDto.getSource().getValue());
        // The two Boolean flags are copied as they are, including null.
        documentClassAction.setInvokeForNewVersion(createDocClassActionDto.getInvokeForNewVersion());
        documentClassAction.setType(createDocClassActionDto.getType().getValue());
        documentClassAction.setValue(createDocClassActionDto.getValue().getValue());
        documentClassAction.setIncludeClosed(createDocClassActionDto.getIncludeClosed());
        // A null mapping list is stored as "", the same as an empty one.
        String value2 = joinMappings(createDocClassActionDto.getMappings());
        documentClassAction.setValue2(value2);

        return documentClassAction;
    }

    /**
     * Performs the same checks and copying as the create mapping, and also sets the id and the
     * owning document class.
     */
    public DocumentClassAction toEntity(UpdateDocumentClassActionDto updateDocClassActionDto) {
        DocumentClassAction documentClassAction = new DocumentClassAction();
        String errorMessage = messageHelper.getMessage("Jedno_z_wymaganych_pol_jest_puste");
        Assert.notNull(updateDocClassActionDto.getName(), errorMessage);
        Assert.notNull(updateDocClassActionDto.getSource(), errorMessage);
        Assert.notNull(updateDocClassActionDto.getType(), errorMessage);
        Assert.notNull(updateDocClassActionDto.getValue(), errorMessage);

        // An unknown document class id makes the next Assert throw IllegalArgumentException; its
        // message is built eagerly, before the check.
        DocumentClass documentClass = documentClassService.get(updateDocClassActionDto.getDocumentClassId());
        Assert.notNull(documentClass,
                messageHelper.getMessage("Nie_znaleziono_klasy_dokumentow",
                        updateDocClassActionDto.getDocumentClassId()));
        documentClassAction.setDocumentClass(documentClass);
        // The result is a new instance carrying the DTO's id, not the stored entity; any field not
        // set here stays at its default.
        documentClassAction.setId(updateDocClassActionDto.getId());
        documentClassAction.setName(updateDocClassActionDto.getName().trim());
        documentClassAction.setSource(updateDocClassActionDto.getSource().getValue());
        documentClassAction.setInvokeForNewVersion(updateDocClassActionDto.getInvokeForNewVersion());
        documentClassAction.setType(updateDocClassActionDto.getType().getValue());
        documentClassAction.setValue(updateDocClassActionDto.getValue().getValue());
        documentClassAction.setIncludeClosed(updateDocClassActionDto.getIncludeClosed());
        String value2 = joinMappings(updateDocClassActionDto.getMappings());
        documentClassAction.setValue2(value2);

        return documentClassAction;
    }

    public DocumentClassActionDto toDocumentClassActionDto(DocumentClassAction entity) {
        // value2 is only parsed when it is not blank.
        List<DocumentClassActionMappingDto> mappings = StringUtils.isNotBlank(entity.getValue2())
                ? prepareActionMappings(entity.getValue2(), entity.getValue()) : new ArrayList<>();
        // The stored source must equal an enum value exactly. No match, including a null source,
        // throws IllegalArgumentException, while an unknown handler type throws ServiceException
        // instead.
        DocumentEventTypes documentEventType = Arrays.stream(DocumentEventTypes.values())
                .filter(type -> type.value.equals(entity.getSource()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(messageHelper.getMessage("Nieobslugiwany_typ_zdarzenia")));
        DocumentHandlerTypes documentHandlerType = Arrays.stream(DocumentHandlerTypes.values())
                .filter(handlerType -> handlerType.value.equals(entity.getType()))
                .findFirst()
                .orElseThrow(() -> new ServiceException(messageHelper.getMessage("Nieprawidlowa_nazwa_typu_akcji", entity.getType())));
        // The document class is optional in the read DTO and stays null when the entity has none.
        ReadDocumentClassDto documentClassDto = entity.getDocumentClass() != null
                ? documentClassMapper.toReadDocumentClassDto(entity.getDocumentClass())
                : null;

        return DocumentClassActionDto.builder()
                .id(entity.getId())
                .name(entity.getName())
                .source(toActionSourceDto(documentEventType))
                .invokeForNewVersion(entity.getInvokeForNewVersion())
                .type(toActionTypeDto(documentHandlerType))
                .value(toActionValueDto(entity))
                .includeClosed(entity.getIncludeClosed())
                .mappings(mappings)
                .documentClass(documentClassDto)
                .build();
    }

    /**
     * Null or empty gives "". Each mapping is written as "index -> variable;" with no separator
     * between entries, so two mappings give "A -> x;B -> y;".
     */
    public String getFormattedMappings(List<DocumentClassActionMappingDto> mappings) {
        if (CollectionUtils.isEmpty(mappings)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        mappings.forEach(mapping -> stringBuilder.append(String.format("%s -> %s;", mapping.getTranslatedIndexName(),
                mapping.getTranslatedVariableName())));

        return stringBuilder.toString();
    }

    public ActionSourceDto toActionSourceDto(DocumentEventTypes documentEventType) {
        // Each allowed handler type is turned into its DTO, so the client gets the source together
        // with its allowed actions.
        List<ActionTypeDto> allowedActionTypes = documentEventType.allowedActionTypes.stream()
                .map(this::toActionTypeDto)
                .collect(Collectors.toList());

        return ActionSourceDto.builder()
                .name(messageHelper.getMessage(documentEventType.value))
                .value(documentEventType)
                .allowedActionTypes(allowedActionTypes)
                .build();
    }

    private ActionTypeDto toActionTypeDto(DocumentHandlerTypes documentHandlerType) {
        return ActionTypeDto.builder()
                .name(messageHelper.getMessage(documentHandlerType.value))
                .value(documentHandlerType)
                .build();
    }

    /**
     * The display name starts as the raw stored value.
     */
    private ActionValueDto toActionValueDto(DocumentClassAction entity) {
        String value = entity.getValue();

        // For handlers other than RUN_SCRIPT the value is treated as a process definition id. A
        // matching process type replaces the display name with its translated XPDL name; without a
        // match the raw id is shown.
        if (!entity.getHandlerType().equals(DocumentHandlerTypes.RUN_SCRIPT)) {
            Optional<ProcessType> processType = processService.getAllProcessTypes(false).stream()
                    .filter(procType -> procType.getProcessDefId().equals(entity.getValue()))
                    .findFirst();

            if (processType.isPresent()) {
                I18Nxpdl i18Nxpdl = new I18Nxpdl();
                value = i18Nxpdl.getString(XpdlKey
                        .forPackage(processType.get().getPackageId())
                        .forProcess(processType.get().getProcessDefId()).getKey());
            }
        }

        return ActionValueDto.builder()
                .name(value)
                .value(entity.getValue())
                .build();
    }

    /**
     * Parses value2, for example "12=var1&15=var2", into two mappings, index 12 to var1 and index
     * 15 to var2. A blank string, or a process definition that matches no package or process,
     * gives an empty list even when value2 has content.
     */
    private List<DocumentClassActionMappingDto> prepareActionMappings(String mappings, String processDefId) {
        if (StringUtils.isBlank(mappings)) {
            return Collections.emptyList();
        }

        org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager()
                .getPackageByProcessDefinitionId(processDefId);

        if (pack == null) {
            return Collections.emptyList();
        }

        WorkflowProcess workflowProcess = pack.getWorkflowProcess(processDefId);

        if (workflowProcess == null) {
            return Collections.emptyList();
        }

        I18Nxpdl i18Nxpdl = new I18Nxpdl();

        return Arrays.stream(mappings.split("&")).map(mapping -> {
            // The text before the first "=" must be a number: an entry with no "=" throws
            // StringIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
            Long documentClassIndexId = Long.valueOf(mapping.substring(0, mapping.indexOf("=")));
            String variableId = mapping.substring(mapping.indexOf("=") + 1);
            // The index name is XML-escaped, and a blank translation falls back to the numeric id.
            String translatedIndexName = StringEscapeUtils.escapeXml(
                    documentClassService
                            .getDocumentClassIndexTranslation(documentClassIndexId, TranslatedFieldType.NAME)
            );
            DataField dataField = workflowProcess.getDataField(variableId);
            // A variable id that is not a data field of the process is shown as it is,
            // untranslated.
            String translatedVariableName = dataField != null
                    ? i18Nxpdl.getString(XpdlKey.forPackage(pack.getId())
                    .forProcess(processDefId).forDataField(dataField.getId()).getKey())
                    : variableId;

            return DocumentClassActionMappingDto.builder()
                    .indexId(documentClassIndexId)
                    .variableId(variableId)
                    .translatedIndexName(StringUtils.isNotBlank(translatedIndexName) ? translatedIndexName
                            : documentClassIndexId.toString())
                    .translatedVariableName(translatedVariableName)
                    .build();
        }).collect(Collectors.toList());
    }

    /**
     * Inverse of prepareActionMappings: each mapping becomes "indexId=variableId" and the pairs
     * are joined with "&", so [12 to var1, 15 to var2] gives "12=var1&15=var2".
     */
    private String joinMappings(List<DocumentClassActionMappingDto> mappings) {
        return mappings != null
                ? mappings.stream()
                .map(mapping ->
                        String.format("%s=%s", mapping.getIndexId(), mapping.getVariableId()))
                .collect(Collectors.joining("&"))
                : "";
    }
}
