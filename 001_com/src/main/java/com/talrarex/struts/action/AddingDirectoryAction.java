/*
 * Prepares the add-directory form: loads every device and fills the directory list with those of
 * the first device returned only, then forwards to "showAddingDirectory". It performs no session
 * or rights check itself.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Klasa wyswietlająca formatkę do dodawania katalogu
 */

public class AddingDirectoryAction extends Action
{
    public static Logger log = Logger.getLogger(AddingDirectoryAction.class);

	/**
        *
        * Metoda obsługująca uruchomienie akcji wyświetlającej formatkę dodawania katalogu
        *
        */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		log.info("******************************AddingDirectoryAction********************");
				
		ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
		
		// The "directories" argument is passed the same way the add action reloads a device for
		// its directory set.
		List<Device> devices = as.getAllDevices("directories");
		List<Directory> dirs = new ArrayList<Directory>();
		
		// With no devices the directory list stays empty rather than reading get(0).
		if(!devices.isEmpty()) {
			dirs.addAll(devices.get(0).getDirectories());
		}

		request.setAttribute("alDirectories", dirs);
		request.setAttribute("alDevices", devices);

		return mapping.findForward("showAddingDirectory");
	}
}
