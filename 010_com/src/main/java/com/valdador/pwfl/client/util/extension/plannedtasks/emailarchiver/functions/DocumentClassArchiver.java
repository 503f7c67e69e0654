/*
 * Archives an email message into a named document class through the document service.
 * archiveGivenEmail loads the class together with its indexes. It then asks setIndexesForAddedFile
 * for a map from index id to a value taken from the message headers. Finally it fills a
 * DocumentDefinition with that map, the file stream and name, and passes it to addDocument. A
 * MessagingException turns the result into false; unchecked exceptions reach the caller.
 */
package com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * Klasa odpowiedzialna za operacje zwiazane z dodawaniem wiadomosci email do wybranej klasy dokumentu wedlug indeksow tej klasy
 *
 */
public class DocumentClassArchiver {


   /**
    * One logger is shared by all instances; every message in this class goes out at debug level.
    */
   public static Logger log = Logger.getLogger(DocumentClassArchiver.class);
//-----------------------------------------------------------------------------------------METODY -----------------------------------------------------------------------------------
   
   
   
   
   /**
    * Metoda dodaje i archiwizuje przeslane jako parametr wiadomosc email do klasy dokumentu okreslonej rowniez poprzez parametr
    * @param message - wiadomosc email do dodania
    * @param docClassName - nazwa klasy dokumentu do ktorej ma zostac zarchiwizowana wiadomosc email
    * @param fileToAdd - strumien otwierajacy plik z przeslana do archiwizacji wiadmoscia email do archiwizacji
    * @param fileName - nazwa dodawanego pliku
    * @return - zwracam true jesli wiadmosc zostala poprawnie zarchiwizowana. False jesli wystapil blad
    */
    public boolean archiveGivenEmail(Message message, String docClassName , InputStream fileToAdd , String fileName)  {
       // Starts as true and becomes false only in the MessagingException catch, so any other
       // failure propagates rather than returning false.
       boolean documentAddedSuccessfully =  true;
       
       DocumentService documentService = ServiceFactory.getDocumentService();
       DocumentDefinition definition = new DocumentDefinition();
       DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
       log.debug(" *** Rozpoczynam dzialanie funkcji : archiveGivenEmail *** ");
       try {
    	    String description = "";
     	    // The array names the parts to load with the class; setIndexesForAddedFile later
     	    // iterates getIndexes() on this object.
     	    DocumentClass documentClass = documentClassService.getDocumentClass(docClassName , new String[] {"files","indexes"});
     	    Map<Long ,Object> indexes = setIndexesForAddedFile(message,documentClass);
        	Long documentClassId = documentClass.getId();
        	try {
        		 // A failure here is caught on its own, so description stays "" and archiving
        		 // continues without it.
        		 description = message.getDescription();
			} catch (Exception e) {
				log.debug("Wystapil blad podczas wywolywania .getDescription() na obiekcie message. Wartosc tego ciagu bedzie pusta");
				log.debug(e.getCause(),e);
			}                                                       
        	// Every document is added under the fixed user name "admin", whatever account the
        	// message came from.
        	String userName = "admin";
        	definition.setDocumentClassId(documentClassId);
        	definition.setFileName(fileName);
        	definition.setDescription(description);
        	definition.setUserName(userName);
        	definition.setIndexes(indexes);
        	definition.setInputStream(fileToAdd);
        	// The stream is handed over as given; this method does not close it, so closing it
        	// remains with the caller.
        	documentService.addDocument(definition);

		} catch (MessagingException e) {
		 log.debug(e.getCause(),e);
		 documentAddedSuccessfully = false;
		}
		log.debug(" *** Zakonczylem dzialanie funkcji : archiveGivenEmail *** ");
    return documentAddedSuccessfully;	
    }
   
