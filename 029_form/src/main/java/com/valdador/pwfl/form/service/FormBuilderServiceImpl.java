/*
 * Builds the JSON description of a workflow activity form, or of a preview of one, and returns it
 * as escaped JSON text. The public build first fetches Glowroot metadata. tracedBuild then runs
 * inside a Glowroot transaction named from that metadata, assembles an ActivityInfo and hands it
 * to the private build, which fills a ValdadorForm with actions, event handlers, global properties
 * and formal parameters. Previews take the same path from a mock ActivityInfo, without the
 * transaction. Failures never escape: lock timeouts become a warning form and other exceptions
 * become an error form, both serialized by the same Gson setup.
 */
package com.valdador.pwfl.form.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrarex.enhydra.shark.exception.LockTimeoutException;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.support.GsonTypeSerializer;
import com.valdador.pwfl.form.builder.FormBuilder;
import com.valdador.pwfl.form.component.panel.ValdadorForm;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.DataChooserDefinition;
import com.valdador.pwfl.form.util.object.builder.ActivityInfoBuilder;
import com.valdador.pwfl.form.util.object.builder.DataChooserDefinitionBuilder;
import com.valdador.pwfl.glowroot.GlowrootActivityMetadata;
import com.valdador.pwfl.glowroot.GlowrootHelper;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;
import com.valdador.pwfl.workflow.form.FormBuilderService;
import com.valdador.pwfl.workflow.form.action.ActionDefinition;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.form.action.declaration.ActionDeclaration;
import com.valdador.pwfl.workflow.form.action.declaration.ActionReader;
import com.valdador.pwfl.workflow.form.action.json.ActionSerializer;
import com.valdador.pwfl.workflow.form.component.json.JacksonToGsonSerializer;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.form.datachooser.json.DataChooserSerializer;
import com.valdador.pwfl.workflow.form.eventaction.EventHandlers;
import com.valdador.pwfl.workflow.form.eventaction.EventHandlersReader;
import com.valdador.pwfl.workflow.form.eventaction.EventHandlersSerializer;
import com.valdador.pwfl.workflow.form.validator.declaration.ValidatorDeclaration;
import com.valdador.pwfl.workflow.form.validator.declaration.ValidatorReader;
import com.valdador.pwfl.workflow.form.validator.json.ValidatorSerializer;
import com.valdador.pwfl.workflow.process.internal.exception.ProcessLockTimeoutException;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.glowroot.agent.api.Instrumentation;
import org.jooq.tools.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean formBuilderService. Every collaborator is injected into a field,
 * so the class works only after the container has filled them.
 */
@Slf4j
@Service("formBuilderService")
public class FormBuilderServiceImpl implements FormBuilderService {

  @Autowired
  private FormBuilder formBuilder;

  @Autowired
  private ActionReader actionReader;

  @Autowired
  private ValidatorReader validatorReader;

  @Autowired
  private ValidatorSerializer validatorSerializer;

  @Autowired
  private ActionSerializer actionSerializer;

  @Autowired
  private EventHandlersSerializer eventHandlersSerializer;

  @Autowired
  private EventHandlersReader eventHandlersReader;

  @Autowired
  private WorkflowComponentRegistry componentRegistry;

  @Autowired
  private DataChooserSerializer dataChooserSerializer;

  @Autowired
  private ActivityInfoBuilder activityInfoBuilder;

  @Autowired
  private DataChooserDefinitionBuilder dataChooserBuilder;

  @Autowired
  private GlowrootHelper glowrootHelper;

