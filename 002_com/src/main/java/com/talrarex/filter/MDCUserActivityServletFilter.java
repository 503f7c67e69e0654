package com.talrarex.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.MDC;

/**
 * Klasa MDCUserActivityServletFilter implementuje Filter
 * Implementacja pozwala na filtrowanie i obróbkę obiektów żądań / odpowiedzi.
 * 
 * W tym przypadku posłuży dodaniu do MDC: 
 * 		-nazwy zalogowanego użytkownika
 * 		-IP z którego dane żądanie zostało nawiązane
 * 		-nazwa hosta z którego dane żądanie zostało nawiązane
 * 		-identyfikatora klienta (tenant)
 */
public class MDCUserActivityServletFilter implements Filter {

	public void destroy() {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest; //rzutowanie do HSR w celu uzyskania dostępu do pól klasy HSR
		// false avoids creating a session just for logging. Without a session, every field keeps
		// its UNKNOWN_ value, even IP and host.
		HttpSession session = httpServletRequest.getSession(false);
		String sUserLoginName = "UNKNOWN_USER";
		String sUserIpAddres = "UNKNOWN_IP";
		String sUserHostName = "UNKNOWN_HOST";
		String sClientId = "UNKNOWN_CLIENT";
		
		if (session != null) {
			if (session.getAttribute("username") != null) {
				sUserLoginName = ((String) session.getAttribute("username"));
			}
			if (session.getAttribute("tenant") != null) {
				sClientId = ((String) session.getAttribute("tenant"));
			}
			if (httpServletRequest.getRemoteAddr() != null) {
	        	sUserIpAddres = httpServletRequest.getRemoteAddr();
	        }
	    	if (httpServletRequest.getRemoteHost() != null) {
	        	sUserHostName = httpServletRequest.getRemoteHost();	
	        }
		}
		//dodanie do MDC kolejnych pól:
        MDC.put("username", sUserLoginName);
        MDC.put("userip", sUserIpAddres);
        MDC.put("userhost", sUserHostName);
        MDC.put("client", sClientId);

		// The finally block runs even when the chain throws. Pooled request threads must not carry
		// these values into log lines of the next request they serve.
		try {filterChain.doFilter(servletRequest, servletResponse); }finally {

			   // Po przetworzeniu żądania usuwam MDC aby wypisane zostały wartości domyśle lub brak pola
				MDC.remove("username");
				MDC.remove("userip");
				MDC.remove("userhost");
			    MDC.remove("client");
				// Also drops any other MDC keys that code further down the chain put on this
				// thread.
				MDC.clear();
		}

	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
