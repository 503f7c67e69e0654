/*
 * Manages XPDL packages over HTTP. GET lists the .xpdl files in the repository directory. POST
 * dispatches on the case-insensitive "actionType" parameter to close a package version, update a
 * package from the repository and report the differences, compare two versions, list versions,
 * refresh Shark's XPDL cache, close unused versions, or load a repository file. Each action
 * answers with a JSON object carrying a success flag, and failures carry a localized msg built
 * from I18N keys. A missing or unknown actionType, or a missing xpdlname, sets status 400 with no
 * body. Successful close, update, clear and load actions set the request attribute "auditSuccess"
 * to true.
 */
package com.talrarex.servlet.packages;

import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18N;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.json.extjs.gson.GsonFactory;
import com.valdador.pwfl.license.exceptions.TooManyProcessesException;
import com.valdador.pwfl.license.exceptions.WrongProcessesException;
import com.valdador.pwfl.workflow.xpdl.XpdlDifferences;
import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.xpdl.XMLInterface;

/**
 * Servlet do zarządzania pakietami XPDL - załadowanie, odświeżenie, porównanie wersji, odświeżenie pamięci podręcznej, wyładowanie
 * 
 */
public class PackageManagementServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	public static Logger log = Logger.getLogger(PackageManagementServlet.class);

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
    					 throws ServletException, IOException
    {							
    	
    	log.debug("Pobieranie plików xpdl możliwych do wgrania.");
		File xpdlDir = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH);
		// File.list returns bare names, not paths, for every entry in the repository directory.
		String[] xpdls = xpdlDir.list();
		
		// The capacity covers all entries even though only .xpdl names are kept.
		List<XpdlFile> files = new ArrayList<XpdlFile>(xpdls.length);
		for(String fileName: xpdls) {
			// FilenameUtils.isExtension compares case-sensitively, so "a.XPDL" is left out.
			if(FilenameUtils.isExtension(fileName, "xpdl")) {
				files.add(new XpdlFile(fileName));
			}
		}
		// Wrapping the list under "files" produces output such as {"files":[{"name":"a.xpdl"}]}.
		Map<String, List<XpdlFile>> result = new HashMap<String, List<XpdlFile>>();
		result.put("files", files);
		resp.getWriter().write(GsonFactory.getGson().toJson(result));
    }
	
    /**
     * Metoda wywołuje odpowiednie czynności na podstawie zmiennej "actionType" w parametrach żądania
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Pobranie obiektu z plikami komunikatów
        I18N oMessage = new I18N(request);
        // The difference reporter is built with the same I18N messages as the error texts below.
        XpdlDifferences diff = new XpdlDifferences(oMessage);
        
    	String action = request.getParameter("actionType");
    	
    	
    	// jesli brak zmiennej "actionType", to blad 400 - zla skladnia zapytania
    	if (action == null) {
   		   log.debug("Brak parametru actionType!!!");
           response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
           return;
        }
    	
    	// Obsluga wyladowywania pakietu
    	if(action.equalsIgnoreCase("closePackage")) {
    		// Pobranie parametrow zadania
    		String packageId = request.getParameter("packageId");
    		String packageVersion = request.getParameter("packageVersion");
    		// Proba wyladowania pakietu
    		try {
    			// Closing is addressed by both package id and version, unlike update and clear,
    			// which take only the id.
    			XpdlPackageManager.getInstance().closePackage(packageId, packageVersion);
		   	
    			response.getWriter().write("{success:true}");
    			// wywolanie logowania audytu
		        request.setAttribute("auditSuccess", true);
    		} 
    		// Z powodu skojarzonych procesow w bazie danych nie mozna wyladowac pakietu
    		catch (PackageHasActiveProcesses e1) {
        		// The two known refusal causes get distinct messages. The generic Exception catch
        		// must stay last, because Java rejects a broader catch placed before a subclass
        		// catch.
        		String msg  = oMessage.getString("Nie_mozna_wyladowac_tego_pakietu") + ". " + 
        					  oMessage.getString("W_bazie_danych_istnieja_procesy_skojarzone_z_tym_pakietem") + "!";
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	} 
    		// Pakiet jest aktualnie uzywany, nie mozna go wyladowac
        	catch (PackageInUse e2) {
        		String msg  = oMessage.getString("Nie_mozna_wyladowac_tego_pakietu") + ". " + 
        					  oMessage.getString("Pakiet_jest_aktualnie_uzywany") + "!";
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	} 
        	// Wystapil nieoczekiwany blad podczas proby wyladowania pakietu
        	catch (Exception e3) {
        		// Only unexpected failures are logged, with the package written as id#version.
        		log.error("Error closing package [" + packageId + "#" + packageVersion + "]", e3);
        		String msg  = oMessage.getString("Nie_mozna_wyladowac_tego_pakietu") + ". " + 
        					  oMessage.getString("Wystapil_nieoczekiwany_blad") + "!";
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	}
    	  
    	}
    	// Obsluga odswiezania pakietu do nowszej wersji z repozytorium
    	else if(action.equalsIgnoreCase("updatePackage")) {
    		// Pobranie parametrow zadania
    		String packageId = request.getParameter("packageId");
    		// Boolean.valueOf yields true only for "true" in any case, so a missing parameter
    		// means false.
    		Boolean updateFilledTables = Boolean.valueOf(request.getParameter("updateFilledTables"));
    		// Pobranie poprzedniej najnowszej wersji, tutaj zakłada się, iż wybierana wersja do updejtu jest najnowszą
    		String newestVersion = 
    			XpdlPackageManager.getInstance().getPackage(packageId).getInternalVersion();
    		// Proba odswiezenia pakietu
    		try {
    			// The version captured just above must be read before this call. Afterwards
    			// getPackage is read again as newVersion, and the two versions feed the difference
    			// report.
    			XpdlPackageManager.getInstance().updatePackage(packageId, updateFilledTables);
    			// Pobranie nowej najnowszej wersji
    			String newVersion = 
    				XpdlPackageManager.getInstance().getPackage(packageId).getInternalVersion();
    			String errors = diff.getAllXpdlDifferencesHtml(packageId, newestVersion, newVersion);
    			
    			// StringUtils.isEmpty is true for both null and "", and either case answers
    			// isempty:true with no errors field.
    			if(StringUtils.isEmpty(errors)) {
      	    	  	response.getWriter().write("{\"success\":true,\"isempty\":true}");
  			  	} else {
		  			// The HTML report is passed through Gson so its quotes and markup arrive as
		  			// one escaped JSON string.
		  			response.getWriter().write(String.format(
		              "{\"success\":true,\"isempty\":false,\"errors\":%s}",
		              GsonFactory.getGson().toJson(errors) 
		              ));
		  		}
    			
    			// wywolanie logowania audytu
		        request.setAttribute("auditSuccess", true);
    		} 
    		catch (TooManyProcessesException e) {
    			// License exceptions carry their own translated text instead of I18N keys.
    			String msg = e.getPackageMessageTranslated();
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
    		}
    		catch (WrongProcessesException e) {
    			String msg = e.getPackageMessageTranslated();
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
    		}
    		// Pakiet jest niepoprawny
    		catch (PackageInvalid e) {
        		String msg  = oMessage.getString("Nie_mozna_odswiezyc_tego_pakietu") + ". " + 
        					  oMessage.getString("Pakiet_jest_niepoprawny") + "!";
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	}
    		catch (XpdlPackageValidationException e) {
    			// The validation detail is translated for the request locale and joined to the
    			// generic text by an HTML line break.
    			Locale locale = AbstractI18N.getLocale(request);
        		String msg = oMessage.getString("xpdl.validation.failure") + "<br>" + e.getTranslatedMessage(locale);
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	}
    		// Blad nieznany
        	catch (Exception e2) {
        		log.error("Error updating package [" + packageId + "]", e2);
        		String msg  = oMessage.getString("Nie_mozna_odswiezyc_tego_pakietu") + ". " + 
					  oMessage.getString("Wystapil_nieoczekiwany_blad") + "!";
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	}
    		
    	}
    	// Obsluga strony porownania dwoch pakietow
    	else if(action.equalsIgnoreCase("packageDifferences")) {
    		// Pobranie parametrow zadania
    		String packageId = request.getParameter("packageId");
    	    String firstPackageVersion = request.getParameter("firstPackageVersion");
    	    String secondPackageVersion = request.getParameter("secondPackageVersion");
    	    // Both versions are passed to the reporter as the raw request strings.
    	    String errors = diff.getAllXpdlDifferencesHtml(packageId, firstPackageVersion, secondPackageVersion);
		      
		    if(StringUtils.isEmpty(errors)) {
	    	  response.getWriter().write("{\"success\":true,\"isempty\":true}");
		    } else {
		      // Each value is Gson-encoded into a quoted JSON string. For example, versions "2"
		      // and "5" give "firstver":"2","secondver":"5".
		      String json = String.format(
	                "{\"success\":true,\"isempty\":false,\"firstver\":%s,\"secondver\":%s,\"errors\":%s}", 
	                GsonFactory.getGson().toJson(firstPackageVersion), 
	                GsonFactory.getGson().toJson(secondPackageVersion), 
	                GsonFactory.getGson().toJson(errors)
	                );
		        response.getWriter().write(json);
		    }
    	}
    	
    	// Pobranie wszystkich wersji pakietów do strony porównywania wersji
    	else if(action.equalsIgnoreCase("packageVersions")) {
    		// Pobranie parametru zadania
    		String packageId = request.getParameter("packageId");
    		XMLInterface xmlInterface = Shark.getInstance()
				.getAdminInterface().getPackageAdministration()
				.getXMLInterface();
    	    ArrayList<String> packageVersions = (ArrayList<String>) xmlInterface.getAllPackageVersions(packageId);
    	    ArrayList<Integer> iPackageVersions = new ArrayList<Integer>();
    	    for(String packageVersion : packageVersions) {
    	    	// Parsing to Integer makes the sort numeric: "10", "9", "2" become 2, 9, 10.
    	    	iPackageVersions.add(Integer.parseInt(packageVersion));
    	    }
    	    
    	    Collections.sort(iPackageVersions);
    	    // Each version goes into its own one-element list, in ascending order, so the versions
    	    // 2, 9, 10 become [[2],[9],[10]].
    	    ArrayList<ArrayList<Integer>> versions = new ArrayList<ArrayList<Integer>>();
    	    for(int i=0; i<iPackageVersions.size(); i++)
    	    {
    	    	versions.add(new ArrayList<Integer>());
    	    	versions.get(i).add(iPackageVersions.get(i));
    	    }
    	    
    	    // The package id is Gson-encoded so it appears as a quoted, escaped string.
    	    response.getWriter().write(String.format(
    	              "{\"success\":true,\"packageid\":%s,\"versions\":%s}",
    	              GsonFactory.getGson().toJson(packageId), 
    	              GsonFactory.getGson().toJson(versions)
    	              ));
    		
    	}
    	// Obsluga odswiezania pamieci podrecznej pakietow
    	else if(action.equalsIgnoreCase("updatePackageCache")) {
    		try
    		{
    			
    			// Only BaseException is caught here, and a success reply is written only when the
    			// refresh returns.
    			Shark.getInstance().getAdminInterface().getPackageAdministration().refreshXPDLCache();
    			
    			response.getWriter().write("{success:true}");
    		} 
    		// Wystapil nieoczekiwany blad podczas proby odswiezenia pamieci podrecznej pakietow
    		catch (BaseException e) {
    			log.error("Nie udało się odświeżyć cache'u pakietów.", e);
    			String msg = oMessage.getString("Nie_udalo_sie_odswiezyc_pamieci_podrecznej_pakietow") + ". " + 
					  oMessage.getString("Wystapil_nieoczekiwany_blad") + "!";
    			response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
    		}
    	}
    	// Obsluga czyszczenia nieuzywanych wersji pakietu
    	else if(action.equalsIgnoreCase("clearPackage")) {
    		// Pobranie parametru zadania
    		String packageId = request.getParameter("packageId");
			// The number returned by closeUnusedPackageVersions is written unquoted, e.g.
			// {success:true, count:3}.
			int count = XpdlPackageManager.getInstance().closeUnusedPackageVersions(packageId);
    			
			response.getWriter().write("{success:true, count:" + count + "}");
			// wywolanie logowania audytu
	        request.setAttribute("auditSuccess", true);
    		
    	}
    	// Obsluga ladowania pakietu
    	else if(action.equalsIgnoreCase("loadPackage")) {
    		// Pobranie parametru zadania
    		String url = request.getParameter("xpdlname");
    		// Jesli brak parametru, to blad 400 - zla skladnia zapytania
    		if(StringUtils.isEmpty(url)) {
       		   log.warn("Brak parametru xpdlname!");
               response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
               return;
    		}
    		// tylko pliki bezposrednio w repozytorium
    		url = XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator + FilenameUtils.getName(url);
    		// FilenameUtils.getName keeps only the last path component, so "sub/a.xpdl" or
    		// "../a.xpdl" both resolve to a.xpdl inside the repository, the same directory GET
    		// lists.
    		try {
    			XpdlPackageManager.getInstance().loadPackage(url);
			   	
    			response.getWriter().write("{success:true}");
    			// wywolanie logowania audytu
		        request.setAttribute("auditSuccess", true);
    		} 
    		catch (TooManyProcessesException e) {
    			// These license exceptions are handled as in updatePackage, with the exception's
    			// own translated message.
    			String msg = e.getPackageMessageTranslated();
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
    		} 
    		catch (WrongProcessesException e) {
    			String msg = e.getPackageMessageTranslated();
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
    		} 
    		// Pakiet jest niepoprawny
        	catch (PackageInvalid e) {
        		// The load failures reuse the update messages under the key
        		// Nie_mozna_zaladowac_pakietu, and the generic catch again comes last.
        		String msg  = oMessage.getString("Nie_mozna_zaladowac_pakietu") + ". " + 
        					  oMessage.getString("Pakiet_jest_niepoprawny") + "!";
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	}
        	catch (XpdlPackageValidationException e) {
        		Locale locale = AbstractI18N.getLocale(request);
        		String msg = oMessage.getString("xpdl.validation.failure") + "<br>" + e.getTranslatedMessage(locale);
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	}
        	// Blad nieznany
        	catch (Exception e2) {
        		// The log records the resolved repository path rather than the raw parameter.
        		log.error("Error loading package from [" + url + "]", e2);
        		String msg  = oMessage.getString("Nie_mozna_zaladowac_pakietu") + ". " + 
        					  oMessage.getString("Wystapil_nieoczekiwany_blad") + "!";
        		response.getWriter().write("{success:false, msg:\"" + msg + "\"}");
        	}
    		
    	} else {
    		 // Any actionType not matched above, in any case, gets status 400 with no body.
    		 response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    	}
    }
    
    /**
     * Bean holding only a file name, which doGet collects and Gson serializes as {"name": ...}.
     */
    class XpdlFile {
    	public XpdlFile() {
			super();
		}
		public XpdlFile(String name) {
			super();
			this.name = name;
		}
		private String name;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
    }
}
