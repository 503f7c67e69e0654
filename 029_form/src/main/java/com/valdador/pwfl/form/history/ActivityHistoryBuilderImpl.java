/*
 * Builds the read-only panel for a finished activity: a header with the localized process name, an
 * HTML table with the activity name, performer and start and finish times, the activity's
 * variables, then documents, comments and the history table. Both public build paths share the
 * header and info steps but lay out variables differently. Without a form template each variable
 * gets its own column container; with one, the template rows pick components by id and any
 * variables left over follow at the end. Variables, variable sets, DT buttons and links are
 * gathered from the activity's extended attributes in one pass, and DT buttons are attached to
 * their sets' bottom toolbars only after that pass ends. When the simulation flag is set, the
 * documents, comments and extra header items are left out.
 */
package com.valdador.pwfl.form.history;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.builder.StyledComponentBuilder;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.HttpLink;
import com.valdador.pwfl.form.component.button.builder.HttpLinkBuilder;
import com.valdador.pwfl.form.component.comments.CommentsTable;
import com.valdador.pwfl.form.component.comments.builder.CommentsContainerBuilder;
import com.valdador.pwfl.form.component.comments.builder.CommentsTableBuilder;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.container.builder.ColumnContainerWrapper;
import com.valdador.pwfl.form.component.documents.DocumentsTable;
import com.valdador.pwfl.form.component.documents.builder.DocumentsTableBuilder;
import com.valdador.pwfl.form.component.gadget.formchart.builder.FormChartPanelBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.DtButton;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSet;
import com.valdador.pwfl.form.component.gadget.variableset.builder.DtButtonBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.builder.VariableSetBottomToolbarBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.builder.VariableSetBuilder;
import com.valdador.pwfl.form.component.history.HistoryTable;
import com.valdador.pwfl.form.component.history.builder.HistoryTableBuilder;
import com.valdador.pwfl.form.component.label.builder.LabelBuilder;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.builder.ActivityHistoryHeaderPanelBuilder;
import com.valdador.pwfl.form.component.panel.builder.EditActivityItemBuilder;
import com.valdador.pwfl.form.component.panel.builder.ImagePanelBuilder;
import com.valdador.pwfl.form.component.panel.builder.SequentialItemsBuilder;
import com.valdador.pwfl.form.component.toolbar.Fill;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.tab.activity.variable.VariableToProcessBuilder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.Row;
import com.valdador.pwfl.form.template.adapter.FormTemplateAdapter;
import com.valdador.pwfl.form.util.enumeration.Destination;
import com.valdador.pwfl.form.util.enumeration.FormTemplateItemType;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Counter;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Keeps no state between calls: every build creates fresh maps, lists and counters, so the
 * injected builders are its only fields.
 */
@Builder("activityHistoryBuilder")
@Slf4j
public class ActivityHistoryBuilderImpl implements ActivityHistoryBuilder {

  /**
   * Produces the header containers for both the process-name header and the variables header.
   */
  @Autowired
  private ActivityHistoryHeaderPanelBuilder activityHistoryHeaderPanelBuilder;

  /**
   * Receives the DT buttons and Fill spacers that end up on each variable set's bottom toolbar, in
   * the order addDtButtonsToVariableSets hands them over.
   */
  @Autowired
  private VariableSetBottomToolbarBuilder variableSetBottomToolbarBuilder;

  @Autowired
  private VariableToProcessBuilder variableToProcessBuilder;

  @Autowired
  private VariableSetBuilder variableSetBuilder;

  @Autowired
  private StyledComponentBuilder styledComponentBuilder;

  @Autowired
  private ColumnContainerWrapper columnContainerWrapper;

  @Autowired
  private HistoryTableBuilder historyTableBuilder;

  @Autowired
  private LabelBuilder labelBuilder;

  @Autowired
  private FormChartPanelBuilder formChartPanelBuilder;

  @Autowired
  private ImagePanelBuilder imagePanelBuilder;

  @Autowired
  private FormTemplateAdapter formTemplateAdapter;

  @Autowired
  private FormTranslator formTranslator;

  @Autowired
  private DtButtonBuilder dtButtonBuilder;

  @Autowired
  private HttpLinkBuilder httpLinkBuilder;

  /**
   * Injected only when a matching bean exists and otherwise left null; this field and the five
   * below are used only on the non-simulation branches.
   */
  @Autowired(required = false)
  private CommentService commentService;

  @Autowired(required = false)
  private SequentialItemsBuilder sequentialItemsBuilder;

