/*
 * JPA entity that stores one user's comment on a workflow activity, with its id drawn from a
 * database sequence. Besides the mapped columns, it offers two derived values: the comment time as
 * a Date built from the stored millisecond timestamp, and the commenter's real name looked up live
 * through the Shark admin interface. Both derived getters are marked transient, so they get no
 * columns.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.util.exception.ServiceException;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;

@Entity
@Table(name = "pm_activitycomments")
@SequenceGenerator(name = "pm_activitycommnets_id_seq", sequenceName = "pm_activitycomments_id_seq")
public class Comment {

    // <editor-fold defaultstate="collapsed" desc="Fields">

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_activitycommnets_id_seq")
    private Long id;
    private String processId;
    private String processDefId;
    private String activityId;
    private String activityDefId;
    private String userId;
    @Column(name = "activity_comment")
    private String comment;
    /**
     * Milliseconds since the epoch; null means no time was recorded, and getCommentDate then
     * yields null.
     */
    private Long timestamp;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Transient Fields">

    @Transient
    public Date getCommentDate() {
        if (timestamp != null) {
            return new Date(timestamp);
        } else {
            return null;
        }
    }

    @Transient
    public String getUserFullName() {
        // Each call queries Shark anew, with nothing cached, and wraps the checked BaseException
        // in the unchecked ServiceException so callers need no throws clause.
        try {
            return Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(userId);
        } catch (BaseException ex) {
            throw new ServiceException(ex);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getters and Setter">

    public Long getId() {
        return id;
    }

    public String getProcessId() {
        return processId;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityDefId() {
        return activityDefId;
    }

    public String getUserId() {
        return userId;
    }

    public String getComment() {
        return comment;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * The id is normally filled by the sequence generator when the entity is persisted.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityDefId(String activityDefId) {
        this.activityDefId = activityDefId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    // </editor-fold>

}
