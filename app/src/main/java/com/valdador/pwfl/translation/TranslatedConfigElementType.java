/*
 * Lists the kinds of configuration elements whose texts are translated. Each kind carries its
 * entity class, the class of its translations and the fields translated. isStored tells the kinds
 * this enum gives classes for apart from REPORT, which has none.
 */
package com.valdador.pwfl.translation;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.translation.configElements.DocumentClassIndexTranslation;
import com.valdador.pwfl.translation.configElements.DocumentClassTranslation;
import com.valdador.pwfl.translation.configElements.LinkIndexTranslation;
import com.valdador.pwfl.translation.configElements.LinkTranslation;
import com.valdador.pwfl.translation.configElements.OrganizationalUnitTranslation;
import com.valdador.pwfl.translation.configElements.PositionTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.List;

/**
 * The kinds of configuration elements whose texts are translated: each with its entity, the entity
 * of its translations and the fields translated. REPORT's translations live with the reports.
 */
public enum TranslatedConfigElementType {
    POSITION(Position.class, PositionTranslation.class, List.of(TranslatedFieldType.NAME, TranslatedFieldType.DESCRIPTION)),
    ORGANIZATIONAL_UNIT(OrganizationalUnit.class, OrganizationalUnitTranslation.class,
            List.of(TranslatedFieldType.NAME, TranslatedFieldType.DESCRIPTION)),
    DOCUMENT_CLASS(DocumentClass.class, DocumentClassTranslation.class,
            List.of(TranslatedFieldType.NAME, TranslatedFieldType.DESCRIPTION)),
    DOCUMENT_CLASS_INDEX(DocumentClassIndex.class, DocumentClassIndexTranslation.class,
            List.of(TranslatedFieldType.NAME, TranslatedFieldType.DESCRIPTION)),
    LINK(Link.class, LinkTranslation.class, List.of(TranslatedFieldType.NAME, TranslatedFieldType.DESCRIPTION)),
    /**
     * Link indexes translate only their names.
     */
    LINK_INDEX(LinkIndex.class, LinkIndexTranslation.class, List.of(TranslatedFieldType.NAME)),
    /**
     * Both classes are null, so isStored is false and the class getters return null; check
     * isStored before using them.
     */
    REPORT(null, null, List.of(TranslatedFieldType.NAME, TranslatedFieldType.DESCRIPTION));

    private final Class<?> entityType;
    private final Class<?> translationType;
    /**
     * Built with List.of, so the lists can't be changed.
     */
    private final List<TranslatedFieldType> fieldTypes;

    TranslatedConfigElementType(Class<?> entityType, Class<?> translationType, List<TranslatedFieldType> fieldTypes) {
        this.entityType = entityType;
        this.translationType = translationType;
        this.fieldTypes = fieldTypes;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Class<?> getTranslationType() {
        return translationType;
    }

    public List<TranslatedFieldType> getFieldTypes() {
        return fieldTypes;
    }

    /** Whether the program holds this kind's elements and their translations. */
    public boolean isStored() {
        // False only for REPORT, the only constant with no entity class.
        return entityType != null;
    }
}
