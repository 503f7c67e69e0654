package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.Tools;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet służący do odczytu danych wcześniej wprowadzonego rozliczenia 
 * delegacji na podstawie numeru delegacji. Zwraca dane rozliczenia w postaci JSON.
 */
public class OdczytDelegacje extends HttpServlet {

	
	/** Logger */
	public static Logger log = Logger.getLogger(OdczytDelegacje.class);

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
	 * Wysłanie żądania przez metodę POST oraz GET 
	 * @param request - obiekt zawierający żądanie klienta z parametrami:
	 * <b>proc_id</b> - identyfikator procesu delegacji,
	 * <b>act_id</b> - identyfikator aktywności procesu,
	 * <b>typ_del</b> - typ delegacji,
	 * <b>nr_delegacji</b> - numer delegacji, dla której odczytywane jest rozliczenie.
	 * @param response - obiekt zawierający odpowiedź serwera.
	 * @throws ServletException - ogólna klasa wyjątków rzucana, gdy
	 *            występuje problem sprawiający, że serwlet ma problemy z
	 *            wykonywaniem żądania.
	 * @throws IOException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		log.trace("************************* OdczytDelegacje Servlet ****************************");
	    String jsonResponse = "";
		try {
			String proc_id = request.getParameter("proc_id");
			String act_id = request.getParameter("act_id");
			String typ_delegacji = request.getParameter("typ_del");
			//numer delegacji, na podstawie którego odczytuje się rozliczenie.
			String nr_delegacji = request.getParameter("nr_delegacji");
			
			log.debug("Odczytanie danych rozliczenia delegacji dla process_id" + proc_id
					+ " activity_id " + act_id + " typ delegacji " + typ_delegacji + " nr_delegacji " + nr_delegacji);
			
			//dane rozliczenia korespondujące z nr delegacji
			DB_roz_del odczytane = Tools.readDelegation(nr_delegacji);
			
			
			if (odczytane != null) {
			    jsonResponse = new Gson().toJson(odczytane);
			} else {
			    jsonResponse = new Gson().toJson("NO_EXIST");
			}	

		} catch (Exception e) {
			log.error(e.getMessage(),e);
			jsonResponse = new Gson().toJson("ERROR");
		} finally {
		    response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            PrintWriter printWriter = response.getWriter();
            log.debug("Response: " + jsonResponse);
            printWriter.print(jsonResponse);
            printWriter.flush();
            printWriter.close();				
		}
	}
}
