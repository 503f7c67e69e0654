/*
 * Holds a set of document class names; the setter stores the given set itself, so later changes by
 * the caller show through the getter.
 */
package com.valdador.pwfl.form.util.object;

import java.util.Set;

public class CheckAppendices {
    
    private Set<String> documentClassNames;

    public Set<String> getDocumentClassNames() {
        return documentClassNames;
    }

    public void setDocumentClassNames(Set<String> documentClassNames) {
        this.documentClassNames = documentClassNames;
    }

}
