/*
 * Composite key of a class protection entry. It identifies one resource (a user or, when isGroup
 * is true, a group) for one document class. Because it is an embedded id, equals and hashCode must
 * cover exactly the same three columns, so that persistence contexts and hash-based collections
 * treat keys with equal values as the same entry.
 */
package com.valdador.pwfl.archive;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import java.io.Serializable;
import java.util.Objects;

import lombok.NoArgsConstructor;

/**
 * Klasa odpowiedzialna za mapowanie złożonego (embeddable) klucza
 * dla tabeli <code>pm_docclassprotection</code>
 *
 * @see DocumentClassProtection
 */
@Embeddable
@NoArgsConstructor
public class DocumentClassProtectionPk implements Serializable {

    @Column(name="docclassid")
    private Long docClassId;

    @Column(name="isgroup")
    private boolean isGroup;

    @Column(name="resourceId")
    private String resourceId;

    public DocumentClassProtectionPk(Long docClassId,
                                     boolean isGroup,
                                     String resourceId) {
        this.docClassId = docClassId;
        this.isGroup = isGroup;
        this.resourceId = resourceId;
    }

    public Long getDocClassId() {
        return docClassId;
    }

    public void setDocClassId(Long docClassId) {
        this.docClassId = docClassId;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Uses an exact class match rather than instanceof, so a subclass instance never equals a
     * plain key. Objects.equals lets two null ids or two null resource ids compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentClassProtectionPk other = (DocumentClassProtectionPk) o;
        return isGroup == other.isGroup
                && Objects.equals(docClassId, other.docClassId)
                && Objects.equals(resourceId, other.resourceId);
    }

    /**
     * Hashes the same three fields that equals compares, keeping equal keys in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(docClassId, isGroup, resourceId);
    }

    @Override
    public String toString() {
        // If docClassId is null, %d prints "null" rather than failing, for example "docClassId:
        // null, isGroup: false, resourceId: x".
        return String.format("docClassId: %d, isGroup: %b, resourceId: %s",
                             this.docClassId,
                             this.isGroup,
                             this.resourceId);
    }
}
