/*
 * Returns the component list that may hold an edit-mode button for an activity. build first checks
 * sequentialActivityService.hasFeature; when it holds, the button is added only for a history view
 * whose process and activity ids are both non-blank and for which canOpenActivity returns TRUE for
 * the name from SessionUtils.getLoggedUserName(). In every other case the result is empty.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.activity.sequential.SequentialActivityService;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("editActivityItemBuilder")
public class EditActivityItemBuilderImpl implements EditActivityItemBuilder {

	@Autowired
	private FormTranslator formTranslator;
	@Autowired
	private SequentialActivityService sequentialActivityService;
	@Autowired
	private TransactionWrapper transactionWrapper;

	@Override
	public List<Component> build(ActivityInfo activityInfo, Boolean isHistory) {
		// Items are built only when hasFeature returns true; otherwise an empty, modifiable list
		// is returned.
		if (this.sequentialActivityService.hasFeature()) {
			return buildSequentialItemsContainer(activityInfo, isHistory);
		}
		return new LinkedList<Component>();
	}

	private List<Component> buildSequentialItemsContainer(ActivityInfo activityInfo, Boolean isHistory) {
		// Boolean.TRUE.equals treats a null isHistory, or a null or FALSE from shouldDisplay, as
		// no; the lists returned here come from List.of and cannot be modified, unlike the empty
		// LinkedList returned by build.
		if (Boolean.TRUE.equals(isHistory)
				&& Boolean.TRUE.equals(shouldDisplay(activityInfo.getProcessId(), activityInfo.getActivityId()))) {
			return List.of(buildEditModeButton(activityInfo.getLocale()));
		} else {
			return List.of();
		}
	}

	private Component buildEditModeButton(Locale locale) {
		Button editButton = new Button();
		editButton.setText(this.formTranslator.translateMessage(locale, "Przejdz_do_trybu_edycji"));
		// The id is fixed, so every button built here carries the same id.
		editButton.setId("goToEditModeButton");
		return editButton;
	}

	private Boolean shouldDisplay(String processId, String activityId) {
		if (StringUtils.isBlank(processId) || StringUtils.isBlank(activityId)) {
			return Boolean.valueOf(false);
		}
		return sequentialActivityService.canOpenActivity(processId, activityId, SessionUtils.getLoggedUserName());
	}

}
