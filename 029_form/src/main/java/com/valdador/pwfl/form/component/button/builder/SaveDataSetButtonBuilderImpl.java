package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.SaveDataSetButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

/** The Class SaveDataSetButtonBuilderImpl. */
@Builder
public class SaveDataSetButtonBuilderImpl implements SaveDataSetButtonBuilder {

	/** The form translator. */
	@Autowired
	private FormTranslator formTranslator;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SaveDataSetButton build(ActivityInfo activityInfo) {
		// The button carries the process definition id, not the process instance id used by the
		// other save buttons.
		SaveDataSetButton button = new SaveDataSetButton();

		button.setText(buildText(activityInfo));
		button.setProcessDefId(activityInfo.getProcessDefId());
		// All messages are translated when the button is built, using the activity passed in.
		button.setPweNotAvailableMessage(buildPweNotAvailableMessage(activityInfo));
		button.setSuccessMessage(buildSuccessMessage(activityInfo));

		return button;
	}

	/**
	 * Builds the text.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the string
	 */
	private String buildText(ActivityInfo activityInfo) {
		// This key is shared with the save chart and save form buttons, so changing its
		// translation changes all three labels.
		return formTranslator.translateMessage(activityInfo, "Zapisz");
	}

	/**
	 * Builds the PWE not available message.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the string
	 */
	private String buildPweNotAvailableMessage(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Edytor_procesow_jest_niedostepny");
	}

	/**
	 * Builds the success message.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @return the string
	 */
	private String buildSuccessMessage(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Zestaw_danych_zostal_zapisany");
	}

}
