/*
 * Builds the component tree of an activity's form tab from the activity's extended attributes,
 * which are read as name/value pairs. There are two modes. The plain mode gives each variable its
 * own wrapped row and puts the action buttons in the panel's button bar. The template mode places
 * variables, buttons, labels, charts and images by the rows and items of a FormTemplate. In both
 * modes the attributes are first dispatched to injected builders and the results collected in
 * local maps and lists; then DtButtons are attached to their VariableSets by connection key. The
 * buildItems, buildPreview and buildMobile entry points differ in the trailing comments or
 * save-form panel they append and in how they wrap the result.
 */
package com.valdador.pwfl.form.tab.activity;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.box.builder.AppletBoxBuilder;
import com.valdador.pwfl.form.component.builder.StyledComponentBuilder;
import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.component.button.AddFileButton;
import com.valdador.pwfl.form.component.button.BarcodePrintButton;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.GeneratePdfButton;
import com.valdador.pwfl.form.component.button.HttpLink;
import com.valdador.pwfl.form.component.button.builder.ActionAcceptButtonBuilder;
import com.valdador.pwfl.form.component.button.builder.AddFileButtonBuilder;
import com.valdador.pwfl.form.component.button.builder.BarcodePrintButtonBuilder;
import com.valdador.pwfl.form.component.button.builder.GeneratePdfButtonBuilder;
import com.valdador.pwfl.form.component.button.builder.HttpLinkBuilder;
import com.valdador.pwfl.form.component.button.builder.SaveFormButtonBuilder;
import com.valdador.pwfl.form.component.comments.builder.CommentsContainerBuilder;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.container.builder.ColumnContainerWrapper;
import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.component.field.builder.CheckAcceptationBuilder;
import com.valdador.pwfl.form.component.field.builder.SetDefaultBuilder;
import com.valdador.pwfl.form.component.gadget.formchart.builder.FormChartPanelBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.DtButton;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSet;
import com.valdador.pwfl.form.component.gadget.variableset.builder.DtButtonBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.builder.VariableSetBottomToolbarBuilder;
import com.valdador.pwfl.form.component.gadget.variableset.builder.VariableSetBuilder;
import com.valdador.pwfl.form.component.label.builder.LabelBuilder;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.builder.ActivityInfoContainerBuilder;
import com.valdador.pwfl.form.component.panel.builder.ImagePanelBuilder;
import com.valdador.pwfl.form.component.panel.builder.SaveFormPanelBuilder;
import com.valdador.pwfl.form.component.toolbar.Fill;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.tab.activity.variable.VariableToProcessBuilder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.template.Row;
import com.valdador.pwfl.form.template.Settings;
import com.valdador.pwfl.form.template.adapter.FormTemplateAdapter;
import com.valdador.pwfl.form.util.enumeration.Align;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.Destination;
import com.valdador.pwfl.form.util.enumeration.EventType;
import com.valdador.pwfl.form.util.enumeration.FormTemplateItemType;
import com.valdador.pwfl.form.util.enumeration.LabelAlignment;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Overflow;
import com.valdador.pwfl.form.util.enumeration.Pack;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.AdditionalJsCheck;
import com.valdador.pwfl.form.util.object.AutoUpdate;
import com.valdador.pwfl.form.util.object.Counter;
import com.valdador.pwfl.form.util.object.LayoutConfig;
import com.valdador.pwfl.form.util.object.builder.AdditionalJsCheckBuilder;
import com.valdador.pwfl.form.util.object.builder.AutoUpdateBuilder;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class handling generation of activity tab
 */
@Slf4j
@Builder("activityPanelBuilder")
public class ActivityPanelBuilderImpl implements ActivityPanelBuilder {

    /**
     * Every collaborator is injected and never reassigned, so the class keeps no per-call state;
     * each build works only on fresh local collections.
     */
    @Autowired
    private ActivityInfoContainerBuilder activityInfoContainerBuilder;

    @Autowired
    private AppletBoxBuilder appletBoxBuilder;

    @Autowired
    private StyledComponentBuilder styledComponentBuilder;

    @Autowired
    private ColumnContainerWrapper columnContainerWrapper;

    @Autowired
    private VariableToProcessBuilder variableToProcessBuilder;

    @Autowired
    private CheckAcceptationBuilder checkAcceptationBuilder;

    @Autowired
    private SetDefaultBuilder setDefaultBuilder;

    @Autowired
    private VariableSetBuilder variableSetBuilder;

    @Autowired
    private DtButtonBuilder dtButtonBuilder;

    @Autowired
    private VariableSetBottomToolbarBuilder variableSetBottomToolbarBuilder;

    @Autowired
    private HttpLinkBuilder httpLinkBuilder;

    @Autowired
    private AutoUpdateBuilder autoUpdateBuilder;

    @Autowired
    private ActionAcceptButtonBuilder actionAcceptButtonBuilder;

    @Autowired
    private GeneratePdfButtonBuilder generatePdfButtonBuilder;

    @Autowired
    private AddFileButtonBuilder addFileButtonBuilder;

    @Autowired
    private BarcodePrintButtonBuilder barcodePrintButtonBuilder;

    @Autowired
    private AdditionalJsCheckBuilder additionalJsCheckBuilder;

    @Autowired
    private SaveFormButtonBuilder saveFormButtonBuilder;

    @Autowired
    private SaveFormPanelBuilder saveFormPanelBuilder;

