/*
 * Struts action that, for a session with a logged-in user, works out the amount still free to
 * allocate. It subtracts the semicolon-separated position sums from the invoice amount, floors the
 * result at zero, rounds it to cents and formats it with two fraction digits. The value is paired
 * with the id taken from "dest" and stored as request attribute "alParams" for the "respone"
 * forward. No session, no user or any exception returns null.
 */
package com.talrarex.struts.action.extensions;

import com.talrarex.util.extension.AjaxRespone;
import com.valdador.pwfl.util.SharkUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

public class SolvePrzekroczenieBudzetuAction extends Action {
	public static Logger log = Logger.getLogger(SolvePrzekroczenieBudzetuAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		log.debug("**********SolvePrzekroczenieBudzetuAction*****************");

		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("username") != null) {
			try {
				String processKey = (String) session.getAttribute("processKey");
				WfProcess wfProcess = SharkUtils.getExecutionAdministration().getProcess(processKey);
				wfProcess.process_context();
				
			
				String sParam = request.getParameter("param");
				String sSuma  = request.getParameter("param1");
				String sDestination  = request.getParameter("dest");
				double fSuma = 0;
				// **********************************
				// suma pozycji fakturowych budzetu
				// **********************************
				
				String[] asSuma = sSuma.split(";");
				// Each token must parse as a number; an empty or non-numeric token, or a missing
				// "param1", throws and ends in the catch.
				for(int i = 0; i < asSuma.length; ++i)
				{
					fSuma += new Double(asSuma[i]);
				}
				// ******************************************
				// ID budzetu
				// ******************************************
				String[] sDests = sDestination.split("=");
				sDestination = sDests[0];
				sDestination = sDestination.replace("[", "");
				sDestination = sDestination.replace("]", "");
				// kwota wysokosci faktury
				double fKwota = new Double(sParam);
				// kwota zakresu do wyboru
				double fWynik = fKwota - fSuma;
				// jesli nadpisana, to zerujemy
				if( fWynik < 0)
				{
					fWynik = 0;
				}
				
				// Rounds to cents, e.g. 10 minus 2.5 gives 7.5, then 750, then 7.5.
				double fResult = fWynik*100;
				fResult = Math.round(fResult);
				fWynik = fResult/100;
				
				String sWynik = BigDecimal.valueOf(fWynik).toPlainString();
				String[] sVal = sWynik.split("[.]");
				
				// Pads the plain string to two decimals: "7" becomes "7.00", "7.5" splits into two
				// parts and gains one "0".
				if(sVal.length == 1){
					sWynik += ".00";
				}
				if(sVal.length == 2){
					for(int h = sVal[1].length();h<2;h++){
						if(h==0)
							sWynik += ".";
						else
							sWynik += "0";
					}
				}
				
				String[] sDest = sDestination.split(",");
				AjaxRespone ajaxRespone = new AjaxRespone(sDest[0],sWynik);
				ArrayList alParams = new ArrayList();
				alParams.add(ajaxRespone);
				request.setAttribute("alParams",alParams);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
		else{
			return null;
		}

		return mapping.findForward("respone");
	}
}