  /**
   * Metadata is fetched here, outside tracedBuild, because the transaction annotation there reads
   * its names from the first argument. A lock timeout at this stage returns the warning form
   * before any transaction starts.
   */
  @Override
  public String build(String processId, String activityId,
                      String userName, String sessionId, ActionUIFragment uiFragmentType,
                      String processRightKey, Long documentViewId, String serviceUrl) {

    GlowrootActivityMetadata metadata;
    try {
      metadata = glowrootHelper.getActivityMetadata(processId, activityId);
    } catch (ProcessLockTimeoutException e) {
      log.error("Timeout occurred while waiting for process lock {}", e.getProcessId(), e);
      // Uses the locale bound to the current thread by Spring, the same source tracedBuild reads.
      return this.buildLockTimeoutWarning(LocaleContextHolder.getLocale());
    }

    return tracedBuild(metadata, processId, activityId, userName, sessionId, uiFragmentType,
            processRightKey, documentViewId, serviceUrl);
  }

  /**
   * The {{0.…}} placeholders read properties of argument 0, so metadata must stay the first
   * parameter. CAPTURE_NEW_TRANSACTION opens a separate transaction even when the caller is
   * already inside one.
   */
  @Instrumentation.Transaction(
          transactionType = "Activity form building",
          transactionName = "Activity form " +
                  "[{{0.packageId}}].[{{0.processDefId}}].[{{0.activityDefId}}]",
          traceHeadline = "Activity form building " + "[{{0.activityId}}]",
          timer = "Activity form building",
          alreadyInTransactionBehavior = Instrumentation.AlreadyInTransactionBehavior.CAPTURE_NEW_TRANSACTION
  )
  private String tracedBuild(GlowrootActivityMetadata metadata, String processId, String activityId,
                      String userName, String sessionId, ActionUIFragment uiFragmentType,
                      String processRightKey, Long documentViewId, String serviceUrl) {
    // Taken before any work and read in the finally block, so the elapsed time is logged for
    // successful, warning and error results alike.
    long startTime = System.currentTimeMillis();
    Locale locale = LocaleContextHolder.getLocale();
    try {
      ActivityInfo activityInfo = activityInfoBuilder.build(processId, activityId, userName,
              locale, sessionId, uiFragmentType, processRightKey, documentViewId, serviceUrl);
      return this.build(activityInfo);
    } catch (ProcessLockTimeoutException e) {
      log.error("Timeout occurred while waiting for process lock {}", e.getProcessId(), e);
      return this.buildLockTimeoutWarning(locale);
    } catch (Exception e) {
      // Lock timeouts wrapped inside other exceptions are recognised by their root cause. For
      // example, a LockTimeoutException wrapped in a runtime exception still yields the warning
      // form, with its process id logged.
      Throwable rootCause = ExceptionUtils.getRootCause(e);
      if (rootCause instanceof LockTimeoutException) {
        LockTimeoutException lte = (LockTimeoutException) rootCause;
        log.error("Timeout occurred while waiting for process lock {}", lte.getProcessId(), e);
        return this.buildLockTimeoutWarning(locale);
      }
      // Any other failure, including the IllegalStateException from buildFormActions for an
      // unknown action id, is logged and turned into a generic error form, so callers always
      // receive a string.
      log.error(e.getMessage(), e);
      return this.buildError(locale);
    } finally {
      long stopTime = System.currentTimeMillis();
      log.info("Czas budowania formularza: " + (stopTime - startTime) + " ms");
    }
  }

  /**
   * Assembles the form in place: the builder produces the base form, and the setters add actions,
   * event handlers, global properties and formal parameters. Validators and context criteria are
   * added only when the UI fragment reports isForm, so other fragments are sent without them.
   */
  private String build(ActivityInfo activityInfo) {
    ValdadorForm valdadorForm = formBuilder.build(activityInfo);
    valdadorForm.setActions(buildFormActions(activityInfo));
    valdadorForm.setEventHandlers(eventHandlersReader.readFromExtendedAttributes(activityInfo.getExtAttrs()));
    valdadorForm.setProperties(readGlobalFormProperties());
    valdadorForm.setFormalParameters(activityInfo.getFormalParameters());
    if (activityInfo.getUiFragment().isForm()) {
      valdadorForm.setValidators(buildFormValidators(activityInfo));
      valdadorForm.setContextCriteria(discoverContextCriteria(activityInfo));
    }

    return buildAsString(valdadorForm);
  }