    @Autowired
    private LabelBuilder labelBuilder;

    @Autowired
    private FormChartPanelBuilder formChartPanelBuilder;

    @Autowired
    private ImagePanelBuilder imagePanelBuilder;

    @Autowired
    private FormTemplateAdapter formTemplateAdapter;

    /**
     * Marked not required, so this field stays null when the context has no such bean; the
     * comments builders below call it without checking.
     */
    @Autowired(required = false)
    private CommentsContainerBuilder commentsContainerBuilder;

    /**
     * In simulation the comments container is never added, and the save-form panel is added only
     * when saveFormButtonBuilder allows it. Outside simulation the comments container is always
     * appended, built with a null template.
     */
    @Override
    public List<Component> buildItems(ActivityInfo activityInfo) {
        List<Component> items = buildBaseItems(activityInfo);

        if (SimulationUtils.isInSimulation()) {
            if (saveFormButtonBuilder.shouldBuild(activityInfo)) {
                items.add(saveFormPanelBuilder.build(activityInfo, null));
            }
        } else {
            items.add(buildCommentsContainer(activityInfo, null));
        }

        return items;
    }

    /**
     * Always yields exactly two items in fixed order: the activity info container first, then the
     * variables panel.
     */
    private List<Component> buildBaseItems(ActivityInfo activityInfo) {
        List<Component> items = new ArrayList<>();

        items.add(buildActivityInfoContainer(activityInfo));
        items.add(buildVariablesPanel(activityInfo));

        return items;
    }

    private Container buildActivityInfoContainer(ActivityInfo activityInfo) {
        return activityInfoContainerBuilder.build(activityInfo);
    }

    /**
     * Items and buttons come from two separate passes over the same extended attributes. The
     * panel's buttons are centred in its button bar.
     */
    private FormPanel buildVariablesPanel(ActivityInfo activityInfo) {
        FormPanel panel = buildBaseVariablesPanel();

        panel.setButtonAlign(ButtonAlignment.CENTER);
        panel.setItems(buildVariablesPanelItems(activityInfo));
        panel.setButtons(buildVariablesPanelButtons(activityInfo));

        return panel;
    }

    private boolean shouldBuildButtons(ActivityInfo activityInfo) {
        return activityInfo.isShowButtons();
    }

    /**
     * Shared by both modes, so the plain and template panels get the same id, minimum width and
     * borderless look.
     */
    private FormPanel buildBaseVariablesPanel() {
        FormPanel panel = new FormPanel();
        panel.setId("activity_form_panel");
        panel.setMinWidth(WidthAndHeight.ACTIVITY_FORM_PANEL_MIN_WIDTH);
        panel.setBorder(false);
        return panel;
    }

    /**
     * The LinkedHashSet keeps variables in the order their attributes appear and drops a repeat
     * equal to an earlier one. VARIABLE_SET and VARIABLE_SET_VIEW share one counter, so attributes
     * SET, SET_VIEW, SET get indexes 0, 1, 2. Each counter moves on only after its component is
     * accepted.
     */
    private List<Component> buildVariablesPanelItems(ActivityInfo activityInfo) {
        LinkedHashSet<Component> variables = new LinkedHashSet<>();
        Map<String, VariableSet> variableSets = new HashMap<>();
        List<DtButton> dtButtons = new ArrayList<>();

        Map<String, HttpLink> httpLinks = new HashMap<>();
        Map<String, AutoUpdate> autoUpdates = new HashMap<>();

        Map<String, Component> checkAcceptations = new HashMap<>();
        Counter checkAcceptationNo = new Counter();
        Counter setDefaultNo = new Counter();
        Counter variableSetNo = new Counter();

        // Each entry is a two-element array: index 0 is the attribute name and index 1 its raw
        // value.
        for (String[] extAttr : activityInfo.getExtAttrs()) {
            String extAttrName = extAttr[0];
            String extAttrValue = extAttr[1];
            switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
                case VariableToProcess_VIEW:
                    Component variableToProcessView = variableToProcessBuilder.buildVariableToProcessView(activityInfo, extAttrValue);
                    // A null from the builder means nothing is to be shown for this attribute, so
                    // it is skipped rather than added.
                    if (variableToProcessView != null) {
                        variables.add(variableToProcessView);
                    }
                    break;
                case VariableToProcess_UPDATE:
                    Component variableToProcessUpdate = variableToProcessBuilder.buildVariableToProcessUpdate(activityInfo, extAttrValue);
                    if (variableToProcessUpdate != null) {
                        variables.add(variableToProcessUpdate);
                    }
                    break;
                case VariableToProcess_HIDDEN:
                    Component variableToProcessHidden = variableToProcessBuilder.buildVariableToProcessHidden(activityInfo, extAttrValue);
                    if (variableToProcessHidden != null) {
                        variables.add(variableToProcessHidden);
                    }
                    break;
                case CHECK_ACCEPTATION:
                    // The action name is the key for the duplicate check. Attributes that lack an
                    // actionName key all map to "", so the second such CHECK_ACCEPTATION is
                    // rejected.
                    String actionName = getActionName(extAttrValue);

                    // The component is built with the current counter before uniqueness is
                    // checked. On a duplicate it is thrown away and the counter is not advanced.
                    Component checkAcceptation = checkAcceptationBuilder.build(extAttrValue, checkAcceptationNo.getValue());
                    if (isUniqueCheckAcceptationOnAction(actionName, checkAcceptations)) {
                        checkAcceptations.put(actionName, checkAcceptation);
                        variables.add(checkAcceptation);
                        checkAcceptationNo.increment();
                    } else {
                        // A second CHECK_ACCEPTATION for the same action aborts the whole tab
                        // build instead of being skipped.
                        throw new IllegalStateException(
                                "Akcja [" + actionName + "] ma już zdefiniowany CHECK_ACCEPTATION"
                        );
                    }
                    break;
                case SET_DEFAULT:
                    variables.add(setDefaultBuilder.build(extAttrValue, setDefaultNo.getValue()));
                    setDefaultNo.increment();
                    break;
                case VARIABLE_SET:
                    VariableSet variableSet = variableSetBuilder.build(activityInfo, extAttrValue, true, true, variableSetNo.getValue());
                    variables.add(variableSet);
                    // Keyed by connection for DtButton attachment. Two sets sharing a connection
                    // are both shown, but only the later one is kept here and gets the toolbar
                    // buttons.
                    variableSets.put(variableSet.getDtButtonVariableSetConnection(), variableSet);
                    variableSetNo.increment();
                    break;
                case VARIABLE_SET_VIEW:
                    variables.add(variableSetBuilder.build(activityInfo, extAttrValue, false, false, variableSetNo.getValue()));
                    variableSetNo.increment();
                    break;
                // DtButtons are not form items; they are kept until addDtButtonsToVariableSets
                // puts them in a set's bottom toolbar.
                case DT_BUTTON:
                    DtButton dtButton = dtButtonBuilder.build(activityInfo, extAttrValue);
                    dtButtons.add(dtButton);
                    break;
                case HTTP_LINK:
                case ACTIONBUTTON:
                    HttpLink httpLink = httpLinkBuilder.build(activityInfo, extAttrValue);
                    // Links whose destination excludes the form are dropped here; a link with no
                    // destination is kept.
                    if (shouldShowButton(httpLink.getDestination())) {
                        // Keyed by variable id so the link renders beside that variable. A later
                        // link for the same id replaces an earlier one, and a link whose id
                        // matches no variable is never shown.
                        httpLinks.put(httpLink.getVariableId(), httpLink);
                    }
                    break;
                case AUTO_UPDATE:
                    List<AutoUpdate> autoUpdatesList = autoUpdateBuilder.build(activityInfo, extAttrValue);
                    // One AUTO_UPDATE attribute can produce several updates.
                    addAutoUpdates(autoUpdates, autoUpdatesList);
                    break;
                default:
                    break;
            }
        }

