/*
 * Grants one or more process-type rights (view, create, delete, statistics, history) to a user or
 * group for the process type in procTypeId, then reloads the list of rights for that type. Without
 * a session username it forwards to "disconnect", and a non-admin goes to "welcome". The target
 * name must exist in the Shark engine's user or group store, or be "*". For each ticked right the
 * general right is looked up first: a non-zero result adds the right scoped to the process type, a
 * zero result records it as already held. The request then carries a success, a warning naming
 * held and newly added rights, or an error.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.form.ProcessProtectionForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;

/**
 *
 * Klasa Action dodająca nowy obiekt (uprawnienia) na liście uprawnien do typów procesu
 *
 */

public class AddProcessProtectionAction extends Action
{
    public static Logger log = Logger.getLogger(AddProcessProtectionAction.class);
	/**
	 *
	 * Metoda odpowiedzialna za sprawdzenie, czy użytkownik lub grupa
	 * istnieje w naszej bazie danych. Jesli tak, dodaje zadane uprawnienia.
	 * Potem tworzy liste wszystkich uzytkownikow
	 * i grup z uprawnieniami do wybranego typu procesu.
	 *
	 */

    @Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
    	ProcessProtectionForm processProtectionForm = (ProcessProtectionForm)form;

        log.info("******************************AddProcessProtectionAction********************");

    	HttpSession session = request.getSession(false);

