/*
 * Builds the translation keys under an activity by appending a type word and an id to the
 * activity's key. For example, "p.process.q.activity.a" with forActionButton("ok") gives
 * "p.process.q.activity.a.action.ok". The constructor is package-private, so activities are made
 * in this package, as by Process.forActivity.
 */
package com.talrarex.parser.wrapper;

/**
 * Key of an activity and the start of the keys of its form's elements.
 */
public class Activity extends XpdlKey {

    Activity(Process parent, String activityDefId) {
        super(parent, "activity", activityDefId);
    }

    public VariableSet forVariableSet(String variableSetId) {
        return new VariableSet(this, variableSetId);
    }

    public VariableSet forVariableSet(int variableSetNo) {
        return new VariableSet(this, variableSetNo);
    }

    public XpdlKey forActionButton(String actionName) {
        return new XpdlKey(this, "action", actionName);
    }

    public XpdlKey forHttpLink(String linkName) {
        return new XpdlKey(this, "httplink", linkName);
    }

    public XpdlKey forPdfButton(String templateName) {
        return new XpdlKey(this, "pdf", templateName);
    }

    public XpdlKey forAddFileButton(String documentClassName) {
        return new XpdlKey(this, "addfile", documentClassName);
    }
}