    /**
     * Metoda przypisuje wartosci indeksow z przeslanej jako argument wiadmosc email do archiwizacji
     * @param message - wiadomosc email
     * @return lista typu Map do ktorej zwracane sa indeksy wraz z ustalonymi dla nich wartosciami
     * @throws MessagingException 
     */
    private Map<Long , Object> setIndexesForAddedFile(Message message, DocumentClass documentClass) throws MessagingException {  
      log.debug(" *** Rozpoczynam dzialanie funkcji : setIndexesForAddedFile *** ");
      // Keys are index ids of the class; an index whose name matches none of the checks below gets
      // no entry.
      Map<Long , Object> indexesWithValuesForAddedMessageToArchive = new HashMap<Long , Object>();;
      String subject = ""; 
	// A subject that cannot be read leaves the value "", so the Temat index still gets an entry.
	try {subject = message.getSubject();	
	    
	} catch (Exception e) {
		log.debug("Wystapil blad podczas wywolywania .getSubject() na obiekcie message. Wartosc tego ciagu bedzie pusta");
		log.debug(e.getCause(),e);
	}             
	// Headers are read once before the loop; getRecipients returns null when a header is absent,
	// hence the null checks below.
	Address[] adressesTO =  message.getRecipients(Message.RecipientType.TO); 
	Address[] adressesCC =  message.getRecipients(Message.RecipientType.CC); 
	Address[] adressesBCC =  message.getRecipients(Message.RecipientType.BCC); 
	Date sentDate = message.getSentDate();
	Address[] emailSenders = message.getFrom();                          // Uzyskuje adres(y) nadawcow wiadomosci (czesc 'Z:')
	Folder emailFolder = message.getFolder();
	Set<DocumentClassIndex>  indexes = documentClass.getIndexes();   
	// Names are compared with case-sensitive equals, so "temat" would not match; two indexes with
	// the same matching name would both receive the value.
	for (DocumentClassIndex currentIndex : indexes) {
		String currentIndexName = currentIndex.getName();
		
		if (currentIndexName.equals("Temat")){
			Long indexId = currentIndex.getId();
			indexesWithValuesForAddedMessageToArchive.put(indexId, subject);
		}
		// Joins TO, then CC, then BCC, each followed by a space, e.g. TO a@x and CC b@y give "a@x
		// b@y ".
		if (currentIndexName.equals("Adresat")){
			Long indexId = currentIndex.getId();
			StringBuilder adresses = new StringBuilder();
			if(adressesTO!=null && adressesTO.length>0){
				for (Address currentAddress : adressesTO) {
				   adresses.append(currentAddress+" ");
				}
			}
			if(adressesCC!=null && adressesCC.length>0){
				for (Address currentAddress : adressesCC) {
				   adresses.append(currentAddress+" ");
				}
			}
			if(adressesBCC!=null && adressesBCC.length>0){
				for (Address currentAddress : adressesBCC) {
				   adresses.append(currentAddress+" ");
				}
			}
			indexesWithValuesForAddedMessageToArchive.put(indexId, adresses.toString());
		}
	
		
		if (currentIndexName.equals("Data przyjscia")){
			Long indexId = currentIndex.getId();
			// Stores the Date object itself, while the index below receives a formatted String of
			// the same date.
			indexesWithValuesForAddedMessageToArchive.put(indexId, sentDate);
		}
		
		if (currentIndexName.equals("Pelna data przyjscia")){
			Long indexId = currentIndex.getId();
			// Minute precision only: seconds and milliseconds of the sent date are dropped by the
			// "yyyy-MM-dd HH:mm" pattern.
			String date = EATools.returnStringInGivenFormatFromDate(sentDate, "yyyy-MM-dd HH:mm");
			indexesWithValuesForAddedMessageToArchive.put(indexId, date);
		}
		
		if (currentIndexName.equals("Nadawca")){
			Long indexId = currentIndex.getId();
			StringBuilder adresses = new StringBuilder();
			// An empty sender array yields "", the same as a null one.
			if(emailSenders!=null){
				for (Address currentAddress : emailSenders) {
				   adresses.append(currentAddress+" ");
				}
			}
			indexesWithValuesForAddedMessageToArchive.put(indexId, adresses.toString());
		}
		
		if (currentIndexName.equals("Nazwa folderu")){
			Long indexId = currentIndex.getId();
			// Reads the folder name directly from the folder the message was obtained from.
			indexesWithValuesForAddedMessageToArchive.put(indexId, emailFolder.getName());
		}
		
	}
	log.debug(" *** Zakonczylem dzialanie funkcji : setIndexesForAddedFile *** ");
    return indexesWithValuesForAddedMessageToArchive;                                          
    }
}
