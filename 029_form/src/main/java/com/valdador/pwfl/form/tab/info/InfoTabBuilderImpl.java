/*
 * Builds a read-only information tab showing details of one workflow activity: process name,
 * activity name, start and finish times, and the process creator. build gets a tab panel with id
 * info_tab_panel and a translated title, then buildItems adds a header and a vertical container of
 * display fields. All field values come from one StrutsWfAssignment looked up by process and
 * activity id and shared by the five field builders. A BaseException raised while reading them is
 * logged and leaves the tab with no items at all.
 */
package com.valdador.pwfl.form.tab.info;

import com.talrarex.util.StrutsWfAssignment;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.field.DisplayField;
import com.valdador.pwfl.form.component.field.builder.DisplayFieldBuilder;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.builder.TabBuilder;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Align;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Pack;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.LayoutConfig;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("infoTabBuilder")
@Slf4j
public class InfoTabBuilderImpl implements InfoTabBuilder {

    @Autowired
    private TabBuilder tabBuilder;
    @Autowired
    private DisplayFieldBuilder displayFieldBuilder;
    @Autowired
    private FormTranslator formTranslator;
    /**
     * Optional bean: when no UserService exists this stays null, and the creator field shows the
     * raw creator value without a full-name lookup.
     */
    @Autowired(required = false)
    private UserService userService;

    @Override
    public Panel build(ActivityInfo activityInfo) {
        Panel panel = tabBuilder.build("info_tab_panel", buildTitle(activityInfo));
        panel.setItems(buildItems(activityInfo));
        return panel;
    }

    private String buildTitle(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Informacje");
    }

    private List<Component> buildItems(ActivityInfo activityInfo) {
        // Failure handling covers the whole list: on BaseException the header that was already
        // added is dropped too, because a new empty list is returned instead.
        try {
            List<Component> items = new ArrayList<>();
            items.add(tabBuilder.buildHeader(MessageHelper.getMessage("Informacje")));
            Container fields = new Container();
            fields.setLayout(buildLayoutConfig());
            fields.setItems(buildFields(activityInfo));
            items.add(fields);
            return items;
        } catch (BaseException baseException) {
            log.error(baseException.getMessage(), baseException);
            return new ArrayList<>();
        }
    }

    /**
     * Vertical box layout, stretched across the container and packed from the start, so the
     * display fields stack top to bottom.
     */
    private LayoutConfig buildLayoutConfig() {
        LayoutConfig layoutConfig = new LayoutConfig();
        layoutConfig.setType(Layout.VBOX);
        layoutConfig.setAlign(Align.STRETCH);
        layoutConfig.setPack(Pack.START);
        return layoutConfig;
    }

    private List<Component> buildFields(ActivityInfo activityInfo) throws BaseException {
        // The assignment is fetched once and passed to each field builder, so all five values come
        // from the same lookup.
        StrutsWfAssignment strutsWfAssignment = buildStrutsWfAssignment(activityInfo);
        List<Component> items = new ArrayList<>();
        items.add(buildProcessNameInfoField(activityInfo, strutsWfAssignment));
        items.add(buildActivityNameInfoField(activityInfo, strutsWfAssignment));
        items.add(buildActivityStartTimeInfoField(activityInfo, strutsWfAssignment));
        items.add(buildActivityStopTimeInfoField(activityInfo, strutsWfAssignment));
        items.add(buildProcessCreatorInfoField(activityInfo, strutsWfAssignment));
        return items;
    }

    private StrutsWfAssignment buildStrutsWfAssignment(ActivityInfo activityInfo) {
        return StrutsWfAssignment.getWfAssignmentByQuerr(activityInfo.getProcessId(), activityInfo.getActivityId());
    }

    private DisplayField buildProcessNameInfoField(ActivityInfo activityInfo, StrutsWfAssignment strutsWfAssignment) {
        String label = formTranslator.translateMessage(activityInfo, "Nazwa_procesu");
        String value = strutsWfAssignment.getLocalizedProcessName();
        return buildActivityInfoField(label, value);
    }

    private DisplayField buildActivityNameInfoField(ActivityInfo activityInfo, StrutsWfAssignment strutsWfAssignment) {
        String label = formTranslator.translateMessage(activityInfo, "Zadanie");
        String value = strutsWfAssignment.getLocalizedActivityName();
        return buildActivityInfoField(label, value);
    }

    /**
     * The start and finish times are taken as strings exactly as the assignment returns them;
     * these getters may throw BaseException, which propagates up to buildItems.
     */
    private DisplayField buildActivityStartTimeInfoField(ActivityInfo activityInfo, StrutsWfAssignment strutsWfAssignment) throws BaseException {
        String label = formTranslator.translateMessage(activityInfo, "Data_przyjscia_zadania");
        String value = strutsWfAssignment.getActivityStartTime();
        return buildActivityInfoField(label, value);
    }

    private DisplayField buildActivityStopTimeInfoField(ActivityInfo activityInfo, StrutsWfAssignment strutsWfAssignment) throws BaseException {
        String label = formTranslator.translateMessage(activityInfo, "Data_zakonczenia_zadania");
        String value = strutsWfAssignment.getActivityFinishTime();
        return buildActivityInfoField(label, value);
    }

    private DisplayField buildProcessCreatorInfoField(ActivityInfo activityInfo, StrutsWfAssignment strutsWfAssignment) throws BaseException {
        String label = formTranslator.translateMessage(activityInfo, "Inicjator");
        String value = strutsWfAssignment.getProcessCreator();
        // The full-name lookup runs only outside simulation and only when the optional UserService
        // is present; otherwise the raw creator value is shown.
        if (!SimulationUtils.isInSimulation() && userService != null) {
            User user = userService.getUser(value, false, new String[0]);
            // If the user is found, the value becomes the full name followed by the original value
            // in brackets, so full name A B and creator ab give A B (ab); otherwise it stays ab.
            if (user != null) {
                value = user.getFullName() + " (" + value + ")";
            }
        }
        return buildActivityInfoField(label, value);
    }

    /**
     * Shared by all five fields: every label gets the INFO_TAB_LABEL_WIDTH width and an empty
     * label separator, so labels line up with nothing placed between label and value.
     */
    private DisplayField buildActivityInfoField(String label, String value) {
        DisplayField field = displayFieldBuilder.build(label, value);
        field.setLabelWidth(WidthAndHeight.INFO_TAB_LABEL_WIDTH);
        field.setLabelSeparator("");
        return field;
    }
}
