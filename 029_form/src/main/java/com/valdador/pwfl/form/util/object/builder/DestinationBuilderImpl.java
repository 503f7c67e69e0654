/*
 * Creates a Destination whose id is the given value and whose error message is assembled from
 * translated text through the injected FormTranslator.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Destination;

import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("destinationBuilder")
public class DestinationBuilderImpl implements DestinationBuilder {

	/**
	 * Filled by Spring field injection; in an instance created with new outside the container this
	 * field stays null and building the message would throw NullPointerException.
	 */
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Destination build(ActivityInfo activityInfo, String destinationId) {
		Destination destination = new Destination();
		destination.setId(destinationId);
		destination.setErrorMessage(buildErrorMessage(activityInfo, destinationId));
		return destination;
	}

	private String buildErrorMessage(ActivityInfo activityInfo, String destinationId) {
		// The destination id is looked up as a data field id so that the field's translated name
		// can be placed in the message.
		DataField dataField = activityInfo.getDataFields().getDataField(destinationId);
		StringBuilder errorMessage = new StringBuilder();
		// The message is three translated parts joined by single spaces: the first message key,
		// the field's translated name, then the second message key.
		errorMessage.append(formTranslator.translateMessage(activityInfo, "Ustawienie_wartosci_pola")).append(" ");
		errorMessage.append(formTranslator.translateVariableName(activityInfo, dataField)).append(" ");
		errorMessage.append(formTranslator.translateMessage(activityInfo, "nie_powiodlo_sie"));
		return errorMessage.toString();
	}

}
