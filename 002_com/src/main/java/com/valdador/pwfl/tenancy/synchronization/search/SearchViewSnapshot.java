/*
 * Carries one user search view from a synchronization request: the view's own columns as strings,
 * plus its variable and protection entries. newEntity copies the nine scalar fields into a fresh
 * UserSearchViewTable. SearchViewsSynchronization reads the two lists separately, once the view
 * row exists and has an id. All fields are plain bean properties, so the request body can be bound
 * onto them.
 */
package com.valdador.pwfl.tenancy.synchronization.search;

import com.google.common.collect.Lists;
import com.talrarex.database.UserSearchViewTable;

import java.util.List;

public class SearchViewSnapshot {

    private String viewName;

    private String viewDescr;

    private String accessLevel;

    private String source;

    /**
     * Together with viewName, this forms the lookup key for an existing view row. It is also
     * checked against the user service before the view is synchronized at all.
     */
    private String userName;

    private String values;

    private String showFormOnResult;

    private String acceptManyTasks;

    private String showSearchResultOnResult;

    /**
     * Both lists start empty, so an object built without calling the setters synchronizes no
     * variables or protections instead of failing on iteration.
     */
    private List<SearchViewProtectionSnapshot> protections = Lists.newArrayList();

    private List<SearchViewVariableSnapshot> variables = Lists.newArrayList();

    /**
     * Copies only the scalar columns and sets no id, variables or protections, so the result is a
     * new unsaved row.
     */
    public UserSearchViewTable newEntity() {
        UserSearchViewTable entity = new UserSearchViewTable();
        entity.setViewName(viewName);
        entity.setViewDescr(viewDescr);
        entity.setAccessLevel(accessLevel);
        entity.setSource(source);
        entity.setUserName(userName);
        entity.setValues(values);
        entity.setShowFormOnResult(showFormOnResult);
        entity.setAcceptManyTasks(acceptManyTasks);
        entity.setShowSearchResultOnResult(showSearchResultOnResult);
        return entity;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewDescr() {
        return viewDescr;
    }

    public void setViewDescr(String viewDescr) {
        this.viewDescr = viewDescr;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getShowFormOnResult() {
        return showFormOnResult;
    }

    public void setShowFormOnResult(String showFormOnResult) {
        this.showFormOnResult = showFormOnResult;
    }

    public String getAcceptManyTasks() {
        return acceptManyTasks;
    }

    public void setAcceptManyTasks(String acceptManyTasks) {
        this.acceptManyTasks = acceptManyTasks;
    }

    public String getShowSearchResultOnResult() {
        return showSearchResultOnResult;
    }

    public void setShowSearchResultOnResult(String showSearchResultOnResult) {
        this.showSearchResultOnResult = showSearchResultOnResult;
    }

    public List<SearchViewVariableSnapshot> getVariables() {
        return variables;
    }

    public void setVariables(List<SearchViewVariableSnapshot> variables) {
        this.variables = variables;
    }

    public List<SearchViewProtectionSnapshot> getProtections() {
        return protections;
    }

    public void setProtections(List<SearchViewProtectionSnapshot> protections) {
        this.protections = protections;
    }

}