        if( session!=null && session.getAttribute("username")!=null )
        {
			// The admin check comes before any parameter is read, so non-admins change nothing and
			// see no list.
			if (!Authorization.checkIsUserAdmin((String) session.getAttribute("username")))
			{
				return mapping.findForward("welcome");
			}
			String procTypeId = request.getParameter("procTypeId");
			// With a missing or empty procTypeId nothing is granted or listed, and the page is
			// shown without alProcessProtection.
			if( procTypeId!=null && procTypeId.compareToIgnoreCase("")!=0 )
			{
				String isGroup=processProtectionForm.getIsGroup();
				// new Boolean(String) yields true only for "true" in any letter case; null or any
				// other text means the name is treated as a user.
				boolean bGroup = new Boolean(isGroup);

				try
				{
					// The Shark engine is used here only to confirm that the user or group exists.
					Shark sh = Shark.getInstance();
					UserGroupAdministration userGroupAdministration = sh.getAdminInterface().getUserGroupAdministration();

					/*
					 * Sprawdzenie, czy user lub grupa sa w bazie systemu
					 */
					if(((!bGroup && userGroupAdministration.doesUserExist(processProtectionForm.getUserName())) ||
										(bGroup && userGroupAdministration.doesGroupExist(processProtectionForm.getUserName())) ||
										processProtectionForm.getUserName().compareTo("*")==0))
					{
						// The five lookups below all run before any right is added and use the
						// right paths without procTypeId; a result of 0 is read as the right
						// already being held.
						if (!processProtectionForm.isEmpty())
						{
							//Sprawdzane jest czy istnieje juz przypisanie do wyświetlania listy procesow
							int nViewRight = Authorization.checkRight(RightTreeBuilder.builder().system().workflow().processes().view().build(),
								processProtectionForm.getUserName(), bGroup,
								false);

							//Sprawdzane jest czy istnieje juz przypisanie do tworzenia procesow
							int nCreateRight = Authorization.checkRight(RightTreeBuilder.builder().system().workflow().processes().create().build(),
								processProtectionForm.getUserName(), bGroup,
								false);

							//Sprawdzane jest czy istnieje juz przypisanie do usuwania procesow
							int nDeleteRight = Authorization.checkRight(RightTreeBuilder.builder().system().workflow().processes().delete().build(),
								processProtectionForm.getUserName(), bGroup,
								false);

							//Sprawdzane jest czy istnieje juz przypisanie do podgladu statystyk procesu
							int nStatsRight = Authorization.checkRight(RightTreeBuilder.builder().system().workflow().processes().stats().build(),
								processProtectionForm.getUserName(), bGroup,
								false);

							//Sprawdzane jest czy istnieje juz przypisanie do podgladu historii procesu
							int nHistRight = Authorization.checkRight(RightTreeBuilder.builder().system().workflow().processes().history().build(),
								processProtectionForm.getUserName(), bGroup,
								false);

							// overrideTypes collects labels of ticked rights skipped as already
							// held, addedTypes those granted now; both feed only the message text.
							List<String> overrideTypes = new ArrayList<>();
							List<String> addedTypes = new ArrayList<>();
							
							// Each of the five blocks follows this pattern: an unticked right is
							// ignored, a ticked one is added under procTypeId when its lookup was
							// non-zero, otherwise its label goes to overrideTypes.
							if (processProtectionForm.getViewProcess()) {
								if (nViewRight != 0) {
									Authorization.addRight(RightTreeBuilder.builder().system().workflow().processes().view()
										.custom(procTypeId).build(), processProtectionForm.getUserName(), bGroup);
									addedTypes.add(MessageHelper.getMessage("Podglad_procesu"));
								} else {
									overrideTypes.add(MessageHelper.getMessage("Podglad_procesu"));
								}
							}

							if(processProtectionForm.getCreateProcess()) {
								if (nCreateRight != 0) {
									Authorization.addRight(RightTreeBuilder.builder().system().workflow().processes().create()
										.custom(procTypeId).build(), processProtectionForm.getUserName(), bGroup);
									addedTypes.add(MessageHelper.getMessage("Tworzenie_procesu"));
								} else {
									overrideTypes.add(MessageHelper.getMessage("Tworzenie_procesu"));
								}
							}

							if(processProtectionForm.getDeleteProcess()) {
								if (nDeleteRight != 0) {
									Authorization.addRight(RightTreeBuilder.builder().system().workflow().processes().delete()
										.custom(procTypeId).build(), processProtectionForm.getUserName(), bGroup);
									addedTypes.add(MessageHelper.getMessage("Usuwanie_procesu"));
								} else {
									overrideTypes.add(MessageHelper.getMessage("Usuwanie_procesu"));
								}
							}

							if(processProtectionForm.getStatsProcess()) {
								if (nStatsRight != 0) {
									Authorization.addRight(RightTreeBuilder.builder().system().workflow().processes().stats()
										.custom(procTypeId).build(), processProtectionForm.getUserName(), bGroup);
									addedTypes.add(MessageHelper.getMessage("Statystyki"));
								} else {
									overrideTypes.add(MessageHelper.getMessage("Statystyki"));
								}
							}

							if(processProtectionForm.getHistoryProcess()) {
								if (nHistRight != 0) {
									Authorization.addRight(RightTreeBuilder.builder().system().workflow().processes().history()
										.custom(procTypeId).build(), processProtectionForm.getUserName(), bGroup);
									addedTypes.add(MessageHelper.getMessage("Historie_wszystkich_procesow"));
								} else {
									overrideTypes.add(MessageHelper.getMessage("Historie_wszystkich_procesow"));
								}
							}
							
							// Any skipped right makes the outcome a warning even if others were
							// added; ticking view and create with view already held gives the
							// override text naming view, then " | " and the partial-additions text
							// naming create.
							if (!overrideTypes.isEmpty()) {
								String message =  MessageHelper.getMessage("protection.error.override") + ": ";
								message += String.join(", ", overrideTypes);
								if (!addedTypes.isEmpty()) {
									message += " | " + MessageHelper.getMessage("Dodane_uprawnienia_czastkowe") + ": ";
									message += String.join(", ", addedTypes);
								}
								request.setAttribute("messageType", "warning");
								request.setAttribute("message", message);
							}
							else {
								// Only a request where every ticked right was newly added is
								// marked as an audit success.
								request.setAttribute("message", MessageHelper.getMessage("Dodano_uprawnienie"));
								request.setAttribute("messageType", "success");
								request.setAttribute("auditSuccess", true);
							}
						}
						else //jesli nie zostalo wybrane żadne prawo
						{
							// The form reports no right ticked, so no lookup or add is made.
							request.setAttribute("message", MessageHelper.getMessage("Wybierz_przynajmniej_jedno_uprawnienie"));
							request.setAttribute("messageType", "error");
						}
					}
					else
					{
						// Reached when the name is neither an existing user or group of the chosen
						// kind nor "*".
						request.setAttribute("message", MessageHelper.getMessage("protection.resource.error"));
						request.setAttribute("messageType", "error");
					}
				}
				catch (Exception be)
				{
					// The exception text is shown directly as the page message.
					log.error(be.getMessage(), be);
					request.setAttribute("message", be.getMessage());
					request.setAttribute("messageType", "error");
				}

				// The list is rebuilt after the try block, so it appears for success, warning and
				// error alike.
				ProcessProtectionAction processProtectionAction = new ProcessProtectionAction();
				ArrayList alProcessProtection = processProtectionAction.GetUserRightList(procTypeId);
				request.setAttribute("alProcessProtection", alProcessProtection);
			}
            return mapping.findForward("showNewProcessProtections");
        }
        else
        {
            return mapping.findForward("disconnect");
        }
    }

}
