/*
 * Contract for building a DocumentClassChooser from the caller's ActivityInfo together with a
 * DocumentClassRight value.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.DocumentClassChooser;
import com.valdador.pwfl.form.util.enumeration.DocumentClassRight;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface DocumentClassChooserBuilder {

    DocumentClassChooser build(ActivityInfo activityInfo, DocumentClassRight documentClassRight);
}
