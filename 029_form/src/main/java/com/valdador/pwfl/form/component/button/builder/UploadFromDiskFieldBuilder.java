/*
 * Contract for building the field used to upload a file from disk for an activity.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.documents.UploadFromDiskField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface UploadFromDiskFieldBuilder {

    UploadFromDiskField build(ActivityInfo activityInfo);

}
