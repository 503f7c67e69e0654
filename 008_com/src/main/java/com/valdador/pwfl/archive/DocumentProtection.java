/*
 * Maps one row of pm_docclassconditionprotection: a condition, its type and a protector string
 * attached to one document class, for a user id or, when the group flag is set, a group. The
 * mapping annotations sit on the getters, so JPA reads and writes state through these accessors
 * rather than through the fields. Equality is by content, not by the generated id.
 */
package com.valdador.pwfl.archive;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Lombok's builder creates instances through the all-arguments constructor, while the no-arguments
 * constructor is the one JPA needs to instantiate rows.
 */
@Entity
@Table(name = "pm_docclassconditionprotection")
@SequenceGenerator(name = "pm_dccp_id_seq", sequenceName = "pm_dccp_id_seq")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DocumentProtection {

    private Long id;
    private DocumentClass documentClass;
    private String userId;
    private boolean isGroup;
    private String condition;
    private String conditionType;
    private String protector;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_dccp_id_seq")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * With lazy fetch the document class is loaded only when first used; the docclassid column
     * holds its key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "docclassid")
    public DocumentClass getDocumentClass() {
        return documentClass;
    }

    public void setDocumentClass(DocumentClass docClass) {
        this.documentClass = docClass;
    }

    /**
     * Named getIsGroup rather than isGroup, so the persistent property name is isGroup.
     */
    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public String getProtector() {
        return protector;
    }

    public void setProtector(String protector) {
        this.protector = protector;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof DocumentProtection) {
            final DocumentProtection other = (DocumentProtection) obj;
            // Compares the document class id instead of this row's own id, so an unsaved instance
            // equals a saved one with the same content; documentClass must be non-null on both
            // sides or this throws NullPointerException.
            return new EqualsBuilder()
                    .append(documentClass.getId(), other.documentClass.getId())
                    .append(userId, other.userId)
                    .append(isGroup, other.isGroup)
                    .append(condition, other.condition)
                    .append(conditionType, other.conditionType)
                    .append(protector, other.protector)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so equal instances get equal hashes; a null
        // documentClass throws here as well.
        return new HashCodeBuilder().
                append(documentClass.getId()).
                append(userId).
                append(isGroup).
                append(condition).
                append(conditionType).
                append(protector).
                toHashCode();
    }
}
