/*
 * Carries task and process search criteria, plus matching show_ strings, from a Struts request,
 * all read and written through Lombok accessors. Task fields start as empty strings at
 * declaration, and the constructor sets some process fields to empty strings, while the other
 * fields start null. Validation and reset do nothing, so bound values stay as submitted.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

@Getter
@Setter
public class TaskBeanForm extends ActionForm{
    /**
     * Empty-string defaults let callers read these task criteria without a null check until a
     * request binds other values.
     */
    private String taskName = "";
    private String taskStatus = "";
    private String taskUser = "";
    private String taskStart = "";
    private String taskFinish = "";
    private String taskStart2 = "";
    private String taskFinish2 = "";
    private String taskDadline = "";

    /**
     * useProcessValues is set to "" in the constructor, but useTaskValues and the flag strings
     * below stay null until bound.
     */
    private String useProcessValues;
    private String useTaskValues;

    private String onlyActiveTask;
    private String onlyLoggedUserTask;
    private String taskDeadlineName = "";
    
    private String resultsInOneRow;
    
    private String procType ;
    private String procName ;
    private String procStatus ;
    private String procDescr ;
    private String procInitiator ;
    /**
     * Unlike the process fields above, procStart through realizationPercent are not set in the
     * constructor and stay null.
     */
    private String procStart ;
    private String procFinish ;
    private String procStart2 ;
    private String procFinish2 ;
    private String realizationPercent ;

    /**
     * Lombok keeps the underscore in these accessor names, giving for example getShow_taskName and
     * setShow_taskName.
     */
    private String show_taskName;
    private String show_taskStatus;
    private String show_taskUser;
    private String show_taskStart;
    private String show_taskFinish;
    private String show_taskDeadline;
    private String show_taskDeadlineName;
    private String show_resultsInOneRow;
    private String show_procType;
    private String show_procName;
    private String show_procStatus;
    private String show_procDescr;
    private String show_procInitiator;
    private String show_procStart;
    private String show_procFinish;
    private String show_realizationPercent;
    
    /**
     * Only these seven fields get "" here, and every other field declared without a value keeps
     * null.
     */
    public TaskBeanForm(){
        useProcessValues = "";
        procType = "";
        procName = "";
        procStatus = "";
        procDescr = "";
        procInitiator = "";
        resultsInOneRow = "";
    }
    
    public ActionErrors validate(final ActionMapping mapping,final HttpServletRequest request){
    	return null;
    }
    
    public void reset(final ActionMapping mapping,final HttpServletRequest request){
    }
}