  @Autowired(required = false)
  private EditActivityItemBuilder editActivityItemBuilder;

  @Autowired(required = false)
  private DocumentsTableBuilder documentsTableBuilder;

  @Autowired(required = false)
  private CommentsContainerBuilder commentsContainerBuilder;

  @Autowired(required = false)
  private CommentsTableBuilder commentsTableBuilder;

  @Override
  public Panel build(ActivityInfo activityInfo) {
    // A null template selects the layout where each variable gets its own container.
    return build(activityInfo, null);
  }

  @Override
  public Panel build(ActivityInfo activityInfo, FormTemplate formTemplate) {
    Panel panel = buildBase();
    // The template, when present, decides the layout of the variables panel and adds spacer panels
    // between sections; every other section is built the same way on both paths.
    List<Component> items = formTemplate != null
        ? buildItems(activityInfo, formTemplate)
        : buildItems(activityInfo);
    panel.setItems(items);
    return panel;
  }

  private Panel buildBase() {
    Panel panel = new Panel();
    // Fixed id for the outer panel, set the same way on both build paths.
    panel.setId("finished_activity_panel");
    panel.setBorder(false);
    panel.setFlex(WidthAndHeight.FULL_FLEX);
    return panel;
  }

  private List<Component> buildItems(ActivityInfo activityInfo) {
    List<Component> items = new ArrayList<>();

    // The order items are added here is the order the sections appear on screen.
    items.add(buildProcessNameHeader(activityInfo));
    items.add(buildActivityInfoPanel(activityInfo));
    items.add(buildAllVariablesValueHeader(activityInfo));
    items.add(buildVariablesPanel(activityInfo));

    // In simulation the documents and comments sections are skipped, so the history table follows
    // the variables panel directly.
    if (!SimulationUtils.isInSimulation()) {
      items.add(buildDocumentsTable(activityInfo));

      // When the user may still add comments the editable comments container is shown, otherwise a
      // read-only comments table.
      Component commentsSection = commentService.canUserAddComment(activityInfo.getProcessId(), activityInfo.getActivityId(), activityInfo.getUserId())
          ? buildCommentsContainer(activityInfo)
          : buildCommentsTable(activityInfo);
      items.add(commentsSection);
    }

    items.add(buildHistoryTable(activityInfo));

    return items;
  }

  private Component buildProcessNameHeader(ActivityInfo activityInfo) {
    Container container = buildHeader(buildLocalizedProcessName(activityInfo));
    // Flex 1.0 is set only on the items the header builder returned; the sequential and edit items
    // appended below keep whatever flex their builders gave them.
    container.getItems().forEach(item -> item.setFlex(1.0F));

    if (!SimulationUtils.isInSimulation()) {

      // Extra header items are appended after the title, sequential items first and edit items
      // second.
      sequentialItemsBuilder.build(activityInfo, true).forEach(
          component -> container.getItems().add(component));

      editActivityItemBuilder.build(activityInfo, true).forEach(
          component -> container.getItems().add(component));
    }

    return container;
  }

