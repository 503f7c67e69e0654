/*
 * Button subclass with xtype "httplink" that adds plain properties: action and activity names,
 * process and variable ids, context values, parameters, outcome, messages and display flags. Scale
 * and the other Button properties keep the behaviour they have in Button.
 */
package com.valdador.pwfl.form.component.button;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class HttpLink extends Button {

    @Getter
    @Setter
    private String actionName;

    @Getter
    @Setter
    private String activityId;

    @Getter
    @Setter
    private Map<String, Object> contextValues;

    @Getter
    @Setter
    private String errorMessage;

    @Getter
    @Setter
    private String genre;

    @Getter
    @Setter
    private Boolean isWindowConf;

    @Getter
    @Setter
    private String noFunctionFoundText;

    @Getter
    @Setter
    private String outcome;

    @Getter
    @Setter
    private List<String> parameters;

    @Getter
    @Setter
    private String processId;

    @Getter
    @Setter
    private Boolean saveForm;

    @Getter
    @Setter
    private String variableId;

    @Getter
    @Setter
    private String destination;

    @Getter
    @Setter
    private Boolean hideFrame;

    /**
     * Passes the fixed xtype up through Button's protected constructor.
     */
    public HttpLink() {
        super("httplink");
    }
}
