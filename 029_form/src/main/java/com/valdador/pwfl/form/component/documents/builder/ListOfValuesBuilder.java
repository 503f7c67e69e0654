/*
 * Contract for turning a DocumentClassIndex into a ListOfValues field, given a read-only flag and
 * a locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.documents.ListOfValues;

import java.util.Locale;

public interface ListOfValuesBuilder {

    ListOfValues build(DocumentClassIndex index, boolean readOnly, Locale locale);

}
