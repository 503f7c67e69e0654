package com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions;

import com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.main.EmailArchiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Store;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class EmailService {
	
	/**
	 * The logger is registered under EmailArchiver, so this class's output appears in that
	 * category.
	 */
	public static Logger log = Logger.getLogger(EmailArchiver.class);
	
	/**
	 * Funkcja zapisuje wiadomosc jako plik EML w zadanej sciezce pathToEML
	 * @param message
	 * @param pathToEML
	 */
	private static boolean saveEmlToGivenPath(Message message, String pathToEML) {
		boolean messageSavedSuccessfully = false;
		try {
			log.debug(" *** Rozpoczynam dzialanie funkcji : saveEmailAsEmlOnDisk ** ");
			// writeTo writes the whole message, headers and body, in RFC 822 form, replacing any
			// file already at pathToEML.
			OutputStream emlOutputStream = new FileOutputStream(pathToEML);
			try {
				message.writeTo(emlOutputStream);
			} finally {
				emlOutputStream.close();
			}
			messageSavedSuccessfully = true;
			log.debug(" *** Zakonczylem poprawnie dzialanie funkcji : saveEmailAsEmlOnDisk. Zapisano plik w sciezce : " + pathToEML + " *** ");
		} catch (MessagingException ex) {
			log.debug("Wystąpił błąd podczas zapisu wiadomości");
			log.debug(ex.getCause(), ex);
		} catch (IOException ex) {
			log.debug("Wystąpił błąd podczas zapisu wiadomości");
			log.debug(ex.getCause(), ex);
		}
		// Failures are only logged at debug level, and false is the sole sign of them.
		return messageSavedSuccessfully;
	}


	/**
	 * Funkcja zapisuje plik przekazany jako inputStream to pliku lokalnego o sciezce pathToOutputFile. Zwraca boolean true jak operqacja zakonczyla sie sukcesem
	 * @param inputStream
	 * @param pathToOutputFile
	 */
	private static boolean saveInputStreamToGivenPath(InputStream inputStream, String pathToOutputFile) {
		boolean fileSavedSuccessfully = false;
		OutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(new File(pathToOutputFile));
			int read = 0;
			byte[] bytes = new byte[1024];
			// read may return fewer bytes than the buffer holds, so only the first read bytes are
			// written each time. -1 marks the end of the stream.
			while ((read = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
			}
			fileSavedSuccessfully = true;
		} catch (IOException ex) {
			log.debug("Wystąpił błąd podczas zapisu wiadomości");
			log.debug(ex.getCause(), ex);
			fileSavedSuccessfully = false;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ex) {
					log.debug(ex.getCause(), ex);
					fileSavedSuccessfully = false;
				}
			}
		}

		// Returns true only when the whole stream was copied without an IOException.
		return fileSavedSuccessfully;
	}

	/**
	 * Metoda zwracająca listę folderów email odpytywanego serwera z jego domyslnej lokalizacji <br>
	 * @param connectedStore
	 * @return lista nazw folderów
	 */
	public List<String> getFoldersList(Store connectedStore) {

		log.debug(" *** Rozpoczynam dzialanie funkcji : getFoldersList *** ");

		List<String> listOfFolders = new ArrayList<String>();
		try {
			// list() with no pattern returns only the direct children of the default folder, not
			// nested subfolders.
			Folder[] folders = connectedStore.getDefaultFolder().list();
			for (Folder folder : folders) {
				listOfFolders.add(folder.getName());
				log.debug("W zestawionym połączeniu jest dostępny folder email : " + folder.getName());
			}
			log.debug(" *** Zakonczylem dzialanie funkcji : getFoldersList *** ");
		} catch (MessagingException e) {
			// On failure the folders collected so far are returned, possibly an empty list;
			// callers cannot tell an error from an empty store.
			log.debug(e.getCause(), e);
		}
		return listOfFolders;
	}


	/**
	 * Metoda zwraca ilość wiadomości spełniających kryteria wyszukiwania <br>
	 * <ul>
	 * <li>filterDate - parametr określający datę, że wszystkie wiadomości starsze niz data ta zostaną zebrane</li>
	 * <li>folderName - nazwa folderu z którego zbieramy wiadomości</li>
	 * </ul>
	 * @param connectedStore - obiekt połączenia ze store, czyli sprawdzonego połączenia
	 * @param filterDate - parametr określający datę, że wszystkie wiadomości starsze niz data ta zostaną zebrane
	 * @param folderName - nazwa folderu z którego zbieramy wiadomości
	 * @return liczbę wyszukanych wiadomości
	 */
	public int getAmountOfEmailsToArchive(Store connectedStore, Date filterDate, String folderName) {
		log.debug(" *** Rozpoczynam dzialanie funkcji : getAmountOfEmailsToArchive *** ");

		int amount = 0;
		Message[] messages = null;
		Folder emailFolder = null;

		try {
			emailFolder = connectedStore.getFolder(folderName);
			// The folder is opened for writing even though this method only counts messages.
			emailFolder.open(Folder.READ_WRITE);
			messages = emailFolder.getMessages();
			System.out.println("Pobrano : " + messages.length + " wiadomosci");

			for (Message message : messages) {

				Date receivingDate = message.getSentDate();

				// Same filter as the deleting and archiving methods: the sent date must be known
				// and strictly earlier than filterDate.
				if (receivingDate != null && receivingDate.before(filterDate)) {
					amount++;
				}
			}

			// Expunge and close(true) act on any messages already flagged DELETED in this folder,
			// even though this method flags none.
			emailFolder.expunge();
			emailFolder.close(true);
			log.debug(" *** Zakonczylem dzialanie funkcji : getAmountOfEmailsToArchive. Zwracam wartosc " + amount + "  *** ");

		} catch (MessagingException e) {
			log.debug(e.getCause(), e);
			if (emailFolder != null && emailFolder.isOpen()) {
				try {
					emailFolder.close(false);
				} catch (MessagingException ce) {
					log.debug(ce.getCause(), ce);
				}
			}
		}

		return amount;
	}



	/**
	 * Metoda usuwająca wiadomość oznaczoną jako wysłana wcześniej niż data podana w argumencie <br>
	 * <li>filterDate - parametr określający datę, że wszystkie wiadomości starsze niz data ta zostaną usunięte</li>
	 * <li>folderName - nazwa folderu w którym dokonywane są operacje</li>
	 * @param connectedStore
	 * @param filterDate
	 * @param folderName
	 * @return liczba usuniętych wiadomości
	 */
	public int deleteMessagesOldestThanGivenDate(Store connectedStore, Date filterDate, String folderName) {

		log.debug(" *** Rozpoczynam dzialanie funkcji : getFoldersList *** ");

		int deletedEmails = 0;

		Message[] messages = null;
		try {
			Folder emailFolder = connectedStore.getFolder(folderName);
			emailFolder.open(Folder.READ_WRITE);
			messages = emailFolder.getMessages();
			System.out.println("Pobrano : " + messages.length + " wiadomosci");

			for (Message message : messages) {

				Date receivingDate = message.getSentDate();

				// A message with no sent date is never deleted, and a date equal to filterDate is
				// kept.
				if (receivingDate != null && receivingDate.before(filterDate)) { 
					log.debug("Wiadomosc oznaczona do usuniecia posiada temat : " + message.getSubject());
					message.setFlag(Flags.Flag.DELETED, true);
					// The counter goes up when the flag is set. If expunge or close then throws,
					// the method still returns the number flagged.
					deletedEmails++;
				}
			}

			emailFolder.expunge();
			// close(true) also expunges any remaining DELETED messages before the folder is
			// closed.
			emailFolder.close(true);
			log.debug(" *** Zakonczylem dzialanie funkcji : getFoldersList *** ");
		} catch (MessagingException e) {
			log.debug(e.getCause(), e);
		}
		return deletedEmails;
	}




	/**
	 * Metoda zapisuje wiadomości e-mail wcześniejsze niż data określona w parametrze 'filterDate' do lokalizacji 'pathToEmlFilesFolder' i do systemu iDocs <br>
	 * Argumenty:
	 * <li> connectedStore - Obiekt klasy Store, czyli potwierdzonego połączenia z wybranym serwerem pocztowym, na którym wykonuje operacje
	 * <li> filterDate - Parametr określający datę, że wszystkie wiadomości starsze niz data ta zostaną zapisane
	 * <li> pathToEmlFilesFolder - Parametr określający ściezkę w danym środowisku spode której pliki e-mail będą dodawane
	 * <li> emailFolderName - Nazwa folderu na serwerze pocztowym z którego pobierane są wiadomości
	 * <li> docClassName - Nazwa klasy dokumentów, do której wrzucone zostaną pliki email
	 * @param connectedStore
	 * @param filterDate
	 * @param pathToEmlFilesFolder
	 * @param emailFolderName
	 * @param docClassName
	 * @return Integer przechowujący liczbę wiadomości, które zostały przeprocesowane (zapisane na dysk i dodane do iDocs)
	 * @throws FileNotFoundException
	 */
	public int saveMessagesOldestThanGivenDateInGivenPath_OLD(Store connectedStore, Date filterDate, String pathToEmlFilesFolder, String emailFolderName, String docClassName) throws FileNotFoundException {
		log.debug(" *** Rozpoczynam dzialanie funkcji : saveMessagesOldestThanGivenDateInGivenPath *** ");
		int savedEmails = 0;
		Message[] messages = null;
		try {
			Folder emailFolder = connectedStore.getFolder(emailFolderName);
			emailFolder.open(Folder.READ_WRITE);
			messages = emailFolder.getMessages();
			log.debug("Pobrano : " + messages.length + " wiadomosci");
			for (Message message : messages) {
				String emlFileName = "archivedEmail_";
				Date receivingDate = message.getSentDate();
				if (receivingDate != null && receivingDate.before(filterDate)) {
					archiveMessage(emlFileName, pathToEmlFilesFolder, message, docClassName);
					savedEmails++;
				}
			}
			// No messages are flagged here, so close(true) removes nothing this method archived.
			emailFolder.close(true);
			log.debug(" *** Zakonczylem dzialanie funkcji : saveMessagesOldestThanGivenDateInGivenPath. Zapisalem pliki *.eml w lokalizacji : " + emailFolderName + " , " + savedEmails + " wiadomosci email *** ");
		} catch (MessagingException e) {
			log.debug(e.getCause(), e);
		} 
		return savedEmails;
	}


	/**
	 * Metoda zapisuje wiadomości e-mail wcześniejsze niż data określona w parametrze 'filterDate' do lokalizacji 'pathToEmlFilesFolder' i do systemu iDocs <br>
	 * Argumenty:
	 * <li> connectedStore - Obiekt klasy Store, czyli potwierdzonego połączenia z wybranym serwerem pocztowym, na którym wykonuje operacje
	 * <li> filterDate - Parametr określający datę, że wszystkie wiadomości starsze niz data ta zostaną zapisane
	 * <li> pathToEmlFilesFolder - Parametr określający ściezkę w danym środowisku spode której pliki e-mail będą dodawane
	 * <li> emailFolderName - Nazwa folderu na serwerze pocztowym z którego pobierane są wiadomości
	 * <li> docClassName - Nazwa klasy dokumentów, do której wrzucone zostaną pliki email
	 * @param connectedStore
	 * @param filterDate
	 * @param pathToEmlFilesFolder
	 * @param emailFolderName
	 * @param docClassName
	 * @return Integer przechowujący liczbę wiadomości, które zostały przeprocesowane (zapisane na dysk i dodane do iDocs)
	 * @throws FileNotFoundException
	 */
	public int saveMessagesOldestThanGivenDateInGivenPath(Store connectedStore, Date filterDate, String pathToEmlFilesFolder, String emailFolderName, String docClassName) throws FileNotFoundException {
		log.debug(" *** Rozpoczynam dzialanie funkcji : saveMessagesOldestThanGivenDateInGivenPath *** ");
		int savedEmails = 0;
		Message currentMessage = null;
		try {
			Folder emailFolder = connectedStore.getFolder(emailFolderName);
			int messagesCount = emailFolder.getMessageCount();
			
			if (messagesCount != -1) {
				log.debug("Pobrano : " + messagesCount + " wiadomosci");
				emailFolder.open(Folder.READ_WRITE);
				// Messages are fetched one at a time by number, not all at once with
				// getMessages().
				for (int msgnum = 1; msgnum <= messagesCount; msgnum++) {
					currentMessage = emailFolder.getMessage(msgnum);
					if (currentMessage != null) {
						
						String emlFileName = "archivedEmail_";
						Date receivingDate = currentMessage.getSentDate();
						
						if (receivingDate != null && receivingDate.before(filterDate) && currentMessage != null) {
							archiveMessage(emlFileName, pathToEmlFilesFolder, currentMessage, docClassName);
							savedEmails++;
						}
					}
				}				
			} else {
				log.debug("Metoda pobierająca ilość wiadomośći e-mail w danym folderze nie zwróciła wartosci");
			}
			// This method sets no DELETED flags, so closing with expunge removes nothing it
			// touched.
			if (emailFolder.isOpen()) {
				emailFolder.close(true);
			}
			log.debug(" *** Zakonczylem dzialanie funkcji : saveMessagesOldestThanGivenDateInGivenPath. Zapisalem pliki *.eml w lokalizacji : " + emailFolderName + " , " + savedEmails + " wiadomosci email *** ");
		} catch (MessagingException e) {
			log.debug(e.getCause(), e);
		} 
		return savedEmails;
	}


	/**
	 * Metoda wykonuje calosciowa archiwizację poczty w folderze podanym jako argument <br>
	 * Argumenty:
	 * <li> connectedStore - Obiekt klasy Store, czyli potwierdzonego połączenia z wybranym serwerem pocztowym, na którym wykonuje operacje
	 * <li> filterDate - Parametr określający datę, że wszystkie wiadomości starsze niz data ta zostaną usunięte
	 * <li> pathToEmlFilesFolder - Parametr określający ściezkę w danym środowisku spode której pliki e-mail będą dodawane
	 * <li> emailFolderName - Nazwa folderu na serwerze pocztowym z którego pobierane są wiadomości
	 * <li> docClassName - Nazwa klasy dokumentów, do której wrzucone zostaną pliki email
	 * @param connectedStore
	 * @param filterDate
	 * @param pathToEmlFilesFolder
	 * @param emailFolderName
	 * @param docClassName
	 * @return liczba poprawnie zarchiwizowanych wiadomości
	 */
	public int archiveMessagesOldesThanGivenDate(Store connectedStore, Date filterDate, String pathToEmlFilesFolder, String emailFolderName, String docClassName) {
		log.debug(" *** Rozpoczynam dzialanie funkcji : saveMessagesOldestThanGivenDateInGivenPath *** ");
		int properlyArchivedEmails = 0;
		Message currentMessage = null;
		Folder emailFolder = null;
		try {
			// The return value counts only messages that were both archived and flagged for
			// deletion.
			emailFolder = connectedStore.getFolder(emailFolderName);
			// The count is read before the folder is opened. On a closed folder the store may
			// return -1 when it cannot tell the count without opening.
			int messagesCount = emailFolder.getMessageCount();
			
			if (messagesCount != -1) {
				log.debug("Pobrano : " + messagesCount + " wiadomosci z folderu : " + emailFolderName);
				emailFolder.open(Folder.READ_WRITE);
				// Message numbers in a folder start at 1 and end at the count, not count - 1.
				for (int msgnum = 1; msgnum <= messagesCount; msgnum++) {
					currentMessage = emailFolder.getMessage(msgnum);
					
					if (currentMessage != null) {
						String emlFileName = "archivedEmail_";
						Date receivingDate = currentMessage.getSentDate();
						
						// A message with no sent date is never archived, and Date.before is
						// strict, so a message sent exactly at filterDate is kept.
						if (receivingDate != null && receivingDate.before(filterDate) && currentMessage != null) {
							
							try {
								archiveMessage(emlFileName, pathToEmlFilesFolder, currentMessage, docClassName);
								// The message is flagged only after archiveMessage returns without
								// an exception, so a message that failed to archive stays on the
								// server.
								deleteMessageGivenInParameterFromFolder(currentMessage, emailFolder);//Oznaczamy wiadomosc do usuniecia w obiekcie emailFolder - ale na razie jako flaga deleted
								properlyArchivedEmails++;
							} catch(MessagingException me) {
								log.debug("Podczas wywolywania funkcji archiveMessage wystapil blad. Nastepny e-mail bedzie przetwarzany");
								log.debug(me.getCause(), me);
							} catch (Exception e) {
								log.debug("Podczas wywolywania funkcji archiveMessage wystapil blad. Nastepny e-mail bedzie przetwarzany");
								log.debug(e.getCause(), e);
							}
						}
					}
				} 
			} else {
				log.debug("Metoda pobierająca ilość wiadomośći e-mail w danym folderze nie zwróciła wartosci");
			}
			// Expunge runs once, after the loop. Expunging inside the loop would renumber the
			// remaining messages and make getMessage(msgnum) skip or overrun them.
			if (emailFolder.isOpen()) {
				emailFolder.expunge();
				emailFolder.close(true);
			}
			log.debug(" *** Zakonczylem dzialanie funkcji : saveMessagesOldestThanGivenDateInGivenPath. Zarchiwizowalem poprawnie : " + properlyArchivedEmails + " wiadomosci *** ");
		} catch (MessagingException e) {
			log.debug(e.getCause(), e);
			if (emailFolder != null && emailFolder.isOpen()) {
				try {
					emailFolder.close(false);
				} catch (MessagingException ce) {
					log.debug(ce.getCause(), ce);
				}
			}
		} 
		return properlyArchivedEmails;
	}
	

	/**
	 * Metoda oznaczajaca wiadomosc przekazana w argumencie do usuniecia ze wskazanego tym samym folderu
	 * <li> message - wiadomosc oznaczana do usuniecia
	 * <li> emailFolder - folder na serwerze pocztowym, w ktorym znajduje sie wiadomosc
	 * @param message
	 * @param emailFolder
	 */
	public boolean deleteMessageGivenInParameterFromFolder(Message message, Folder emailFolder) throws MessagingException {
		log.debug(" *** Rozpoczynam dzialanie funkcji : deleteMessageGivenInParameterFromFolder() ***");
		
		boolean messageDeletedProperly = false;
		
		// The message is only flagged; it leaves the server when the folder is expunged or closed
		// with expunge. The method either returns true or throws.
		message.setFlag(Flags.Flag.DELETED, true);
		messageDeletedProperly = true;
		
		return messageDeletedProperly;
	}
	
	/**
	 * Metoda wykonujaca archiwizacje pojedynczej wiadomosci przekazywanej jako parametr wywołania metody<br>
	 * Argumenty:
	 * <li> currentMessage -  wiadomosc dla ktorej wykonywana jest archiwizacja
	 * <li> filterDate - Parametr określający datę, że wiadomość starsza niz data ta zostanie zapisana
	 * <li> pathToEmlFilesFolder - Parametr określający ściezkę w danym środowisku spode której pliki e-mail będą dodawane
	 * <li> docClassName - Nazwa klasy dokumentów, do której wrzucone zostaną pliki email
	 * @param currentMessage
	 * @param filterDate
	 * @param pathToEmlFilesFolder
	 * @param docClassName
	 * @return Stan zakończenia operacji/poprawności archiwizacji wiadomości
	 * @throws FileNotFoundException
	 */
	public boolean saveMessageFromParameterOldestThanGivenDateInGivenPath(Message currentMessage, Date filterDate, String pathToEmlFilesFolder, String docClassName) 
			throws FileNotFoundException {
		boolean emailSavedProperly = false;
		log.debug(" *** Rozpoczynam dzialanie funkcji : saveMessagesOldestThanGivenDateInGivenPath *** ");
		try {
			// Returns false for a null message, for a message with no sent date or not strictly
			// older than filterDate, and for any exception raised while archiving.
			if (currentMessage != null) {
				String emlFileName = "archivedEmail_";
				Date receivingDate = currentMessage.getSentDate();
				if (receivingDate != null && receivingDate.before(filterDate) && currentMessage != null) {
					archiveMessage(emlFileName, pathToEmlFilesFolder, currentMessage, docClassName);
					emailSavedProperly = true;
				}
			} else {
				log.debug("Metoda pobierająca ilość wiadomośći e-mail w danym folderze nie zwróciła wartosci");
			}
			log.debug(" *** Zakonczylem dzialanie funkcji : saveMessagesOldestThanGivenDateInGivenPath. Zapisalem pliki *.eml w lokalizacji : " + pathToEmlFilesFolder + " , " + emailSavedProperly + " wiadomosci email *** ");
		} catch (Exception e) {		
			log.debug("Wystapil blad podczas wykonywania funkcji saveMessageFromParameterOldestThanGivenDateInGivenPath()");
			log.debug(e.getCause(), e);
		} 
		return emailSavedProperly;
	}


	/**
	 * Metoda odpowiedzialna za operacje zapisu poczty - zapis na dysk oraz dodanie do iDocs
	 * @param emlFileName
	 * @param pathToEmlFilesFolder
	 * @param message
	 * @param docClassName
	 * @throws FileNotFoundException
	 * @throws MessagingException
	 */
	private static void archiveMessage(String emlFileName, String pathToEmlFilesFolder, Message message, String docClassName) throws FileNotFoundException, MessagingException {
		log.debug("Rozpoczynam działanie funkcji archiveMessage()");
		// No separator is inserted, so pathToEmlFilesFolder must end with one. "/data/eml/" gives
		// "/data/eml/archivedEmail_", and every message is written to that same path, replacing
		// the previous one.
		String fullPathToEml = pathToEmlFilesFolder + emlFileName;	
		// The file must exist before the next call, because addEmailToDocumentArchive reads it
		// back from fullPathToEml. Swapping these two lines would archive the previous message's
		// file or none at all.
		if (!saveEmlToGivenPath(message, fullPathToEml)) {
			throw new MessagingException("Nie udalo sie zapisac pliku EML w sciezce : " + fullPathToEml);
		}
		if (!addEmailToDocumentArchive(emlFileName, fullPathToEml, message, docClassName)) {
			throw new MessagingException("Nie udalo sie dodac wiadomosci do archiwum : " + fullPathToEml);
		}
		log.debug("Zakonczyłem działanie funkcji archiveMessage()");
	}	
	

	
	private static boolean addEmailToDocumentArchive(String emlFileName, String fullPathToEml, Message message, String docClassName) {
		log.debug("Rozpoczynam działanie funkcji addEmailToDocumentArchive()");
		log.debug("fullPathToEml (value)  : " + fullPathToEml);
		log.debug("docClassName (value)  : " + docClassName);
		boolean documentAddedToArchiveProperly = false;
		DocumentClassArchiver documentClassArchiver = new DocumentClassArchiver();	
		//nadanie nazwy utworzonemu plikowi
		emlFileName = emlFileName.concat( EATools.getNexSequenceValue("pm_idx_emailarchiver") ).concat(".eml");
		try {			
			//odczyt zapisanego pliku jako InputStream
			InputStream emlInputStream = EATools.returnInputStreamFromPathToFile(fullPathToEml);
			//Metoda ma za zadanie zapisac email do archiwum
			documentClassArchiver.archiveGivenEmail(message, docClassName, emlInputStream, emlFileName);			
			documentAddedToArchiveProperly = true;
		} catch (FileNotFoundException fe) {
			log.debug("Wystapil blad podczas wykonywania funkcji addEmailToDocumentArchive()");
			log.debug(fe.getCause(), fe);
		}
		return documentAddedToArchiveProperly;
	}


	private static List<InputStream> getAttachments(Message message) throws Exception {
		List<InputStream> results = new ArrayList<InputStream>();
		Object content = message.getContent();
		if (content instanceof String)
			return null;
		else if (content instanceof Multipart) {	
			Multipart multipart = (Multipart) content;
			List<InputStream> result = new ArrayList<InputStream>();
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart currentBodyPart = multipart.getBodyPart(i);

				currentBodyPart.getFileName();
				results.addAll(getAttachmentsFromBodyPart(currentBodyPart));
			}
		}
		return results;
	}

	/**
	 * Nested multiparts are walked recursively, so parts at any depth are collected in document
	 * order.
	 */
	private static List<InputStream> getAttachmentsFromBodyPart(BodyPart part) throws Exception {
		List<InputStream> result = new ArrayList<InputStream>();
		Object content = part.getContent();
		if (content instanceof InputStream || content instanceof String) {
			if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || !StringUtils.isEmpty(part.getFileName())) {
				result.add(part.getInputStream());
				return result;
			} else {
				return new ArrayList<InputStream>();
			}
		}
		if (content instanceof Multipart) {
			Multipart multipart = (Multipart)content;
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart bodyPart = multipart.getBodyPart(i);
				result.addAll(getAttachmentsFromBodyPart(bodyPart));
			}
		}
		return result;
	}
	
}