  private List<ValidatorDeclaration> buildFormValidators(ActivityInfo activityInfo) {
    return validatorReader.readFromExtendedAttributes(activityInfo.getExtAttrs(), activityInfo.getProcessExtAttrs());
  }

  /**
   * Removes declarations that are inactive or whose registered action does not support the current
   * UI fragment. The loop runs backwards so that remove(i) shifts only elements already visited.
   * For [A, B, C] with B inactive, i=2 keeps C, i=1 removes B and i=0 keeps A, giving [A, C]. The
   * reader's list must therefore allow removal. An id missing from the registry throws instead of
   * being skipped.
   */
  private List<ActionDeclaration> buildFormActions(ActivityInfo activityInfo) {
    List<ActionDeclaration> actions = actionReader.readFromExtendedAttributes(activityInfo.getExtAttrs());

    for (int i = actions.size() - 1; i >= 0; i--) {
      ActionDeclaration actionDeclaration = actions.get(i);

      ActionDefinition action = componentRegistry.getAction(actionDeclaration.getId());
      if (action == null) {
        throw new IllegalStateException("There is no action with id [" + actionDeclaration.getId() + "] available!");
      }

      if (!action.fragmentSupported(activityInfo.getUiFragment()) || actionDeclaration.isInactive()) {
        actions.remove(i);
      }
    }

    return actions;
  }

  /**
   * Collects the form criteria of every data-chooser field that do not name a data field of the
   * activity itself. A single leading '#' is stripped before the check: with fields {amount},
   * criterion "#customerId" adds customerId, while "amount" is skipped. The HashSet merges
   * duplicates coming from several choosers. An activity without data choosers yields an empty
   * set.
   */
  private Set<String> discoverContextCriteria(ActivityInfo activityInfo) {
    Map<String, DataField> fields = activityInfo.getDataFields().toElementMap();
    Set<String> mergedCriteria = new HashSet<>();

    // Values are walked as Object and pattern-matched, so entries that are not DataField instances
    // are ignored.
    for (Object element : fields.values()) {
      if (element instanceof DataField field && VariableType.getVariableType(field) == VariableType.DATA_CHOOSER) {

        String[][] extAttrs = activityInfo.getExtAttrs();
        DataChooserDefinition dataChooser = dataChooserBuilder.build(activityInfo, extAttrs, field);

        // CollectionUtils.isEmpty treats a null list like an empty one, so a chooser with null or
        // no criteria contributes nothing.
        if (!CollectionUtils.isEmpty(dataChooser.getFormCriteria())) {
          for (String criteria : dataChooser.getFormCriteria()) {
            if (criteria.startsWith("#")) {
              criteria = criteria.substring(1);
            }

            if (!fields.containsKey(criteria)) {
              mergedCriteria.add(criteria);
            }
          }
        }
      }
    }

    return mergedCriteria;
  }

  /**
   * Every form carries exactly one global setting, the document-view pin-by-default flag, stored
   * under its system parameter key.
   */
  private Map<String, Object> readGlobalFormProperties() {
    Map<String, Object> formProperties = new HashMap<>();
    Boolean pinByDefaultProp = SystemProperties.getBoolean(DefinedSystemParameter.FORM_DOCUMENTVIEW_PINBYDEFAULT);
    formProperties.put(DefinedSystemParameter.FORM_DOCUMENTVIEW_PINBYDEFAULT.getKey(), pinByDefaultProp);
    return formProperties;
  }

  /**
   * Error and warning forms also go through buildAsString, so every outcome has the same escaped
   * JSON format.
   */
  private String buildError(Locale locale) {
    ValdadorForm valdadorForm = formBuilder.buildError(locale);
    return buildAsString(valdadorForm);
  }

