/*
 * Describes one data chooser mapping as a variable-typed parameter definition, adding hidden and
 * self flags that are set once in the constructor and only read afterwards.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.workflow.variable.Variable;

/**
 * Mapping in the given datachooser.
 *
 */
public class Mapping extends ParameterDefinition<Variable> {

    private boolean hidden;
    /**
     * The false initializer is always overwritten by the constructor's argument.
     */
    private boolean self = false;

    public Mapping(String id, LocalizedString name, LocalizedString description, boolean hidden, boolean self) {
        // Every mapping gets the Types.VARIABLE type, whatever the caller passes.
        super(id, Types.VARIABLE, name, description, true, null);
        this.hidden = hidden;
        this.self = self;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelf() {
        return self;
    }
}
