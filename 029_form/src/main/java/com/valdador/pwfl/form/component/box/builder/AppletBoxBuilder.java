package com.valdador.pwfl.form.component.box.builder;

import com.valdador.pwfl.form.component.box.Box;
import com.valdador.pwfl.form.util.object.AutoUpdate;

/**
 * Component builder responsible for creating {@link Box} objects.<br>
 *
 */
public interface AppletBoxBuilder {

    /**
     * Creates new {@link Box} object containing applet described by given {@link AutoUpdate} object.<br>
     *
     * @param autoUpdate <code>AutoUpdate</code> object reference that holds auto update action data
     *
     * @return created applet <code>Box</code> object
     */
    Box build(AutoUpdate autoUpdate);
}
