/*
 * Holds the values of one user view-configuration form as a plain Struts bean with fourteen
 * properties: thirteen kept as raw strings and one boolean. Struts fills the properties from
 * request parameters with the same names through the setters, and the handling action reads them
 * back through the getters. No `validate` or `reset` override is present, so any parsing, checking
 * or defaulting of the text values is left to the code that reads the form.
 */
package com.talrarex.struts.form;

import org.apache.struts.action.ActionForm;

public class UserViewConfForm extends ActionForm {

    /**
     * Kept as text, not a number, so an empty or non-numeric submission reaches the reader of the
     * form unchanged and must be parsed there.
     */
    private String pageSize;
    private String language;
    private String viewDocument;
    private String defaultViewName;
    private String defaultView;
    private String notifs;
    private String emails;
    private String resourceName;
    /**
     * Unlike `globalChange`, this flag is a String, so it can be null and keeps whatever text was
     * submitted instead of a converted true or false.
     */
    private String isGroup;
    /**
     * As a primitive it starts as false and can never be null, so a request that does not send
     * this parameter leaves it false.
     */
    private boolean globalChange;
    private String taskAvatar;
    private String viewAvatar;
    private String template;
    private String compactTemplate;

    public String getPageSize() {
        return pageSize;
    }

    public String getLanguage() {
        return language;
    }

    public String getViewDocument() {
        return viewDocument;
    }

    public String getDefaultViewName() {
        return defaultViewName;
    }

    public String getDefaultView() {
        return defaultView;
    }

    public String getNotifs() {
        return notifs;
    }

    public String getEmails() {
        return emails;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Because the getter is `getIsGroup`, the bean property name is `isGroup`, and the request
     * parameter and any tag referring to it must use that name, not `group`.
     */
    public String getIsGroup() {
        return isGroup;
    }

    public boolean isGlobalChange() {
        return globalChange;
    }

    public String getTaskAvatar() {
        return taskAvatar;
    }

    public String getViewAvatar() {
        return viewAvatar;
    }

    public String getTemplate() {
        return template;
    }

    public String getCompactTemplate() {
        return compactTemplate;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setViewDocument(String viewDocument) {
        this.viewDocument = viewDocument;
    }

    public void setDefaultViewName(String defaultViewName) {
        this.defaultViewName = defaultViewName;
    }

    public void setDefaultView(String defaultView) {
        this.defaultView = defaultView;
    }

    public void setNotifs(String notifs) {
        this.notifs = notifs;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public void setGlobalChange(boolean globalChange) {
        this.globalChange = globalChange;
    }

    public void setTaskAvatar(String taskAvatar) {
        this.taskAvatar = taskAvatar;
    }

    public void setViewAvatar(String viewAvatar) {
        this.viewAvatar = viewAvatar;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setCompactTemplate(String compactTemplate) {
        this.compactTemplate = compactTemplate;
    }

}
