/*
 * Shows the replacements view for a process definition and offers a static lookup of that
 * definition's replacements. execute only passes procTypeId on to the "replaceVariables" view.
 * getReplacements loads every replacement from ReplacementService and converts the matching ones
 * to DTOs.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.Replacement;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.ReplacementDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.service.ReplacementService;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Widok zamiennikow
 */
@Slf4j
public class ReplaceVariablesAction extends Action
{
	
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{	
		String processDefinitionId = request.getParameter("procTypeId");
		request.setAttribute("procTypeId", processDefinitionId);
		return mapping.findForward("replaceVariables");
	}
	
	public static List<ReplacementDto> getReplacements(String processDefinitionId){
		ReplacementService replacementService = SpringContext.getBean(ReplacementService.class);
		List<Replacement> replacements = replacementService.getAll();
		// Filtering happens in memory after loading all replacements. equals is called on each
		// replacement's id, so a null processDefinitionId matches none and gives an empty list.
		return replacements.stream()
				.filter(replacement -> replacement.getProcessDefId().equals(processDefinitionId))
				.map(replacement -> replacementService.toDto(replacement)).collect(Collectors.toList());
	}
	
}
