package com.valdador.pwfl.web.services.releaseservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import lombok.Setter;

/**
 * <p>Java class for ArrayOfElementData complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfElementData", propOrder = {
    "elementData"
})
@Setter
public class ArrayOfElementData {

    // nillable lets an entry be sent as an explicitly nil element, so the list can hold null
    // entries.
    @XmlElement(name = "ElementData", nillable = true)
    protected List<ElementData> elementData;

    /**
     * Gets the value of the elementData property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getElementData().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ElementData }
     * 
     * 
     */
    public List<ElementData> getElementData() {
        // The list is created lazily, so this getter never returns null. This holds even after the
        // generated setter has stored null.
        if (elementData == null) {
            elementData = new ArrayList<ElementData>();
        }
        return this.elementData;
    }

}
