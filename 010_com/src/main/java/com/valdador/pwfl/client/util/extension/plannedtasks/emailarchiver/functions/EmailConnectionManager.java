package com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.log4j.Logger;

/**
 * Klasa odpowiedzialna za nawiazywanie polaczenia ze skrzyzkami email oraz nima zarzadzaniem
 *
 */
public class EmailConnectionManager {
	
	// Parametry klasy
	public static Logger log = Logger.getLogger(EmailConnectionManager.class);
	


// --------------------------------------------------------------------------------------------------------------------------------------------- METODY KLASY -----------------------------------------------------------------------------------------------------------------------
	   
	
	
	/**
     * Metoda zestawia połączenie ze skrzynką email przy uzyciu protokolu POP3
     * @param emailConnectionParameters - obiekt typu 'EmailConnectionParameter' ktory zawiera nazwe uzytkownika skrzynki, hasło, oraz host_name serwera
     * @return metoda zwraca polaczony obiekt typu 'Store' z podana skrzynka email.
     * 
     */
	 public Store getConnectedStoreForPOP3(EmailConnectionParameters emailConnectionParameters){
		 // Returns null when getStore or connect throws MessagingException; callers must check
		 // before using the store.
		 log.debug(" *** Zestawiam połączenie ze skrzynką meilową za pomocą funkcji getConnectedStoreForPOP3() *** ");
		 Properties properties = new Properties();
		              // Ustalam wlasciwosci polaczenia do skrzynki email
		 		      properties.put("mail.pop3.host", emailConnectionParameters.getHostName());
		 		      // Port 995 is fixed, the standard port for POP3 over TLS.
		 		      properties.put("mail.pop3.port", "995");
		 		      properties.put("mail.pop3.starttls.enable", "true");
		 		 // getDefaultInstance returns the JVM-wide shared session; properties passed after
		 		 // it was first created are ignored.
		 		 Session emailSession = Session.getDefaultInstance(properties);

		 
		 Store store = null;
		try {
			store = emailSession.getStore("pop3s");
			store.connect(emailConnectionParameters.getHostName(), emailConnectionParameters.getUserName(), emailConnectionParameters.getPassword());
		} catch (MessagingException e) {
			log.debug(" Podczas zamykania połączenia z daną skrzynką email wystąpił błąd klasy MessagingException");
			log.debug(e.getCause(),e);
		}
		 log.debug(" *** Zakończyłem działanie funkcji getConnectedStoreForPOP3() *** ");
		 return store;
    }
	
	 
	 
   
   /**
    * Metoda zestawia połączenie ze skrzynką email przy uzyciu protokolu IMAP
    * @param emailConnectionParameters - obiekt typu 'EmailConnectionParameter' ktory zawiera nazwe uzytkownika skrzynki, hasło, oraz host_name serwera
    * @return zwracany jest obiekt typu 'Store' polaczonej skrzynki email.
    * 
    * */
   public Store getConnectedStoreForIMAP(EmailConnectionParameters emailConnectionParameters){
	   log.debug(" *** Zestawiam połączenie ze skrzynką meilową za pomocą funkcji getConnectedStoreForIMAP() *** ");
	   // These are the JVM-wide system properties, so setting the protocol here is seen by all
	   // code in the process.
	   Properties props = System.getProperties();
       props.setProperty("mail.store.protocol", "imaps");    // Ustawiam potokol polaczenia z email'ami na 'IMAPS'
	   Store store = null;
       try {
			Session session = Session.getDefaultInstance(props, null);
			store = session.getStore("imaps");
			store.connect(emailConnectionParameters.getHostName(), emailConnectionParameters.getUserName(), emailConnectionParameters.getPassword());
			
	   } catch (NoSuchProviderException e) {
           log.debug("Podczas zestawiania połączenia z daną skrzynką email nastąpił wyjątek klasy 'NoSuchProviderException'");
	       log.debug(e.getCause(),e);
		   // On connection failure this method returns null (missing provider or any other
		   // MessagingException); callers must check before using the store.
		   store = null;
	  } catch (MessagingException e){
	       log.debug("Podczas zestawiania połączenia z daną skrzynką email nastąpił wyjątek klasy 'MessagingException'");
	       log.debug(e.getCause(),e);
		   store = null;
	  }
	  log.debug(" *** Zakończyłem działanie funkcji getConnectedStoreForIMAP() *** ");
	  return store;
   }
   
   
   
   
   /**
    * Metoda zamyka połączenie ze skrzynką email, na podstawie oblektu typu 'Store' ktory przekazywany jest jako parametr.
    * @param store - obiekt typu 'Store' reprezentujący skrzynke mailową, której połączenie ma zostac zamkniete.
    * @return - porpawne zakończenie - true , nie poprawne - false
    */
   public boolean closeConnectionWithStore(Store store){
	   boolean connectionWithStoreClosedSuccessfully = false;
	   log.debug(" ***  Rozpoczynam działanie funkcji closeConnectionWithStore() *** ");
	   try{
	      // False is returned only when close throws MessagingException.
	      store.close();
	      connectionWithStoreClosedSuccessfully = true;
	   } catch (MessagingException e) {
		   log.debug("Podczas zamykania połączenia z daną skrzynką email nastąpił wyjątek klasy 'MessagingException'");
		   log.debug(e.getCause(),e);
	   }
	   log.debug(" ***  Zakończyłem działanie funkcji closeConnectionWithStore() *** ");
	   return connectionWithStoreClosedSuccessfully;
   }
}