  private String buildLockTimeoutWarning(Locale locale) {
    ValdadorForm valdadorForm = formBuilder.buildLockTimeoutWarning(locale);
    return buildAsString(valdadorForm);
  }

  /**
   * Uses the same error handling and timing log as tracedBuild but runs without a Glowroot
   * transaction. The ActivityInfo comes from buildPreviewMock, built from the supplied ids, XPDL,
   * context map and display options.
   */
  @Override
  public String buildPreview(String processDefId, String activityDefId, String contextMap, String xpdl,
                             String formTemplate, String userName, boolean showButtons, String numberfieldEmptyValue) {
    long startTime = System.currentTimeMillis();
    Locale locale = LocaleContextHolder.getLocale();
    try {
      ActivityInfo activityInfo = activityInfoBuilder.buildPreviewMock(processDefId, activityDefId, contextMap, xpdl,
              userName, locale, showButtons, numberfieldEmptyValue);
      return this.buildPreview(activityInfo, contextMap, xpdl, formTemplate);
    } catch (ProcessLockTimeoutException e) {
      log.error("Timeout occurred while waiting for process lock {}", e.getProcessId(), e);
      return this.buildLockTimeoutWarning(locale);
    } catch (Exception e) {
      Throwable rootCause = ExceptionUtils.getRootCause(e);
      if (rootCause instanceof LockTimeoutException) {
        LockTimeoutException lte = (LockTimeoutException) rootCause;
        log.error("Timeout occurred while waiting for process lock {}", lte.getProcessId(), e);
        return this.buildLockTimeoutWarning(locale);
      }
      log.error(e.getMessage(), e);
      return this.buildError(locale);
    } finally {
      long stopTime = System.currentTimeMillis();
      log.info("Czas budowania formularza: " + (stopTime - startTime) + " ms");
    }

  }

  /**
   * Unlike the regular build, validators and context criteria are always set regardless of the UI
   * fragment, and the context map and XPDL are copied onto the form. A null context map is stored
   * as an empty string via defaultString, while the XPDL is stored as given.
   */
  private String buildPreview(ActivityInfo activityInfo, String contextMap, String xpdl, String formTemplate) {
    ValdadorForm valdadorForm = formBuilder.buildPreview(activityInfo, formTemplate);
    valdadorForm.setActions(buildFormActions(activityInfo));
    valdadorForm.setEventHandlers(eventHandlersReader.readFromExtendedAttributes(activityInfo.getExtAttrs()));
    valdadorForm.setValidators(buildFormValidators(activityInfo));
    valdadorForm.setContextCriteria(discoverContextCriteria(activityInfo));
    valdadorForm.setProperties(readGlobalFormProperties());
    valdadorForm.setContextMap(StringUtils.defaultString(contextMap));
    valdadorForm.setXpdl(xpdl);
    valdadorForm.setFormalParameters(activityInfo.getFormalParameters());
    return buildAsString(valdadorForm);
  }

  /**
   * A fresh Gson is built on each call, with adapters for the declaration types and core Type
   * values. The hierarchy adapter also covers every JsonNode subclass, which a plain type adapter
   * would not. JSONObject.escape then escapes quotes, backslashes and similar characters, so the
   * result is escaped text, not raw JSON.
   */
  private String buildAsString(ValdadorForm valdadorForm) {
    Gson gson = new GsonBuilder()
        .registerTypeAdapter(ActionDeclaration.class, actionSerializer)
        .registerTypeAdapter(EventHandlers.class, eventHandlersSerializer)
        .registerTypeAdapter(ValidatorDeclaration.class, validatorSerializer)
        .registerTypeAdapter(DataChooserDeclaration.class, dataChooserSerializer)
        .registerTypeAdapter(Type.class, GsonTypeSerializer.INSTANCE)
        .registerTypeHierarchyAdapter(JsonNode.class, JacksonToGsonSerializer.INSTANCE)
        .create();

    String jsonString = gson.toJson(valdadorForm);
    return JSONObject.escape(jsonString);
  }

}
