/*
 * Builds the modal user-authorization window. It holds a framed form panel that shows the current
 * user id read-only and a required password field, followed by an authorize button and a close
 * button. Every label and message is translated for the activity through FormTranslator, and each
 * button comes from its own builder.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.AuthorizeUserButton;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.CloseAuthorizationWindowButton;
import com.valdador.pwfl.form.component.button.builder.AuthorizeUserButtonBuilder;
import com.valdador.pwfl.form.component.button.builder.CloseAuthorizationWindowButtonBuilder;
import com.valdador.pwfl.form.component.field.TextField;
import com.valdador.pwfl.form.component.field.builder.TextFieldBuilder;
import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.component.window.AuthorizationWindow;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.InputType;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("authorizationWindowBuilder")
public class AuthorizationWindowBuilderImpl implements AuthorizationWindowBuilder {

	@Autowired
	private TextFieldBuilder textFieldBuilder;

	@Autowired
	private AuthorizeUserButtonBuilder authorizeUserButtonBuilder;

	@Autowired
	private CloseAuthorizationWindowButtonBuilder closeAuthorizationWindowButtonBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public AuthorizationWindow build(ActivityInfo activityInfo) {
		// An AuthorizationWindow rather than a plain Window, configured as modal with a user-check
		// icon class.
		AuthorizationWindow window = new AuthorizationWindow();
		window.setModal(true);
		window.setIconCls("dvnt-icon-user-check");
		window.setTitle(buildTitle(activityInfo));
		window.setItems(buildItems(activityInfo));
		return window;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Autoryzacja_uzytkownika");
	}

	private List<Component> buildItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		items.add(buildAuthorizationPanel(activityInfo));
		return items;
	}

	/**
	 * The frame is on and the buttons are centred. The buttons go in the panel's button list,
	 * separate from the field items.
	 */
	private FormPanel buildAuthorizationPanel(ActivityInfo activityInfo) {
		FormPanel formPanel = new FormPanel();
		formPanel.setFrame(true);
		formPanel.setButtonAlign(ButtonAlignment.CENTER);
		formPanel.setItems(buildPanelItems(activityInfo));
		formPanel.setButtons(buildButtons(activityInfo));
		return formPanel;
	}

	/**
	 * List order sets display order: user id first, then password.
	 */
	private List<Component> buildPanelItems(ActivityInfo activityInfo) {
		List<Component> items = new ArrayList<>();
		items.add(buildUserIdField(activityInfo));
		items.add(buildUserPasswordField(activityInfo));
		return items;
	}

	/**
	 * The value is prefilled from the activity's user id and the field is read-only, so the
	 * password is the only input in this window.
	 */
	private TextField buildUserIdField(ActivityInfo activityInfo) {
		TextField field = textFieldBuilder.build(buildUserIdFieldLabel(activityInfo));
		field.setReadOnly(true);
		field.setValue(activityInfo.getUserId());
		return field;
	}

	private String buildUserIdFieldLabel(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Uzytkownik");
	}

	/**
	 * Uses the password input type and marks the field as not allowed blank. The translated
	 * Podaj_haslo text is attached as the message for an empty value.
	 */
	private TextField buildUserPasswordField(ActivityInfo activityInfo) {
		TextField field = textFieldBuilder.build(buildUserPasswordFieldLabel(activityInfo));
		field.setInputType(InputType.PASSWORD);
		field.setAllowBlank(false);
		field.setBlankText(buildUserPasswordFieldBlankText(activityInfo));
		return field;
	}

	private String buildUserPasswordFieldLabel(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Haslo");
	}

	private String buildUserPasswordFieldBlankText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Podaj_haslo");
	}

	/**
	 * Authorize is added before close, so it comes first in the button row.
	 */
	private List<Button> buildButtons(ActivityInfo activityInfo) {
		List<Button> buttons = new ArrayList<>();
		buttons.add(buildAuthorizeUserButton(activityInfo));
		buttons.add(buildCloseAuthorizationWindowButton(activityInfo));
		return buttons;
	}

	private AuthorizeUserButton buildAuthorizeUserButton(ActivityInfo activityInfo) {
		return authorizeUserButtonBuilder.build(activityInfo);
	}

	private CloseAuthorizationWindowButton buildCloseAuthorizationWindowButton(ActivityInfo activityInfo) {
		return closeAuthorizationWindowButtonBuilder.build(activityInfo);
	}

}