        List<Component> items = new ArrayList<>();
        // Each variable becomes one wrapped row: the styled variable, then an applet box if its
        // auto-update is applet-type, then its HTTP link if one exists.
        for (Component variable : variables) {
            // The auto-update is attached before styling, so the styled component is built from a
            // field that already carries it.
            variable = attachExtrasIfNecessary(variable, autoUpdates);
            String variableId = variable.getId();

            List<Component> subitems = new ArrayList<>();

            subitems.add(buildStyledComponent(variable));

            // Applet-type and non-applet auto-updates are mutually exclusive here. An applet
            // update becomes a separate box instead of being attached to the field.
            if (shouldBuildApplet(variable, autoUpdates)) {
                subitems.add(buildApplet(autoUpdates.get(variableId)));
            }

            if (httpLinks.containsKey(variableId)) {
                subitems.add(buildHttpLink(variableId, httpLinks));
            }

            items.add(wrapSubitems(activityInfo, subitems));
        }
        // Runs only after the whole scan, because a DT_BUTTON attribute may come after the
        // VARIABLE_SET it belongs to.
        addDtButtonsToVariableSets(variableSets, dtButtons);

        return items;
    }

    /**
     * Parses the attribute value as java.util.Properties text and returns its actionName, or ""
     * when that key is absent. Any load failure is rethrown as IllegalStateException carrying the
     * raw value.
     */
    private String getActionName(String extAttrValue) {
        Properties props = new Properties();
        try {
            props.load(new ByteArrayInputStream(extAttrValue.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(
                    "Nie można odczytać definicji CHECK_ACCEPTATION podczas odczytu wartości atrybutu: " + extAttrValue, e
            );
        }
        return props.getProperty("actionName", "");
    }

    /**
     * Checks if action is unique for CHECK_ACCEPTATION
     *
     * @return true if newActionName is unique for CHECK_ACCEPTATION
     */
    private boolean isUniqueCheckAcceptationOnAction(String newActionName, Map<String, Component> checkAcceptations) {
        // Only key presence matters; the stored component is never compared.
        return !checkAcceptations.containsKey(newActionName);
    }

    /**
     * A null or empty list leaves the map untouched. Entries are keyed by action source, so a
     * later update for the same source replaces an earlier one.
     */
    private void addAutoUpdates(Map<String, AutoUpdate> autoUpdates, List<AutoUpdate> autoUpdatesList) {
        if (CollectionUtils.isNotEmpty(autoUpdatesList)) {
            for (AutoUpdate autoUpdate : autoUpdatesList) {
                autoUpdates.put(autoUpdate.getActionSource(), autoUpdate);
            }
        }
    }

    /**
     * Returns the same instance. Only a Field with a non-applet auto-update is changed; everything
     * else passes through as is.
     */
    private Component attachExtrasIfNecessary(Component variable, Map<String, AutoUpdate> autoUpdates) {
        if (shouldAttachAutoUpdate(variable, autoUpdates)) {
            return attachAutoUpdate(variable, autoUpdates);
        }
        return variable;
    }

    private boolean shouldAttachAutoUpdate(Component variable, Map<String, AutoUpdate> autoUpdates) {
        if (hasAutoUpdate(variable, autoUpdates)) {
            return isNotAppletAutoUpdate(autoUpdates.get(variable.getId()));
        }
        return false;
    }

    /**
     * The id match is required as well as the Field type. A non-Field component whose id has an
     * auto-update gets neither an attached update nor an applet box.
     */
    private boolean hasAutoUpdate(Component variable, Map<String, AutoUpdate> autoUpdates) {
        return variable instanceof Field
                && autoUpdates.containsKey(variable.getId());
    }

    private boolean isNotAppletAutoUpdate(AutoUpdate autoUpdate) {
        return !isAppletAutoUpdate(autoUpdate);
    }

    private boolean isAppletAutoUpdate(AutoUpdate autoUpdate) {
        return autoUpdate.getEventType().equals(EventType.APPLET);
    }

    /**
     * Precondition, guaranteed by shouldAttachAutoUpdate: the variable is a Field and its id is in
     * the map, so the cast and lookup succeed.
     */
    private Component attachAutoUpdate(Component variable, Map<String, AutoUpdate> autoUpdates) {
        String variableId = variable.getId();

        Field field = (Field) variable;
        field.setAutoUpdate(autoUpdates.get(variableId));

        return variable;
    }

    private Component buildStyledComponent(Component variable) {
        return styledComponentBuilder.build(variable);
    }

    private Component buildStyledComponent(Component variable, Item item) {
        return styledComponentBuilder.build(variable, item);
    }

    private boolean shouldBuildApplet(Component variable, Map<String, AutoUpdate> autoUpdates) {
        if (hasAutoUpdate(variable, autoUpdates)) {
            return isAppletAutoUpdate(autoUpdates.get(variable.getId()));
        }
        return false;
    }

    /**
     * The applet box is styled the same way as the variable it follows, so the two line up in the
     * row.
     */
    private Component buildApplet(AutoUpdate autoUpdate) {
        Component applet = appletBoxBuilder.build(autoUpdate);

        return buildStyledComponent(applet);
    }

    /**
     * Callers check containsKey first, so the lookup is never null here.
     */
    private Component buildHttpLink(String variableId, Map<String, HttpLink> httpLinks) {
        HttpLink httpLink = httpLinks.get(variableId);

        return buildStyledComponent(httpLink);
    }

    /**
     * These three overloads hand the wrapper more layout context each time: none, the template,
     * then the template plus its row.
     */
    private Container wrapSubitems(ActivityInfo activityInfo, List<Component> subitems) {
        return columnContainerWrapper.wrap(activityInfo, subitems);
    }

    private Container wrapSubitems(ActivityInfo activityInfo, List<Component> subitems, FormTemplate formTemplate) {
        return columnContainerWrapper.wrap(activityInfo, subitems, formTemplate);
    }

    private Container wrapSubitems(ActivityInfo activityInfo, List<Component> subitems, FormTemplate formTemplate, Row row) {
        return columnContainerWrapper.wrap(activityInfo, subitems, formTemplate, row);
    }

    /**
     * For each set, its DtButtons are picked in attribute order. A Fill is inserted at
     * min(position, size): with two buttons and position 5 it goes last, with position 0 first.
     * The position counts hidden buttons too, so for [A hidden, B] and position 1 the toolbar gets
     * Fill then B. DtButtons whose connection matches no set are discarded.
     */
    private void addDtButtonsToVariableSets(Map<String, VariableSet> variableSets, List<DtButton> dtButtons) {
        for (Map.Entry<String, VariableSet> variableSetEntry : variableSets.entrySet()) {
            VariableSet variableSet = variableSetEntry.getValue();
            List<Component> bbarComponents = dtButtons.stream()
                    .filter(dtButton -> dtButton.getDtButtonVariableSetConnection().equals(variableSetEntry.getKey()))
                    .collect(Collectors.toList());

            Integer dtButtonsFillPosition = variableSet.getDtButtonsFillPosition();
            if (dtButtonsFillPosition != null) {
                // Clamping to the list size keeps the insert index in bounds, since
                // List.add(index, e) throws when the index exceeds the size.
                bbarComponents.add(Math.min(dtButtonsFillPosition, bbarComponents.size()), new Fill());
            }

            for (Object bbarComponent : bbarComponents) {
                // Buttons aimed away from the form are skipped here, after the Fill index was
                // already computed.
                if (bbarComponent instanceof DtButton && shouldShowButton(((DtButton) bbarComponent).getDestination())) {
                    variableSetBottomToolbarBuilder.addDtButton(variableSet, (DtButton) bbarComponent);
                } else if (bbarComponent instanceof Fill) {
                    variableSetBottomToolbarBuilder.addFill(variableSet, (Fill) bbarComponent);
                }
            }
        }
    }

    /**
     * Buttons keep attribute order. The default accept button is appended only when no
     * ACTION_ACCEPT_BUTTON passed shouldBuild and the activity shows buttons. All collected JS
     * checks are then given to every accept and PDF button.
     */
    private List<Button> buildVariablesPanelButtons(ActivityInfo activityInfo) {
        List<Button> buttons = new ArrayList<>();

        List<AdditionalJsCheck> additionalJsChecks = new ArrayList<>();

        // Cleared only by an ACTION_ACCEPT_BUTTON that shouldBuild accepts; a rejected one leaves
        // the default button in place.
        boolean shoundBuildDefaultActionAcceptButton = true;

        for (String[] extAttr : activityInfo.getExtAttrs()) {
            String extAttrName = extAttr[0];
            String extAttrValue = extAttr[1];

            switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
                case ACTION_ACCEPT_BUTTON:
                    if (actionAcceptButtonBuilder.shouldBuild(activityInfo, extAttrValue)) {
                        buttons.add(actionAcceptButtonBuilder.build(activityInfo, extAttrValue));
                        shoundBuildDefaultActionAcceptButton = false;
                    }
                    break;
                case GENERATE_PDF_BUTTON:
                    buttons.add(generatePdfButtonBuilder.build(activityInfo, extAttrValue));
                    break;
                case ADD_FILE_BUTTON:
                    buttons.add(addFileButtonBuilder.build(activityInfo, extAttrValue));
                    break;
                case BARCODE_PRINT:
                    buttons.add(barcodePrintButtonBuilder.build(activityInfo, extAttrValue));
                    break;
                case ADDITIONAL_JS_CHECK:
                    additionalJsChecks.add(additionalJsCheckBuilder.build(extAttrValue));
                    break;
                default:
                    break;
            }
        }

        if (shoundBuildDefaultActionAcceptButton && activityInfo.isShowButtons()) {
            buttons.add(buildDefaultActionAcceptButton(activityInfo));
        }

        // Runs after the default button is added, so that button receives the checks too.
        addAdditionalJsChecksToButtons(buttons, additionalJsChecks);

        return buttons;
    }

    private void addAdditionalJsChecksToButtons(List<Button> buttons, List<AdditionalJsCheck> additionalJsChecks) {
        for (Button button : buttons) {
            addAdditionalJsChecksToButton(button, additionalJsChecks);
        }
    }

    private void addAdditionalJsChecksToButton(Button button, List<AdditionalJsCheck> additionalJsChecks) {
        // Only ActionAcceptButton and GeneratePdfButton take the checks; any other button is left
        // unchanged.
        if (button instanceof ActionAcceptButton) {
            ((ActionAcceptButton) button).setAdditionalJsChecks(additionalJsChecks);
        } else if (button instanceof GeneratePdfButton) {
            ((GeneratePdfButton) button).setAdditionalJsChecks(additionalJsChecks);
        }
    }

    /**
     * formTemplate is null when called from the plain mode.
     */
    private Container buildCommentsContainer(ActivityInfo activityInfo, FormTemplate formTemplate) {
        return commentsContainerBuilder.build(activityInfo, formTemplate);
    }

    /**
     * Comments appear only when the template enables them outside simulation. Otherwise the
     * save-form panel is considered, so in simulation, or with comments off, the save panel is
     * added if shouldBuild allows it.
     */
    @Override
    public List<Component> buildItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
        List<Component> items = buildBaseItems(activityInfo, formTemplate);
        // The template must carry settings; their flags decide both the trailing panel and whether
        // the activity info header is shown.
        Settings settings = formTemplate.getSettings();

        if (settings.getShowComments() && !SimulationUtils.isInSimulation()) {
            items.add(buildCommentsContainer(activityInfo, formTemplate));
        } else if (saveFormButtonBuilder.shouldBuild(activityInfo)) {
            items.add(saveFormPanelBuilder.build(activityInfo, formTemplate));
        }

        return items;
    }

    /**
     * The activity info header depends on the template setting; the variables panel is always
     * present.
     */
    private List<Component> buildBaseItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
        List<Component> items = new ArrayList<>();
        Settings settings = formTemplate.getSettings();

        if (settings.getShowProcessAndActivityNames()) {
            items.add(buildActivityInfoContainer(activityInfo));
        }
        items.add(buildVariablesPanel(activityInfo, formTemplate));

        return items;
    }

    /**
     * Unlike the plain variant, no button bar or alignment is set: in this mode buttons are placed
     * as template items among the rows.
     */
    private FormPanel buildVariablesPanel(ActivityInfo activityInfo, FormTemplate formTemplate) {
        FormPanel panel = buildBaseVariablesPanel();

        panel.setItems(buildVariablesPanelItems(activityInfo, formTemplate));

        return panel;
    }

    /**
     * A single pass collects everything. Variables are keyed by component id and buttons by action
     * name, and template items look them up by those keys. A later entry with the same key
     * replaces the earlier one. Because these are HashMaps, anything the template leaves unplaced
     * is appended at the end in no defined order.
     */
    private List<Component> buildVariablesPanelItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
        Map<String, Component> variables = new HashMap<>();
        Map<String, VariableSet> variableSets = new HashMap<>();

        Map<String, Button> buttons = new HashMap<>();
        List<DtButton> dtButtons = new ArrayList<>();

        Map<String, AutoUpdate> autoUpdates = new HashMap<>();

        List<AdditionalJsCheck> additionalJsChecks = new ArrayList<>();

        Map<String, Component> checkAcceptations = new HashMap<>();
        Counter checkAcceptationNo = new Counter();
        Counter setDefaultNo = new Counter();
        Counter variableSetNo = new Counter();

        boolean shoundBuildDefaultActionAcceptButton = true;

        for (String[] extAttr : activityInfo.getExtAttrs()) {
            String extAttrName = extAttr[0];
            String extAttrValue = extAttr[1];
            switch (XpdlExtendedAttribute.getAttribute(extAttrName)) {
                case VariableToProcess_VIEW:
                    Component variableToProcessView = variableToProcessBuilder.buildVariableToProcessView(activityInfo, extAttrValue);
                    if (variableToProcessView != null) {
                        variables.put(variableToProcessView.getId(), variableToProcessView);
                    }
                    break;
                case VariableToProcess_UPDATE:
                    Component variableToProcessUpdate = variableToProcessBuilder.buildVariableToProcessUpdate(activityInfo, extAttrValue);
                    if (variableToProcessUpdate != null) {
                        variables.put(variableToProcessUpdate.getId(), variableToProcessUpdate);
                    }
                    break;
                case VariableToProcess_HIDDEN:
                    Component variableToProcessHidden = variableToProcessBuilder.buildVariableToProcessHidden(activityInfo, extAttrValue);
                    if (variableToProcessHidden != null) {
                        variables.put(variableToProcessHidden.getId(), variableToProcessHidden);
                    }
                    break;
                case CHECK_ACCEPTATION:
                    String actionName = getActionName(extAttrValue);

                    Component checkAcceptation = checkAcceptationBuilder.build(extAttrValue, checkAcceptationNo.getValue());
                    if (isUniqueCheckAcceptationOnAction(actionName, checkAcceptations)) {
                        checkAcceptations.put(actionName, checkAcceptation);
                        variables.put(checkAcceptation.getId(), checkAcceptation);
                        checkAcceptationNo.increment();
                    } else {
                        throw new IllegalStateException(
                                "Akcja [" + actionName + "] ma już zdefiniowany CHECK_ACCEPTATION"
                        );
                    }
                    break;
                case SET_DEFAULT:
                    Component setDefault = setDefaultBuilder.build(extAttrValue, setDefaultNo.getValue());
                    variables.put(setDefault.getId(), setDefault);
                    setDefaultNo.increment();
                    break;
                case VARIABLE_SET:
                    VariableSet variableSet = variableSetBuilder.build(activityInfo, extAttrValue, true, true, variableSetNo.getValue());
                    variables.put(variableSet.getId(), variableSet);
                    variableSets.put(variableSet.getDtButtonVariableSetConnection(), variableSet);
                    variableSetNo.increment();
                    break;
                case VARIABLE_SET_VIEW:
                    VariableSet variableSetView = variableSetBuilder.build(activityInfo, extAttrValue, false, false,
                            variableSetNo.getValue());
                    variables.put(variableSetView.getId(), variableSetView);
                    variableSetNo.increment();
                    break;
                case DT_BUTTON:
                    DtButton dtButton = dtButtonBuilder.build(activityInfo, extAttrValue);
                    dtButtons.add(dtButton);
                    break;
                case HTTP_LINK:
                case ACTIONBUTTON:
                    HttpLink httpLink = httpLinkBuilder.build(activityInfo, extAttrValue);
                    if (shouldShowButton(httpLink.getDestination())) {
                        // Here HTTP links go into the buttons map under their action name, not
                        // beside a variable by variable id as in the plain mode.
                        buttons.put(httpLink.getActionName(), httpLink);
                    }
                    break;
                case AUTO_UPDATE:
                    List<AutoUpdate> autoUpdatesList = autoUpdateBuilder.build(activityInfo, extAttrValue);
                    addAutoUpdates(autoUpdates, autoUpdatesList);
                    break;
                case ACTION_ACCEPT_BUTTON:
                    if (actionAcceptButtonBuilder.shouldBuild(activityInfo, extAttrValue)) {
                        ActionAcceptButton actionAcceptButton = actionAcceptButtonBuilder.build(activityInfo, extAttrValue);
                        buttons.put(actionAcceptButton.getActionName(), actionAcceptButton);
                        shoundBuildDefaultActionAcceptButton = false;
                    }
                    break;
                case GENERATE_PDF_BUTTON:
                    GeneratePdfButton generatePdfButton = generatePdfButtonBuilder.build(activityInfo, extAttrValue);
                    buttons.put(generatePdfButton.getActionName(), generatePdfButton);
                    break;
                case ADD_FILE_BUTTON:
                    AddFileButton addFileButton = addFileButtonBuilder.build(activityInfo, extAttrValue);
                    buttons.put(addFileButton.getActionName(), addFileButton);
                    break;
                case BARCODE_PRINT:
                    BarcodePrintButton barcodePrintButton = barcodePrintButtonBuilder.build(activityInfo, extAttrValue);
                    buttons.put(barcodePrintButton.getActionName(), barcodePrintButton);
                    break;
                case ADDITIONAL_JS_CHECK:
                    additionalJsChecks.add(additionalJsCheckBuilder.build(extAttrValue));
                    break;
                default:
                    break;
            }
        }

        List<Component> items = new ArrayList<>();

        // The template's showLines style is passed to every item as its underline flag. A row that
        // yields no components gets no container.
        for (Row row : formTemplate.getRows()) {
            List<Component> subitems = buildRowItems(
                    activityInfo,
                    variables,
                    buttons,
                    autoUpdates,
                    additionalJsChecks,
                    row,
                    formTemplate.getStyles()
                            .getShowLines()
            );
            if (CollectionUtils.isNotEmpty(subitems)) {
                items.add(wrapSubitems(activityInfo, subitems, formTemplate, row));
            }
        }

        // On mobile every top-level container is unpacked, and each child is rewrapped in its own
        // container. A row holding [field, button] becomes two single-item rows, and the button's
        // row gets a vertical, centred, stretched layout. Items that are not containers pass
        // through unchanged.
        if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
            List<Component> flattenedItems = items
                    .stream()
                    .flatMap(item -> {
                        if (item instanceof Container) {
                            return ((Container) item).getItems()
                                    .stream()
                                    .map(component -> {
                                        Container container = columnContainerWrapper.wrap(activityInfo, Collections.singletonList(component));

                                        if (component instanceof Button) {
                                            LayoutConfig layoutConfig = new LayoutConfig();
                                            layoutConfig.setType(Layout.VBOX);
                                            layoutConfig.setPack(Pack.CENTER);
                                            layoutConfig.setAlign(Align.STRETCH);
                                            container.setLayout(layoutConfig);
                                        }

                                        return container;
                                    });
                        }
                        return Stream.of(item);
                    })
                    .collect(Collectors.toList());
            // Clearing and refilling keeps the same list instance that the remaining steps append
            // to.
            items.clear();
            items.addAll(flattenedItems);
        }
        // Done after the rows are built, once every DT_BUTTON has been collected.
        addDtButtonsToVariableSets(variableSets, dtButtons);
        // getVariableFromXpdlVariables removes each variable it places, so only variables that no
        // template item referenced remain here. Each becomes its own wrapped row after the
        // template rows. Buttons no item referenced stay in their map and are not added.
        if (MapUtils.isNotEmpty(variables)) {
            for (Component variable : variables.values()) {
                variable = attachExtrasIfNecessary(variable, autoUpdates, additionalJsChecks);

                List<Component> subitems = new ArrayList<>();
                subitems.add(buildStyledComponent(variable));

                items.add(wrapSubitems(activityInfo, subitems, formTemplate));
            }
        }

        // When shown, the default accept button panel is always the last item.
        if (shoundBuildDefaultActionAcceptButton && activityInfo.isShowButtons()) {
            items.add(buildDefaultActionAcceptButtonPanel(activityInfo));
        }

        return items;
    }

    /**
     * Per template item: set its underline flag, resolve its component, attach the auto-update and
     * JS checks, apply the template, then style it. An applet box follows the item when its
     * auto-update is applet-type. Items that resolve to nothing are logged and skipped.
     */
    private List<Component> buildRowItems(ActivityInfo activityInfo, Map<String, Component> variables, Map<String, Button> buttons,
                                          Map<String, AutoUpdate> autoUpdates, List<AdditionalJsCheck> additionalJsChecks, Row row, boolean underline) {
        List<Component> items = new ArrayList<>();
        for (Item item : row.getItems()) {
            // This writes onto the template's own Item object, so the flag stays set on the
            // template after this call.
            item.setUnderline(underline);
            Component variable = getVariableFromXpdlVariables(activityInfo, variables, buttons, item);

            if (variable != null) {
                variable = attachExtrasIfNecessary(variable, autoUpdates, additionalJsChecks);

                // Uses the returned component, since the adapter's result replaces the resolved
                // one for styling.
                variable = formTemplateAdapter.applyFormTemplate(activityInfo, variable, item);

                // Set after the template adapter has run, so on mobile a field enters styling with
                // its label on top.
                if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE && variable instanceof Field) {
                    ((Field) variable).setLabelAlign(LabelAlignment.TOP);
                }

                items.add(buildStyledComponent(variable, item));

                if (shouldBuildApplet(variable, autoUpdates)) {
                    items.add(buildApplet(autoUpdates.get(variable.getId())));
                }
            } else {
                log.warn("Nie zbudowano zmiennej o identyfikatorze " + item.getId());
            }
        }

        return items;
    }

    /**
     * VARIABLE, VARIABLE_SET and BUTTON items take their component out of the map, so each can be
     * placed once. A second item with the same id gets null and is only logged. LABEL, CHART and
     * IMAGE items build a new component each time. Any other type yields null.
     */
    private Component getVariableFromXpdlVariables(ActivityInfo activityInfo, Map<String, Component> variables, Map<String,
            Button> buttons, Item item) {
        switch (FormTemplateItemType.getItemType(item.getType())) {
            case VARIABLE:
            case VARIABLE_SET:
                return variables.remove(item.getId());
            case LABEL:
                return labelBuilder.build();
            case CHART:
                return formChartPanelBuilder.build(activityInfo, item.getChartConfig());
            case IMAGE:
                return imagePanelBuilder.build(item.getImageConfig());
            case BUTTON:
                return buttons.remove(item.getId());
            default:
                return null;
        }
    }

    /**
     * Adds to the two-argument version by also giving any Button the shared JS checks, which only
     * accept and PDF buttons actually take.
     */
    private Component attachExtrasIfNecessary(Component variable, Map<String, AutoUpdate> autoUpdates, List<AdditionalJsCheck> additionalJsChecks) {
        variable = attachExtrasIfNecessary(variable, autoUpdates);

        if (shouldAttachAdditionalJsChecks(variable)) {
            addAdditionalJsChecksToButton((Button) variable, additionalJsChecks);
        }

        return variable;
    }

    private boolean shouldAttachAdditionalJsChecks(Component variable) {
        return variable instanceof Button;
    }

    /**
     * The default button sits in its own wrapped row, and the row's layout is replaced so the
     * button is centred.
     */
    private Container buildDefaultActionAcceptButtonPanel(ActivityInfo activityInfo) {
        ActionAcceptButton actionAcceptButton = buildDefaultActionAcceptButton(activityInfo);

        List<Component> subitems = new ArrayList<>();
        subitems.add(buildStyledComponent(actionAcceptButton));

        Container container = wrapSubitems(activityInfo, subitems);
        container.setLayout(buildDefaultActionAcceptButtonPanelLayoutConfig(activityInfo));

        return container;
    }

    /**
     * Mobile gives a vertical box that centres the button and stretches it to full width; other
     * fragments give a horizontal box that centres it.
     */
    private LayoutConfig buildDefaultActionAcceptButtonPanelLayoutConfig(ActivityInfo activityInfo) {
        LayoutConfig layoutConfig = new LayoutConfig();

        if (activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE) {
            layoutConfig.setType(Layout.VBOX);
            layoutConfig.setPack(Pack.CENTER);
            layoutConfig.setAlign(Align.STRETCH);
        } else {
            layoutConfig.setType(Layout.HBOX);
            layoutConfig.setPack(Pack.CENTER);
        }

        return layoutConfig;
    }

    private ActionAcceptButton buildDefaultActionAcceptButton(ActivityInfo activityInfo) {
        return actionAcceptButtonBuilder.buildDefault(activityInfo);
    }

    /**
     * The plain preview; a null template sends buildPreviewItems down the plain path.
     */
    @Override
    public Panel buildPreview(ActivityInfo activityInfo) {
        Panel panel = buildBasePreview();

        panel.setItems(buildPreviewItems(activityInfo, null));

        return panel;
    }

    /**
     * Preview and mobile outer panels share this base, so they get the same id, distinct from the
     * form panel's.
     */
    private Panel buildBasePreview() {
        Panel panel = new Panel();
        panel.setId("activity_tab_panel");
        panel.setBorder(false);
        return panel;
    }

    /**
     * Calls the optional comments builder's preview variant; formTemplate may be null.
     */
    private Container buildCommentsContainerPreview(ActivityInfo activityInfo, FormTemplate formTemplate) {
        return commentsContainerBuilder.buildPreview(activityInfo, formTemplate);
    }

    @Override
    public Panel buildPreview(ActivityInfo activityInfo, FormTemplate formTemplate) {
        Panel panel = buildBasePreview();

        panel.setItems(buildPreviewItems(activityInfo, formTemplate));

        return panel;
    }

    /**
     * The trailing panel is added only when the activity shows buttons. Unlike buildItems,
     * simulation is not checked here. Comments preview is chosen unless a template turns comments
     * off; only then is the save-form panel considered.
     */
    private List<Component> buildPreviewItems(ActivityInfo activityInfo, FormTemplate formTemplate) {
        List<Component> items = formTemplate != null ? buildBaseItems(activityInfo, formTemplate) : buildBaseItems(activityInfo);
        // Without a template, comments are shown, as in the non-template form.
        boolean showComments = formTemplate == null || formTemplate.getSettings().getShowComments();

        if (shouldBuildButtons(activityInfo)) {
            if (showComments) {
                items.add(buildCommentsContainerPreview(activityInfo, formTemplate));
            } else if (saveFormButtonBuilder.shouldBuild(activityInfo)) {
                items.add(saveFormPanelBuilder.build(activityInfo, formTemplate));
            }
        }

        return items;
    }

    /**
     * Same as the template version with a null template, which selects the plain variables panel.
     */
    @Override
    public Panel buildMobile(ActivityInfo activityInfo) {
        return buildMobile(activityInfo, null);
    }

    /**
     * The mobile tab holds only the variables panel and, if allowed, the save-form panel, with no
     * activity info header and no comments. The inner panel scrolls horizontally, and the outer
     * wrapper takes full flex so it fills the available space.
     */
    @Override
    public Panel buildMobile(ActivityInfo activityInfo, FormTemplate formTemplate) {
        Panel panel = buildBasePreview();
        List<Component> items = new ArrayList<>();
        items.add(formTemplate != null ? buildVariablesPanel(activityInfo, formTemplate) : buildVariablesPanel(activityInfo));
        if (saveFormButtonBuilder.shouldBuild(activityInfo)) {
            items.add(saveFormPanelBuilder.build(activityInfo, formTemplate));
        }

        panel.setItems(items);
        panel.setOverflowX(Overflow.SCROLL);
        panel.setBodyBorder(false);

        Panel panelWrapper = new Panel();
        panelWrapper.setBodyBorder(false);
        panelWrapper.setFlex(WidthAndHeight.FULL_FLEX);

        panelWrapper.setItems(Collections.singletonList(panel));

        return panelWrapper;
    }

    /**
     * A button with no destination is shown. Otherwise it is shown only when its destination is
     * FORM or ALL, so links and DtButtons aimed elsewhere are left out of the form.
     */
    public boolean shouldShowButton(String destinationId) {
        if (destinationId == null) {
            return true;
        }
        Destination destination = Destination.fromId(destinationId);
        return destination == Destination.FORM || destination == Destination.ALL;
    }

}
