/*
 * Contract for building the archive document search button from an ActivityInfo.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveButton;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface SearchDocumentsInArchiveButtonBuilder {

    SearchDocumentsInArchiveButton build(ActivityInfo activityInfo);

}