  private String buildLocalizedProcessName(ActivityInfo activityInfo) {
    I18Nxpdl xpdl = new I18Nxpdl(activityInfo.getLocale());

    String processName = activityInfo.getProcessName();
    String packageId = activityInfo.getPackageId();
    String processDefId = activityInfo.getProcessDefId();
    // A stored name containing the marker keeps its own text and has only the marker replaced, for
    // example "Order process_name_mask 7" becomes "Order " plus the localized mask text plus " 7".
    if (processName.contains("process_name_mask")) {
      String mainPart = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forProcessNameMask().getKey());
      return processName.replace("process_name_mask", mainPart);
    } else {
      // Without the marker the stored name is discarded and the whole name comes from the
      // process's localization key.
      return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).getKey());
    }
  }

  private Component buildActivityInfoPanel(ActivityInfo activityInfo) {
    // Both name lookups use an I18Nxpdl built from the activity's locale, so the name and header
    // labels follow the same language.
    String activityName = buildLocalizedActivityName(activityInfo);
    String activityCreatedTime = buildActivityCreatedTime(activityInfo);
    String performer = activityInfo.getPerformer();
    String activityFinishedTime = buildActivityFinishedTime(activityInfo);

    // The two time values are inserted without escaping because they come from the fixed date
    // pattern below.
    Container panel = new Container();
    // The activity name and performer are HTML-escaped before concatenation. A null performer becomes an empty
    // string, and a missing finish time shows "n/a".
    panel.setHtml("<div class='form-tab-header activity-info-container'>"
        + "<table><tbody>"
        + "<tr>"
        + "<td><span class='activity-info-label'>" + formTranslator.translateMessage(activityInfo, "Zadanie") + "</span></td>"
        + "<td><span class='activity-info-value separator'>" + StringEscapeUtils.escapeHtml4(activityName) + "</span></td>"
        + "<td class='next-section'><span class='activity-info-label'>" + formTranslator.translateMessage(activityInfo, "Data_przyjscia_zadania") + "</span></td>"
        + "<td><span class='activity-info-value separator'>" + activityCreatedTime + "</span></td>"
        + "</tr>"
        + "<tr>"
        + "<td><span class='activity-info-label'>" + formTranslator.translateMessage(activityInfo, "Wykonawca") + "</span></td>"
        + "<td><span class='activity-info-value separator'>" + StringEscapeUtils.escapeHtml4(StringUtils.defaultString(performer)) + "</span></td>"
        + "<td class='next-section'><span class='activity-info-label'>" + formTranslator.translateMessage(activityInfo, "Data_zakonczenia_zadania") + "</span></td>"
        + "<td><span class='activity-info-value separator'>" + activityFinishedTime + "</span></td>"
        + "</tr>"
        + "</tbody></table>"
        + "</div>");

    return panel;
  }

  private String buildActivityFinishedTime(ActivityInfo activityInfo) {
    // An empty finish time (the activity has no recorded end) yields "n/a"; a present value is
    // read as epoch milliseconds and formatted in the JVM's default time zone.
    return activityInfo.getActivityFinishedTime()
        .map(finishedTime -> {
          // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is
          // shared between requests.
          SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          return simpleDateFormat.format(new Date(finishedTime));
        })
        .orElse("n/a");
  }

  private String buildActivityCreatedTime(ActivityInfo activityInfo) {
    // The created time is always formatted, as epoch milliseconds with the same pattern and
    // default time zone as the finish time.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return simpleDateFormat.format(new Date(activityInfo.getActivityCreatedTime()));
  }

  private String buildLocalizedActivityName(ActivityInfo activityInfo) {
    I18Nxpdl xpdl = new I18Nxpdl(activityInfo.getLocale());
    // The key is built from package, process definition and activity definition ids, so the same
    // activity definition shows the same name in every process instance.
    return xpdl.getString(XpdlKey.forPackage(activityInfo.getPackageId())
        .forProcess(activityInfo.getProcessDefId())
        .forActivity(activityInfo.getActivityDefId())
        .getKey());
  }

  private Component buildAllVariablesValueHeader(ActivityInfo activityInfo) {
    return buildHeader(buildAllVariablesValueHeaderText(activityInfo));
  }

  private String buildAllVariablesValueHeaderText(ActivityInfo activityInfo) {
    return formTranslator.translateMessage(activityInfo, "Formularz_zadania");
  }

  private Container buildHeader(String headerText) {
    return activityHistoryHeaderPanelBuilder.build(headerText);
  }

  private Panel buildVariablesPanel(ActivityInfo activityInfo) {
    Panel panel = buildBaseVariablesPanel();
    panel.setItems(buildVariablesPanelItems(activityInfo));
    return panel;
  }

  private Panel buildBaseVariablesPanel() {
    FormPanel panel = new FormPanel();
    panel.setBorder(false);
    panel.setId("activity_form_panel");
    panel.setMinWidth(WidthAndHeight.ACTIVITY_FORM_PANEL_MIN_WIDTH);
    return panel;
  }

  /**
   * Builds the variables panel content when no template is given: one column container per
   * variable, in extended-attribute order, with a matching link placed beside it.
   */
  private List<Component> buildVariablesPanelItems(ActivityInfo activityInfo) {
    List<DtButton> dtButtons = new ArrayList<>();
    Map<String, HttpLink> httpLinks = new HashMap<>();
    Map<String, VariableSet> variableSets = new HashMap<>();
    // Insertion order is kept so variables appear in attribute order; a later attribute with an id
    // already present replaces the value but keeps the first position.
    Map<String, Component> variables = new LinkedHashMap<>();
    // Gives each variable set its ordinal: the first set gets the counter's starting value and
    // each later set the next one.
    Counter variableSetNo = new Counter();

    // Each extended attribute is a name/value pair held in slots 0 and 1 of the array.
    for (String[] extAttr : activityInfo.getExtAttrs()) {
      String extAttrName = extAttr[0];
      String extAttrValue = extAttr[1];
      // Attribute names matched by no case fall to default and are ignored.
      switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
        case VariableToProcess_VIEW:
        case VariableToProcess_UPDATE:
          // The VIEW and UPDATE kinds are built the same way, since a finished activity is shown
          // read-only.
          putVariable(variables, variableToProcessBuilder.buildVariableToHistory(activityInfo, extAttrValue));
          break;
        case VariableToProcess_HIDDEN:
          putVariable(variables, variableToProcessBuilder.buildVariableToHistoryHidden(activityInfo, extAttrValue));
          break;
        case VARIABLE_SET:
        case VARIABLE_SET_VIEW: {
          // The running counter value is passed so each set built here gets a different ordinal.
          VariableSet variableSet = variableSetBuilder.buildToHistory(activityInfo, extAttrValue, variableSetNo.getValue());
          variables.put(variableSet.getId(), variableSet);
          // Sets are keyed by the connection string that DT buttons name; two sets sharing one
          // connection leave only the later one in this map to receive buttons.
          variableSets.put(variableSet.getDtButtonVariableSetConnection(), variableSet);
          variableSetNo.increment();
          break;
        }
        case DT_BUTTON: {
          // DT buttons are only collected here, since a button may come before the set it belongs
          // to in the attribute list.
          DtButton dtButton = dtButtonBuilder.build(activityInfo, extAttrValue);
          dtButtons.add(dtButton);
          break;
        }
        case HTTP_LINK:
        case ACTIONBUTTON: {
          HttpLink httpLink = httpLinkBuilder.build(activityInfo, extAttrValue);
          // Links not meant for the history view are dropped here, before they can be matched to a
          // variable.
          if (shouldShowButton(httpLink.getDestination())) {
            // Links are keyed by the variable they sit next to; a second link for the same
            // variable replaces the first.
            httpLinks.put(httpLink.getVariableId(), httpLink);
          }
          break;
        }
        default:
          break;
      }
    }

    // Runs after the loop, when every set and button from the attributes is known.
    addDtButtonsToVariableSets(variableSets, dtButtons);

    List<Component> items = new ArrayList<>();
    if (MapUtils.isNotEmpty(variables)) {
      for (Component variable : variables.values()) {
        String variableId = variable.getId();
        List<Component> subitems = new ArrayList<>();
        subitems.add(buildStyledComponent(variable));
        // A link whose variable id matches no built variable is never shown.
        if (httpLinks.containsKey(variableId)) {
          subitems.add(buildHttpLink(variableId, httpLinks));
        }
        // Each variable, alone or with its link, is wrapped in its own column container.
        items.add(wrapSubitems(activityInfo, subitems));
      }
    }
    return items;
  }

  private void putVariable(Map<String, Component> variables, Component variableToProcess) {
    // The variable builders may return null, in which case nothing is added for that attribute.
    if (variableToProcess != null) {
      variables.put(variableToProcess.getId(), variableToProcess);
    }
  }

  private void addDtButtonsToVariableSets(Map<String, VariableSet> variableSets, List<DtButton> dtButtons) {
    for (Map.Entry<String, VariableSet> variableSetEntry : variableSets.entrySet()) {
      VariableSet variableSet = variableSetEntry.getValue();
      // Only buttons whose connection equals this set's key are kept, in the order they were
      // collected.
      List<Component> bbarComponents = dtButtons.stream()
          .filter(dtButton -> dtButton.getDtButtonVariableSetConnection().equals(variableSetEntry.getKey()))
          .collect(Collectors.toList());

      Integer dtButtonsFillPosition = variableSet.getDtButtonsFillPosition();
      if (dtButtonsFillPosition != null) {
        // The Fill spacer's position is clamped to the list length: with three buttons, position 1
        // gives b0, Fill, b1, b2, while position 5 puts Fill at index 3, after all of them.
        bbarComponents.add(Math.min(dtButtonsFillPosition, bbarComponents.size()), new Fill());
      }

      // The destination filter runs after the Fill is placed, so hidden buttons still count toward
      // its position: with position 1 and b0 hidden, the toolbar gets Fill, b1, b2.
      for (Object bbarComponent : bbarComponents) {
        if (bbarComponent instanceof DtButton) {
          DtButton dtButton = (DtButton) bbarComponent;
          if (shouldShowButton(dtButton.getDestination())) {
            variableSetBottomToolbarBuilder.addDtButton(variableSet, dtButton);
          }
        } else if (bbarComponent instanceof Fill) {
          Fill fill = (Fill) bbarComponent;
          variableSetBottomToolbarBuilder.addFill(variableSet, fill);
        }
      }
    }
  }

  /**
   * The caller has already checked that the map holds a link for this id.
   */
  private Component buildHttpLink(String variableId, Map<String, HttpLink> httpLinks) {
    HttpLink httpLink = httpLinks.get(variableId);
    return buildStyledComponent(httpLink);
  }

  private Component buildStyledComponent(Component variable) {
    return styledComponentBuilder.build(variable);
  }

  private Component buildStyledComponent(Component variable, Item item) {
    return styledComponentBuilder.build(variable, item);
  }

  private Container wrapSubitems(ActivityInfo activityInfo, List<Component> subitems) {
    return columnContainerWrapper.wrap(activityInfo, subitems);
  }

  private Container wrapSubitems(ActivityInfo activityInfo, List<Component> subitems, FormTemplate formTemplate) {
    return columnContainerWrapper.wrap(activityInfo, subitems, formTemplate);
  }

  private Container wrapSubitems(ActivityInfo activityInfo, List<Component> subitems, FormTemplate formTemplate, Row row) {
    return columnContainerWrapper.wrap(activityInfo, subitems, formTemplate, row);
  }

  private DocumentsTable buildDocumentsTable(ActivityInfo activityInfo) {
    return documentsTableBuilder.buildHistory(activityInfo);
  }

  private Container buildCommentsContainer(ActivityInfo activityInfo) {
    return commentsContainerBuilder.buildHistory(activityInfo);
  }

  private CommentsTable buildCommentsTable(ActivityInfo activityInfo) {
    return commentsTableBuilder.buildHistory(activityInfo);
  }

  private HistoryTable buildHistoryTable(ActivityInfo activityInfo) {
    return historyTableBuilder.build(activityInfo);
  }

  /**
   * Same sections as the layout without a template, plus 40-pixel spacer panels between them, and
   * with the variables panel laid out by the template.
   */
  private List<Component> buildItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
    List<Component> items = new ArrayList<>();

    items.add(buildProcessNameHeader(activityInfo));
    items.add(buildActivityInfoPanel(activityInfo));
    items.add(buildAllVariablesValueHeader(activityInfo));
    items.add(buildVariablesPanel(activityInfo, formTemplate));

    if (!SimulationUtils.isInSimulation()) {
      // In simulation only the spacer before the history table is added.
      items.add(buildMarginPanel());

      items.add(buildDocumentsTable(activityInfo));
      items.add(buildMarginPanel());

      Component commentsSection = commentService.canUserAddComment(activityInfo.getProcessId(), activityInfo.getActivityId(), activityInfo.getUserId())
          ? buildCommentsContainer(activityInfo)
          : buildCommentsTable(activityInfo);
      items.add(commentsSection);
    }

    items.add(buildMarginPanel());
    items.add(buildHistoryTable(activityInfo));

    return items;
  }

  private Panel buildMarginPanel() {
    Panel panel = new Panel();
    panel.setBorder(false);
    panel.setHeight(40);
    return panel;
  }

  private Panel buildVariablesPanel(ActivityInfo activityInfo, FormTemplate formTemplate) {
    Panel panel = buildBaseVariablesPanel();
    panel.setItems(buildVariablesPanelItems(activityInfo, formTemplate));
    return panel;
  }

  private List<Component> buildVariablesPanelItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
    // Unlike the layout without a template, links are keyed by action name, because template
    // BUTTON items refer to them by that name instead of by a variable id.
    Map<String, Button> buttons = new HashMap<>();
    List<DtButton> dtButtons = new ArrayList<>();
    Map<String, VariableSet> variableSets = new HashMap<>();
    Map<String, Component> variables = new LinkedHashMap<>();
    Counter variableSetNo = new Counter();

    for (String[] extAttr : activityInfo.getExtAttrs()) {
      String extAttrName = extAttr[0];
      String extAttrValue = extAttr[1];
      switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
        case VariableToProcess_VIEW:
        case VariableToProcess_UPDATE:
          putVariable(variables, variableToProcessBuilder.buildVariableToHistory(activityInfo, extAttrValue));
          break;
        case VariableToProcess_HIDDEN:
          putVariable(variables, variableToProcessBuilder.buildVariableToHistoryHidden(activityInfo, extAttrValue));
          break;
        case VARIABLE_SET:
        case VARIABLE_SET_VIEW: {
          VariableSet variableSet = variableSetBuilder.buildToHistory(activityInfo, extAttrValue, variableSetNo.getValue());
          variables.put(variableSet.getId(), variableSet);
          variableSets.put(variableSet.getDtButtonVariableSetConnection(), variableSet);
          variableSetNo.increment();
          break;
        }
        case DT_BUTTON: {
          DtButton dtButton = dtButtonBuilder.build(activityInfo, extAttrValue);
          dtButtons.add(dtButton);
          break;
        }
        case HTTP_LINK:
        case ACTIONBUTTON: {
          HttpLink httpLink = httpLinkBuilder.build(activityInfo, extAttrValue);
          if (shouldShowButton(httpLink.getDestination())) {
            // A later link with the same action name replaces the earlier one.
            buttons.put(httpLink.getActionName(), httpLink);
          }
          break;
        }
        default:
          break;
      }
    }

    addDtButtonsToVariableSets(variableSets, dtButtons);

    List<Component> items = new ArrayList<>();
    // Rows are handled in template order; each lookup removes the component it uses from variables
    // or buttons, so what is left afterward is what the template did not place.
    for (Row row : formTemplate.getRows()) {
      // The template's showLines style becomes the underline flag on every item of the row.
      List<Component> subitems = buildRowItems(activityInfo, variables, buttons, row, formTemplate.getStyles().getShowLines());
      // A row whose items all failed to resolve adds no container at all.
      if (CollectionUtils.isNotEmpty(subitems)) {
        items.add(wrapSubitems(activityInfo, subitems, formTemplate, row));
      }
    }

    // Dodaj zmienne które nie zostaly umieszczone w formularzu zadania
    if (MapUtils.isNotEmpty(variables)) {
      // Variables the template did not place are appended after the rows, one per container;
      // leftover links in buttons are not shown at all.
      for (Component variable : variables.values()) {
        List<Component> subitems = new ArrayList<>();
        subitems.add(buildStyledComponent(variable));
        items.add(wrapSubitems(activityInfo, subitems, formTemplate));
      }
    }

    return items;
  }

  private List<Component> buildRowItems(ActivityInfo activityInfo, Map<String, Component> variables, Map<String, Button> buttons, Row row, boolean underline) {
    List<Component> items = new ArrayList<>();
    for (Item item : row.getItems()) {
      // Sets the flag on the template's own Item objects, so the template passed in is changed by
      // this call.
      item.setUnderline(underline);
      Component variable = getVariableFromXpdlVariables(activityInfo, variables, buttons, item);
      if (variable != null) {
        // The template adapter runs first, then the styled builder gets the adapted component and
        // the item.
        variable = formTemplateAdapter.applyFormTemplate(activityInfo, variable, item);
        items.add(buildStyledComponent(variable, item));
      } else {
        // Reached when the item's id names no built variable or button, when it was already used
        // by an earlier item, or when its type has no case.
        log.warn("Nie zbudowano zmiennej o identyfikatorze " + item.getId());
      }
    }
    return items;
  }

  /**
   * A null destination hides the button; only HISTORY and ALL make it visible in this view.
   */
  public boolean shouldShowButton(String destinationId) {
    if (destinationId == null) {
      return false;
    }
    Destination destination = Destination.fromId(destinationId);
    return destination == Destination.HISTORY || destination == Destination.ALL;
  }

  private Component getVariableFromXpdlVariables(ActivityInfo activityInfo, Map<String, Component> variables, Map<String, Button> buttons, Item item) {
    switch (FormTemplateItemType.getItemType(item.getType())) {
      case VARIABLE:
      case VARIABLE_SET:
        // Removing the entry means each variable can be placed only once; a second item with the
        // same id gets null.
        return variables.remove(item.getId());
      case LABEL:
        // A label is built without any of the item's data; formTemplateAdapter.applyFormTemplate
        // gets the item afterward in buildRowItems.
        return labelBuilder.build();
      case CHART:
        return formChartPanelBuilder.build(activityInfo, item.getChartConfig());
      case IMAGE:
        return imagePanelBuilder.build(item.getImageConfig());
      case BUTTON:
        // Looks up by action name, the key used when the buttons were collected, and removes it so
        // each button is placed once.
        return buttons.remove(item.getId());
      default:
        // Item types with no case resolve to null and are logged as not built.
        return null;
    }
  }
}
