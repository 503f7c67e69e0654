/*
 * Builds the upload-from-disk field by handing a new instance and the activity info to
 * FileFieldBuilder. It adds nothing of its own to the result.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.documents.UploadFromDiskField;
import com.valdador.pwfl.form.component.field.builder.FileFieldBuilder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder
public class UploadFromDiskFieldBuilderImpl implements UploadFromDiskFieldBuilder {

    @Autowired
    private FileFieldBuilder fileFieldBuilder;

    @Override
    public UploadFromDiskField build(ActivityInfo info) {
        UploadFromDiskField field = new UploadFromDiskField();
        // The cast depends on FileFieldBuilder returning an UploadFromDiskField, such as the
        // instance passed in.
        field = (UploadFromDiskField) fileFieldBuilder.build(field, info);

        return field;
    }

}
