package com.valdador.pwfl.form.component.box.builder;

import com.valdador.pwfl.form.component.box.Box;
import com.valdador.pwfl.form.constant.AppletConfig;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Tag;
import com.valdador.pwfl.form.util.object.AutoEl;
import com.valdador.pwfl.form.util.object.AutoUpdate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Concrete implementation of {@link AppletBoxBuilder} component builder.<br>
 *
 */
@Builder("appletBoxBuilder")
public class AppletBoxBuilderImpl implements AppletBoxBuilder {

    @Override
    public Box build(AutoUpdate autoUpdate) {
        Box box = new Box();
        box.setWidth(buildWidth(autoUpdate));
        // Only the width depends on the action; every applet box has the same height.
        box.setHeight(AppletConfig.HEIGHT);
        box.setAutoEl(buildAutoEl(autoUpdate));

        return box;
    }

    /**
     * Calculates width of applet component using amount of signs in buttons name and
     * amount of margin that have to be added
     * for applet to be proper size to drawing button.<br>
     *
     * @param autoUpdate <code>AutoUpdate</code> object reference that holds auto update action data
     *
     * @return calculated width
     */
    private Integer buildWidth(AutoUpdate autoUpdate) {
        // StringUtils.length gives 0 for a null name, so a missing name still yields a width of
        // two margins. For example, a 10-letter name gives 10 * WIDTH_PER_LETTER + 2 * MARGIN.
        int textLength = StringUtils.length(autoUpdate.getButtonName());
        return (textLength * AppletConfig.WIDTH_PER_LETTER) + (2 * AppletConfig.MARGIN);
    }

    /**
     * Creates composite auto element necessary to initialize applets in browser.<br>
     *
     * @param autoUpdate <code>AutoUpdate</code> object reference that holds auto update action data
     *
     * @return applet auto element
     */
    private AutoEl buildAutoEl(AutoUpdate autoUpdate) {
        // One key serves as id, name and code, so all three always match.
        String key = buildKey(autoUpdate);
        AutoEl e = new AutoEl();
        e.setId(key);
        e.setName(key);
        e.setCode(key);
        e.setTag(Tag.APPLET);
        // The codebase is relative, and the archive set below is resolved against it.
        e.setCodebase("./Applets");
        e.setMayscript(true);
        // A task named "Print" gives the archive "Print.jar" and the key
        // "com.talrarex.applets.Print".
        e.setArchive(buildArchive(autoUpdate));
        e.setChildren(buildChildren(autoUpdate));

        return e;
    }

    /**
     * Creates applet name key from the task name of given auto update action.<br>
     */
    private String buildKey(AutoUpdate autoUpdate) {
        StringBuilder key = new StringBuilder();
        key.append("com.talrarex.applets.");
        // StringBuilder appends a null task name as the text "null".
        key.append(autoUpdate.getTaskName());
        return key.toString();
    }

    private String buildArchive(AutoUpdate autoUpdate) {
        StringBuilder archive = new StringBuilder();
        archive.append(autoUpdate.getTaskName());
        archive.append(".jar");
        return archive.toString();
    }

    /**
     * Creates children auto elements necessary for
     * applet markup structure to be properly initialized by browser.<br>
     *
     * @param autoUpdate <code>AutoUpdate</code> object reference that holds auto update action data
     *
     * @return list of children auto elements
     */
    private List<AutoEl> buildChildren(AutoUpdate autoUpdate) {
        // Every applet gets exactly these three PARAM children, in this order.
        List<AutoEl> children = new ArrayList<>();
        children.add(buildPrinterNameParam());
        children.add(buildButtonNameParam(autoUpdate));
        children.add(buildParamParam(autoUpdate));
        return children;
    }

    private AutoEl buildPrinterNameParam() {
        AutoEl el = new AutoEl();
        el.setTag(Tag.PARAM);
        el.setName("printerName");
        // The printer name is fixed for every applet and does not come from the action.
        el.setValue("Zebra  TLP2844");

        return el;
    }

    private AutoEl buildButtonNameParam(AutoUpdate autoUpdate) {
        AutoEl el = new AutoEl();
        el.setTag(Tag.PARAM);
        el.setName("buttonName");
        el.setValue(autoUpdate.getButtonName());

        return el;
    }

    private AutoEl buildParamParam(AutoUpdate autoUpdate) {
        AutoEl el = new AutoEl();
        el.setTag(Tag.PARAM);
        el.setName("param");
        // The action source is passed to the applet under the parameter name "param".
        el.setValue(autoUpdate.getActionSource());

        return el;
    }
}
