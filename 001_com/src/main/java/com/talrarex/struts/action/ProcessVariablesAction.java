/*
 * Lists the data fields of one process definition for administrators, with translated names and
 * type labels, for the "processVariables" view. execute checks the session and admin rights in the
 * same way as the other settings actions, then calls getDataFields. That method loads the process
 * from its XPDL package, resolves each field's type and turns every field into a ProcessVariable.
 */
package com.talrarex.struts.action;

import com.talrarex.database.workflow.processes.ProcessVariable;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.Authorization;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.core.type.ArrayType;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.support.JsonTypeBase;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.variable.VariableTypeResolver;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Widok zmiennych procesu
 */
public class ProcessVariablesAction extends Action {

	/**
	 * Looked up once when the action is created and used for every request.
	 */
	private VariableTypeResolver variableTypeResolver = SpringContext.getBean(VariableTypeResolver.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		String username = session != null ? (String) session.getAttribute("username") : null;
		
		if (session == null || username == null) {
			return mapping.findForward("disconnect");
		}
		
		//sprawdzenie czy admin
		if(! Authorization.checkIsUserAdmin(username)){
			return mapping.findForward("welcome");
		}
		
		String processDefinitionId = request.getParameter("procTypeId");
		String packageId = request.getParameter("processPackageId");

		// The process id comes from "procTypeId" and the package id from "processPackageId"; both
		// are passed to getDataFields as given.
		request.setAttribute("processVariables", getDataFields(processDefinitionId, packageId));
		request.setAttribute("processDefinitionId", processDefinitionId);
		
		return mapping.findForward("processVariables");
	}

	/**
	 * SneakyThrows lets checked exceptions from the package lookup leave this method without being
	 * declared.
	 */
	@SneakyThrows
	private List<ProcessVariable> getDataFields(String processDefinitionId, String packageId) {
		I18Nxpdl translator = new I18Nxpdl(LocaleContextHolder.getLocale());

		WorkflowProcess workflowProcess = XpdlPackageManager.getInstance().getPackage(packageId)
				.getWorkflowProcess(processDefinitionId);

		DataFields dataFields = workflowProcess.getDataFields();
		List<DataField> elements = dataFields.toElements();
		return elements.stream().map(dataField -> {
			String dataFieldId = dataField.getId();
			// The name key is built from the package, the process and the field id, so the same
			// field id in another process gets its own translation.
			String translationKey = XpdlKey.forPackage(packageId).forProcess(processDefinitionId).forDataField(dataFieldId).getKey();
			String translatedName = translator.getStringSilent(translationKey);
			Type<?> type = variableTypeResolver.guessType(dataField);
			Boolean isArray = false;

			String typeTranslationKey;
			// JSON types give their own message key. An array is unwrapped one level and marked
			// with isArray, so the key comes from its element type. Every other type uses its name
			// as the key.
			if (type instanceof JsonTypeBase) {
				typeTranslationKey = ((JsonTypeBase) type).translationKey();
			} else if (type instanceof ArrayType) {
				isArray = true;
				Type<?> elementType = ((ArrayType) type).getElementType();
				typeTranslationKey = elementType instanceof JsonTypeBase
						? ((JsonTypeBase) elementType).translationKey()
						: elementType.name();
			} else {
				typeTranslationKey = type.name();
			}

			// getOptionalMessage turns the chosen key into the type label shown for the variable.
			return new ProcessVariable(dataFieldId, translatedName,
					MessageHelper.getOptionalMessage(typeTranslationKey), isArray);
		}).collect(Collectors.toList());
	}

}
