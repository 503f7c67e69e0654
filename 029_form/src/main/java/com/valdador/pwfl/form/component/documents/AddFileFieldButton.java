/*
 * Holds the settings of a button whose type name is "addfilefieldbutton", carrying a file field
 * component and a numeric fields limit. Both are plain properties with no checks, so a null field
 * or limit is stored as given.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.field.FileField;

public class AddFileFieldButton extends Button {

    private FileField fileField;
    private Integer fieldsLimit;

    public AddFileFieldButton() {
        super("addfilefieldbutton");
    }

    public FileField getFileField() {
        return fileField;
    }

    public void setFileField(FileField fileField) {
        this.fileField = fileField;
    }

    public Integer getFieldsLimit() {
        return fieldsLimit;
    }

    public void setFieldsLimit(Integer fieldsLimit) {
        this.fieldsLimit = fieldsLimit;
    }

}
