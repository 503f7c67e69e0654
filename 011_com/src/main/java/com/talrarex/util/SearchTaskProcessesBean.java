/*
 * Carries the criteria of a process and task search as a single object, built in one constructor
 * call that copies each argument into its field. The fields fall into process filters, task
 * filters, and a set of show_ fields. Lombok generates an accessor and mutator for every field,
 * and nothing is validated or converted on the way in.
 */
package com.talrarex.util;

import com.talrarex.struts.form.VariableListForm;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok derives accessor names from the field names as written, so sDateStart is read through
 * getSDateStart and show_procDescr through getShow_procDescr.
 */
@Getter
@Setter
public class SearchTaskProcessesBean {
    /**
     * The fields have no access modifier, so code in the same package can read and write them
     * without going through the Lombok accessors.
     */
    VariableListForm[] variableListForm;
    String sDateStart;
    String sDateFinish;
    String sDateStart2;
    String sDateFinish2;
    String sProcName;
    String sProcStatus;
    String sProcDescr;
    String sProcInitiator;
    String useProcessValues;
    String taskName;
    String taskStatus;
    String taskUser;
    String taskStart;
    String taskFinish;
    String taskStart2;
    String taskFinish2;
    String taskDadline;
    String useTaskValues;
    String sOnlyActiveTask;
    String sOnlyLoggedUserTask;
    String taskDeadlineName;
    /**
     * The show_ fields are kept as plain strings, exactly as the caller passed them, and this
     * class never interprets them.
     */
    String show_procDescr; 
    String show_procFinish;
    String show_procInitiator;
    String show_procName;
    String show_procStart;
    String show_procStatus;
    String show_procType;
    String show_realizationPercent;
    String show_taskDeadline;
    String show_taskFinish;
    String show_taskName;
    String show_taskStart;
    String show_taskStatus;
    String show_taskUser;
    String show_taskDeadlineName;

    /**
     * This is the only constructor and Lombok adds no other, so every instance needs all 37
     * arguments in this exact order. Because nearly all of them are Strings, swapping two
     * neighbouring arguments compiles without error and simply stores values in the wrong fields.
     */
    public SearchTaskProcessesBean(VariableListForm[] variableListForm, String dateStart, String dateFinish,
            String dateStart2, String dateFinish2, String procName, String procStatus, String procDescr,
            String procInitiator, String useProcessValues, String taskName, String taskStatus, String taskUser,
            String taskStart, String taskFinish, String taskStart2, String taskFinish2, String taskDadline,
            String useTaskValues, String onlyActiveTask, String onlyLoggedUserTask, String taskDeadlineName,
            String show_procDescr, String show_procFinish, String show_procInitiator, String show_procName,
            String show_procStart, String show_procStatus, String show_procType, String show_realizationPercent,
            String show_taskDeadline, String show_taskFinish, String show_taskName, String show_taskStart,
            String show_taskStatus, String show_taskUser, String show_taskDeadlineName) {
        super();
        this.variableListForm = variableListForm;
        // The parameters here drop the s prefix, so they do not shadow the fields and no this
        // qualifier is needed.
        sDateStart = dateStart;
        sDateFinish = dateFinish;
        sDateStart2 = dateStart2;
        sDateFinish2 = dateFinish2;
        sProcName = procName;
        sProcStatus = procStatus;
        sProcDescr = procDescr;
        sProcInitiator = procInitiator;
        this.useProcessValues = useProcessValues;
        this.taskName = taskName;
        this.taskStatus = taskStatus;
        this.taskUser = taskUser;
        this.taskStart = taskStart;
        this.taskFinish = taskFinish;
        this.taskStart2 = taskStart2;
        this.taskFinish2 = taskFinish2;
        this.taskDadline = taskDadline;
        this.useTaskValues = useTaskValues;
        // The parameters onlyActiveTask and onlyLoggedUserTask land in the prefixed fields
        // sOnlyActiveTask and sOnlyLoggedUserTask.
        sOnlyActiveTask = onlyActiveTask;
        sOnlyLoggedUserTask = onlyLoggedUserTask;
        this.taskDeadlineName = taskDeadlineName;
        this.show_procDescr = show_procDescr;
        this.show_procFinish = show_procFinish;
        this.show_procInitiator = show_procInitiator;
        this.show_procName = show_procName;
        this.show_procStart = show_procStart;
        this.show_procStatus = show_procStatus;
        this.show_procType = show_procType;
        this.show_realizationPercent = show_realizationPercent;
        this.show_taskDeadline = show_taskDeadline;
        this.show_taskFinish = show_taskFinish;
        this.show_taskName = show_taskName;
        this.show_taskStart = show_taskStart;
        this.show_taskStatus = show_taskStatus;
        this.show_taskUser = show_taskUser;
        this.show_taskDeadlineName = show_taskDeadlineName;
    }

}
