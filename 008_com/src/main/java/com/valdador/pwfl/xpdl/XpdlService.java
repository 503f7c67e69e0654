package com.valdador.pwfl.xpdl;

import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;

import org.w3c.dom.Document;

/**
 * Service for validating XPDL package documents and comparing two parsed packages.
 */
public interface XpdlService {

    /**
     * Throws XpdlPackageValidationException when the document fails package validation.
     */
    void validate(Document xml) throws XpdlPackageValidationException;
    
    /**
     * Gives object which contains new package differences from its children objects.
     * Any missed objects are absent from new package, if any new ones exists they would be [ADDED].
     * 
     * @param oldPackage
     * @param newPackage
     * @return object which contains differences between a {@code oldPackage} and {@code newPackage}
     */
    XpdlElement getXpdlPackageDifferences(org.enhydra.shark.xpdl.elements.Package oldPackage,
            org.enhydra.shark.xpdl.elements.Package newPackage);

}
