/*
 * Panel subtype that carries form-level declarations (event handlers, actions, validators, context
 * criteria, properties and formal parameters) beside the inherited panel settings; Lombok
 * generates its accessors, and its equals and hashCode also compare whatever Panel's own equals
 * compares.
 */
package com.valdador.pwfl.form.component.panel;

import com.valdador.pwfl.form.util.object.FormalParameterInfo;
import com.valdador.pwfl.workflow.form.action.declaration.ActionDeclaration;
import com.valdador.pwfl.workflow.form.eventaction.EventHandlers;
import com.valdador.pwfl.workflow.form.validator.declaration.ValidatorDeclaration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A special panel dedicated to displaying the main part of the form view.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class ValdadorForm extends Panel {

    private List<EventHandlers> eventHandlers;

    private List<ActionDeclaration> actions;

    private List<ValidatorDeclaration> validators;

    private Set<String> contextCriteria;

    private String contextMap;

    private Map<String, Object> properties;

    private Map<String, FormalParameterInfo> formalParameters;

    private String xpdl;

    public ValdadorForm() {
        // Passes the fixed xtype "suncodeform" instead of Panel's default "panel"; no constructor
        // here accepts any other xtype.
        super("suncodeform");
    }

}
