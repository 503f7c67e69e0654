/*
 * Maps the deadlines table to a read-only JPA entity that links a process and an activity to a
 * time limit and an exception name.
 */
package com.valdador.pwfl.workflow.deadline;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "deadlines")
public class Deadline {

    /**
     * No generation strategy is declared, so the key value comes from the stored row or from the
     * caller.
     */
    @Id
    @Column
    private Long objectId;

    @Column(name = "process")
    private Long processId;

    @Column(name = "activity")
    private Long activityId;

    @Column
    private Long timeLimit;

    @Column
    private String exceptionName;

    public Long getObjectId() {
        return objectId;
    }

    public Long getProcessId() {
        return processId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    public String getExceptionName() {
        return exceptionName;
    }
}
