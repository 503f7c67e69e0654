/*
 * Builds one DataField element for a non-array process variable of a basic type. Optional creation
 * and modification dates are written as extended attributes. Each factory method fixes the basic
 * type string, and the date setters may be called in any order before buildElement.
 */
package com.valdador.pwfl.xpdl.builder;

import java.time.LocalDateTime;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A process variable as an XPDL data field of a basic type.
 */
class XpdlVariableBuilder extends XpdlBaseBuilder {

    private final String id;
    private final String name;
    /**
     * Only the factories below set this, so it is one of STRING, INTEGER, FLOAT, BOOLEAN or
     * DATETIME.
     */
    private final String basicType;
    private LocalDateTime creationDate;
    private LocalDateTime modificationDate;

    private XpdlVariableBuilder(String id, String name, String basicType) {
        this.id = id;
        this.name = name;
        this.basicType = basicType;
    }

    public static XpdlVariableBuilder createString(String id, String name) {
        return new XpdlVariableBuilder(id, name, "STRING");
    }

    public static XpdlVariableBuilder createInteger(String id, String name) {
        return new XpdlVariableBuilder(id, name, "INTEGER");
    }

    public static XpdlVariableBuilder createFloat(String id, String name) {
        return new XpdlVariableBuilder(id, name, "FLOAT");
    }

    public static XpdlVariableBuilder createBoolean(String id, String name) {
        return new XpdlVariableBuilder(id, name, "BOOLEAN");
    }

    /**
     * Writes the same DATETIME basic type as createDateTime, so a date variable and a date-time
     * variable look alike in the output.
     */
    public static XpdlVariableBuilder createDate(String id, String name) {
        return new XpdlVariableBuilder(id, name, "DATETIME");
    }

    public static XpdlVariableBuilder createDateTime(String id, String name) {
        return new XpdlVariableBuilder(id, name, "DATETIME");
    }

    public XpdlVariableBuilder withCreationDate(LocalDateTime creationDate) {
        this.creationDate = creationDate;
        return this;
    }

    public XpdlVariableBuilder withModificationDate(LocalDateTime modificationDate) {
        this.modificationDate = modificationDate;
        return this;
    }

    @Override
    public Element buildElement(Document document) {
        Element dataField = createElement(document, "DataField");
        dataField.setAttribute("Id", id);
        // Every data field is written as a single value, since no factory takes an array flag.
        dataField.setAttribute("IsArray", "FALSE");
        dataField.setAttribute("Name", name);
        Element dataType = createElement(document, "DataType");
        Element type = createElement(document, "BasicType");
        type.setAttribute("Type", basicType);
        dataType.appendChild(type);
        dataField.appendChild(dataType);
        // The ExtendedAttributes element is added only when at least one date is set; with both
        // null the field carries type information alone. Each date goes through formatDateTime,
        // the same formatting the process header uses.
        if (creationDate != null || modificationDate != null) {
            Element extendedAttributes = createElement(document, "ExtendedAttributes");
            if (creationDate != null) {
                addExtendedAttribute(document, extendedAttributes, "CREATION_DATE", formatDateTime(creationDate));
            }
            if (modificationDate != null) {
                addExtendedAttribute(document, extendedAttributes, "MODIFICATION_DATE", formatDateTime(modificationDate));
            }
            dataField.appendChild(extendedAttributes);
        }
        return dataField;
    }
}
