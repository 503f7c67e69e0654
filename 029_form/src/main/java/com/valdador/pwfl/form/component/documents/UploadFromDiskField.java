/*
 * FileField subclass with no added state, built from one fixed constructor string.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.field.FileField;

public class UploadFromDiskField extends FileField {
    
    public UploadFromDiskField() {
        super("uploadFromDiskField");
    }

}
