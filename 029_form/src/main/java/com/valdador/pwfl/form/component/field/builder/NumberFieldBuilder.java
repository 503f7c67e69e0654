/*
 * Contract for building an ExtendedNumberField, either from an activity's XPDL DataField or from
 * an archive document-class index.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.form.component.field.ExtendedNumberField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.Locale;

import org.enhydra.shark.xpdl.elements.DataField;

public interface NumberFieldBuilder {

	ExtendedNumberField build(ActivityInfo activityInfo, DataField dataField, boolean readOnly, boolean hidden);

	/**
	 * Takes the locale explicitly and needs no activity or DataField.
	 */
	ExtendedNumberField build(DocumentClassIndex index, boolean readOnly, boolean hidden, Locale locale);

}
