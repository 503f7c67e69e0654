/*
 * Handles an admin's request to create an archive directory on a device, then rebuilds the
 * directory list for the result page. execute checks the admin right, reads the form parameters,
 * and resolves the optional parent directory and the device. It passes them to validateForm, which
 * writes an error message into the request and returns false at the first failed check. A
 * Directory is built and handed to the archive storage service only when validation passes; a
 * failure there is logged and its message shown. For any admin, every directory is then reloaded
 * with its device and free space and converted to DTOs for the "showNewDirectories" view.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.web.dto.archive.DirectoryDto;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Klasa odpowiedzialna za dodawanie katalogu
 */

public class AddDirectoryAction extends Action {

	private static final Logger log = LoggerFactory.getLogger(AddDirectoryAction.class);
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws SQLException 
	{
		HttpSession session = request.getSession(false);
		String userName = (String)session.getAttribute("username");
		
		// A result of 0 from checkRight is treated as holding the admin right; any other value
		// only logs and forwards to the welcome page.
		int rights = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), userName, false, false);
		
		if(rights == 0) { 
			
			String directoryName = request.getParameter("directoryName");
			String directorySize = request.getParameter("directorySize");
			String directoryTreshold = request.getParameter("directoryTreshold");
			String rootDirectory = request.getParameter("rootDirectory");
			String deviceId = request.getParameter("deviceName");
			
			ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
			
			Directory rootDir = null;
			// An empty rootDirectory parameter leaves rootDir null, which the duplicate-name check
			// reads as a top-level directory on the device.
			if (!StringUtils.isEmpty(rootDirectory)) {
				rootDir = as.getDirectory(new Long(rootDirectory));
			}
			// A blank deviceName skips both validation and creation and only sets an error, but
			// the list below is still rebuilt.
			if (StringUtils.isNotBlank(deviceId)) {
				
				// The lookup result is passed on unchecked because validateForm handles a null
				// device itself.
				Device device = as.getDeviceById(new Long(deviceId));
				boolean valid = validateForm(request, directoryName, directorySize, directoryTreshold, rootDir, device, as);
				if (valid) {
					Directory directory = new Directory();
					directory.setDevice(device);
					directory.setRootDir(rootDir);
					directory.setDirectoryName(directoryName);
					// Both conversions repeat parses that validateForm already did successfully
					// before returning true.
					directory.setDirectorySize(new Long(directorySize));
					directory.setDirectoryThreshold(new Long(directoryTreshold));
					try {
						as.createDirectory(directory);
						request.setAttribute("message", MessageHelper.getMessage("Katalog_zostal_pomyslnie_dodany") + ".");
						request.setAttribute("auditSuccess", true);
						// Read after createDirectory returns, so the audit parameter carries the
						// id of the stored directory.
						request.setAttribute("auditExtraParam", "directoryId=" + directory.getId());
						// The continueAdd request parameter is echoed back unchanged as an
						// attribute.
						request.setAttribute("continueAdd", request.getParameter("continueAdd"));
					} catch (Exception ex) {
						log.error(ex.getMessage(), ex);
						request.setAttribute("messageType", "error");
						request.setAttribute("message", ex.getMessage());
					}
				}
			} else {
				request.setAttribute("messageType", "error");
				request.setAttribute("message", MessageHelper.getMessage("Prosze_wybrac_urzadzenie") + ".");
			}
			
			DetachedCriteria criteria = DetachedCriteria.forClass(Directory.class);
		    // A join fetch of the device lets each DTO conversion read the device of its directory
		    // from the same query result.
		    criteria.setFetchMode("device", FetchMode.JOIN);

		    List<Directory> dirs = as.findDirectoriesByCriteria(criteria);
		    // Free space per directory id is loaded once and shared by every DTO conversion below.
		    Map<Long, Long> dirsFreeSpace = as.getAllDirectoriesFreeSpaceFromDB();
		    List<DirectoryDto> dirsDto = dirs.stream().map(d -> DirectoriesAction.convertToDirectoryDto(d, dirsFreeSpace)).collect(Collectors.toList());
			
			request.setAttribute("alDirectories", dirsDto);
			return mapping.findForward("showNewDirectories");	
		}		
		else
		{			
			log.info("Nie można utworzyć katalogu z powodu braku uprawnień");
			return mapping.findForward("welcome");
		}
	}
	
	/**
	 * Runs its checks in a fixed order and stops at the first failure, leaving that message in the
	 * request. messageType is set to error up front and switched to success only when every check
	 * passes. The device must be checked before the duplicate test, which reads its name, and size
	 * must parse before it is compared with free space.
	 */
	private boolean validateForm(HttpServletRequest request, String name, String size, String treshold, 
			Directory rootDir, Device device, ArchiveStorageService as ) {
		
		request.setAttribute("messageType", "error");
		if (StringUtils.isBlank(name)) {
			request.setAttribute("message", MessageHelper.getMessage("Prosze_podac_nazwe_katalogu") + ".");
			return false;
		}
		// Rejects any name containing / \ : " | ? or *; for example "logs/old" fails while
		// "logs-old" passes.
		Matcher matcher = Pattern.compile("[/\\\\:\"|?*]+").matcher(name);

		if (matcher.find()) {
			request.setAttribute("message",
					MessageHelper.getMessage("Nazwa_katalogu_posiada_niedozwolone_znaki"));
			return false;
		}
		if (device == null) {
			request.setAttribute("message",
					MessageHelper.getMessage("Wybrane_urzadzenie_nie_istnieje_juz_w_systemie") + ".");
			return false;
		}

		//Właściwe algorytm sprawdzający, czy podany katalog istnieje w organzacyji katalogów
		boolean dirExists = false;
		// The device is looked up again by its name through the service, and the directory set of
		// that result is what the duplicate check scans.
		Set<Directory> allDirs = ServiceFactory.getArchiveStorageService().getDevice(device.getDeviceName(), "directories").getDirectories();
		
		// Names must be unique among siblings only: "docs" at top level and "docs" under parent 5
		// can coexist. The equals test is case-sensitive, so "Docs" beside "docs" passes.
		if(rootDir == null) {
			//Na samym root'cie nie mocy istnieć dwa katalogi o takiej samej nazwie
			dirExists = allDirs.stream().anyMatch(d -> d.getRootDir() == null && d.getDirectoryName().equals(name));
		} else {
			//Nie mogą też w katalogu rodzicu istnieć dwa katalogi o tej samej nazwie
			dirExists = allDirs.stream().filter(d -> d.getRootDir() != null && rootDir.getId().equals(d.getRootDir().getId()))
				.anyMatch(d -> d.getDirectoryName().equals(name));
		}
		
		if(dirExists) {
			request.setAttribute("message",
					MessageHelper.getMessage("Katalog_o_podanej_nazwie_juz_istnieje_dla_wybranego_urzadzenia"));
			return false;			
		}

		// Size must parse as a long and must not exceed the device's free space; with free space
		// 100, size 100 passes and 150 fails, since the comparison is strict.
		long dirSize = 0;
		try {
			dirSize = new Long(size);
		} catch(NumberFormatException e) {
			log.error(e.getMessage(), e);
			request.setAttribute("message", MessageHelper.getMessage("Niepoprawna_wartosc_rozmiaru_katalogu") + ".");
			return false;
		}
		if (device.getDeviceFreeSpace() < dirSize) {
			request.setAttribute("message", MessageHelper.getMessage("Brak_miejsca_na_wskazanym_urzadzeniu") + ".");
			return false;
		}
		// The threshold is parsed only to prove it is numeric; the value is not range-checked.
		try {
			new Long(treshold);
		} catch(NumberFormatException e) {
			log.error(e.getMessage(), e);
			request.setAttribute("message", MessageHelper.getMessage("Niepoprawna_wartosc_progu_przepelnienia") + ".");
			return false;
		}
		request.setAttribute("messageType", "success");

		return true;
	}

}
