/*
 * Loads the delegation module's JSON configuration file and returns it to the client with the
 * server's decimal separator. Each request rereads the file through odczytajConfig, which stores
 * the parsed OgolnyConf in the static Configuration bean, so edits to the file show up on the next
 * call. doPost then reads the configuration back from Configuration. RozliczDelegacje calls
 * odczytajConfig directly when Configuration holds no configuration yet.
 */
package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;
import com.talrarex.DelegacjeModule.util.exception.DMException;
import com.valdador.pwfl.start.Main;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

/**
 * Servlet służący do odczytywania konfiguracji modułu delegacjeModule zawartej w pliku json.
 */
public class OdczytKonfiguracji extends HttpServlet {

	
	/** Logger */
	public static Logger log = Logger.getLogger(OdczytKonfiguracji.class);

	/** Wymagane przez HttpServlet */
	private static final long serialVersionUID = 1L;


	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		super.destroy();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Wysłanie żądania przez metodę POST oraz GET.
	 * @param request - obiekt zawierający żądanie klienta.
	 * @param response - obiekt zawierający odpowiedź serwera.
	 * @throws ServletException - ogólna klasa wyjątków rzucana, gdy
	 *            występuje problem sprawiający, że serwlet ma problemy z
	 *            wykonywaniem żądania.
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		log.trace("************************* OdczytKonfiguracji Servlet ****************************");
	    String jsonResponse = "";
	    Gson gson = new Gson();
        Map<String, Object> response_object = new HashMap<String, Object>();
		try {
            String typ_delegacji = request.getParameter("typ_del");
            
            // The class's code-source location is URL-decoded, so an escaped space "%20" becomes a
            // real space before the path is cut.
            String server_path = URLDecoder.decode(OdczytKonfiguracji.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8"); 
            // For a location such as "/srv/app/WEB-INF/classes/", this keeps "/srv/app". Without
            // "/WEB-INF" in the path, it falls back to the absolute Main.WEBAPP_DIR.
            server_path = server_path.contains("/WEB-INF") ? server_path.substring(0, server_path.indexOf("/WEB-INF")) : new File(Main.WEBAPP_DIR).getAbsolutePath();
            
            
	        /* Odczytanie pliku konfiguracyjnego DelegacjeModuleConf.json */
	        odczytajConfig(); 
	        
	        // This is the OgolnyConf that odczytajConfig stored just above, so it reflects the
	        // file as read for this request.
	        response_object.put("ogolny", Configuration.getOgolnyConf());  
	        // If the Shark properties have no DecimalSeparator entry, the client gets a comma.
	        response_object.put("decimalseparator", Shark.getInstance().getProperties().getProperty("DecimalSeparator", ","));  
	        response_object.put("success", true);
            response_object.put("message", "OK");
            jsonResponse = gson.toJson(response_object);
		    
		} catch (Exception e) {
			// On any failure, including a missing configuration file, the client gets success
			// false and the exception message instead of the configuration.
			log.error(e.getMessage(),e);
            response_object.put("success", false);
            response_object.put("message", e.getMessage());
            jsonResponse = gson.toJson(response_object);        
		} 
	    finally {
	      // Content type and encoding must be set before getWriter, because the servlet API
	      // ignores a character encoding set after the writer is obtained.
	      response.setContentType("application/json");
          response.setCharacterEncoding("UTF-8");
	      PrintWriter printWriter = response.getWriter();
	      log.debug("Response: " + jsonResponse);
	      printWriter.print(jsonResponse);
	      printWriter.flush();
	      printWriter.close();
		}
	}
	
    /**
     * Metoda odczytująca plik konfiguracyjny, mapująca go na obiekty i zapisująca do beana {@link Configuration}.
     * Plik znajduje się w konfiguracji modułu <b>DelegacjeModule/conf/DelegacjeModuleConf.json</b>. 
     * @throws DMException
     * @throws IOException
     */
    protected static void odczytajConfig() throws DMException, IOException {
    	// The webapp root is resolved the same way as in doPost, so both agree on where
    	// DelegacjeModule/conf lives.
    	Gson gson = new Gson();
        String server_path = URLDecoder.decode(OdczytKonfiguracji.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8"); 
        server_path = server_path.contains("/WEB-INF") ? server_path.substring(0, server_path.indexOf("/WEB-INF")) : new File(Main.WEBAPP_DIR).getAbsolutePath();
        String conf_path = server_path + "/DelegacjeModule/conf/DelegacjeModuleConf.json";
        File conf_file = new File(conf_path);
        // When the file is absent, the exception leaves the previously stored configuration in
        // Configuration untouched.
        if(!conf_file.exists()) {
            throw new DMException("Brak pliku konfiguracyjnego modułu delegacji.");
        }
        String file_str = FileUtils.readFileToString(conf_file, "UTF-8");        
        // Tabs and newlines are removed everywhere in the text, including inside JSON string
        // values, before parsing.
        file_str = file_str.replace("\t", "");
        file_str = file_str.replace("\n", "");
        OgolnyConf conf = gson.fromJson(file_str, OgolnyConf.class);
        // Replaces any configuration stored earlier; later readers of Configuration see this
        // object.
        Configuration.setOgolnyConf(conf);
    }
}
