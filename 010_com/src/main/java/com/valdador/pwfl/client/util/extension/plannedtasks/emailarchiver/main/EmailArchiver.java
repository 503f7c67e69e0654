/*
 * Runs a scheduled task that archives old messages from one IMAP mailbox into .eml files. It opens
 * one store connection from the host, login and password, then walks the semicolon-separated
 * folder names in order. For each non-empty name it computes a cutoff date from amountOfDays,
 * counts the messages older than it, and archives them only when that count is non-zero. A failure
 * in one folder is logged and remembered, and the loop moves on to the next folder. The store is
 * closed once after the loop, and then the remembered failure is rethrown to the scheduler.
 */
package com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.main;

import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions.EATools;
import com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions.EmailConnectionManager;
import com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions.EmailConnectionParameters;
import com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions.EmailService;

import java.util.Date;

import javax.mail.Store;

import org.apache.log4j.Logger;

public class EmailArchiver {

	public static Logger log= Logger.getLogger(EmailArchiver.class);

	/**
	 *   Stworzenie zadanie zaplanowanego , w celu uruchomienia archiwizacji w określonych(ustalnonych w panelu 'Planowane zadania') odstępach czasowych
	 * 
	 * 
	 * @param amountOfDays Ilosc dni ktora posluzy do archiwizowania wiadomosci starszych niz : aktualna data - ilosc dni
	 * @param emlFolderPath Ścieżka do folderu z np *eml
	 * @param emailFolderName Naza folderu IMAP (np INBOX), kolejne nazwy rozdzielane średnikiem
	 * @param userName Login dla adresu email
	 * @param userPassword Haslo dla adresu email
	 * @param hostName Addres hosta 
	 * @param docClassName  Nazwa klasy dokumentów
	 */
	@AdvancedTask(name = "EmailArchiver", description = "Run EmailArchivization")
	public static void archiveEmails( 
							@TaskParam(name    = "Archiwizuj wiadomosci starsze niz (ilosc dni)  : "
									, description = "Ilosc dni ktora posluzy do archiwizowania wiadomosci starszych niz : aktualna data - ilosc dni")
									Integer amountOfDays ,
									
							@TaskParam(name    = "Ścieżka do folderu z *eml"
									, description = "Ścieżka do folderu z *eml(zgodzna z formatem np : C:\\NazwaFolderu\\NazwaFolderu2")
									String emlFolderPath,
									
							@TaskParam(name    = "Nazwa folderu IMAP", 
									description = "Naza folderu IMAP (np INBOX).Kolejne nazwy folderów MUSZA być rozdzielane średnikiem (np : INBOX;Folder2;Folder3) ")
									String emailFolderName,
									
							@TaskParam(name 	= "Login dla adresu email"
									,description= "Login dla adresu email") 
									String userName  ,

							@TaskParam(name    	= "Haslo dla adresu email" 
									, description = "Haslo dla adresu email")
									String userPassword ,

							@TaskParam(name     = "Adres hosta",
									description = "Adres hosta")
									String hostName,

							@TaskParam(name    = "Nazwa klasy dokumentów", 
									description = "Nazwa klasy dokumentów")
									String docClassName
							) {

		log.debug(" ******************* Rozpoczynam działanie zadania zaplanowanego :  EmailArchiver ******************* ");

		EmailConnectionParameters emailConnectionParameters = new EmailConnectionParameters();

		log.debug("Pobrano wartosc parametru hostName : "+hostName);
		log.debug("Pobrano wartosc parametru userName : "+userName);
		log.debug("Pobrano wartosc parametru userPassword : ******");
		log.debug("Pobrano wartosc parametru docClassName : "+docClassName);

		emailConnectionParameters.setHostName(hostName);
		emailConnectionParameters.setUserName(userName);
		emailConnectionParameters.setPassword(userPassword);

		// Only the whole string is trimmed, not each name, so " INBOX; Sent " gives "INBOX" and "
		// Sent" with its space. "INBOX;;Sent" gives an empty middle entry, which is skipped below.
		// A trailing ";" adds no entry, because split drops trailing empty strings. A null
		// parameter throws NullPointerException here, before any connection is made.
		String[] emailFolderNames = emailFolderName.trim().split(";");

		EmailConnectionManager emailConnectionManager =  new EmailConnectionManager();
		EmailService           emailService           =  new EmailService();

		Store connectedStore = emailConnectionManager.getConnectedStoreForIMAP(emailConnectionParameters);

		// The store is null when the connection failed; the task then fails to its caller.
		if(connectedStore == null){
			throw new RuntimeException("EmailArchiver: brak polaczenia ze skrzynka email " + hostName);
		}

		emailService.getFoldersList(connectedStore);

		// Holds only the most recent folder failure; a later failure replaces an earlier one, and
		// the earlier one appears only in the log.
		Exception archiveFailure = null;

			log.debug("Zestawiono połączenie z zadaną skrzynką email. Przechodzę do analizy folderów IMAP okreslonych w parametrze zadania zaplanowanego");

			for(int i=0;i<emailFolderNames.length;i++){

				log.debug("Pobrałem :"+emailFolderNames.length+" nazw folderów IMAP z parametru zadania zaplanowanego 'Nazwa folderu IMAP'");

				String currentEmailFolderName =   emailFolderNames[i];



				if(!currentEmailFolderName.equals("")){
					log.debug("Przystepuje do pobierania wiadomosci e-mail z folderu o nazwie : "+currentEmailFolderName);

					// The check runs once per folder. When it fails, the folder is skipped with a
					// debug line and no failure is recorded, so the task can still end without an
					// exception.
					if(EATools.checkIfConnectionParametersAreNotEmpty(emailConnectionParameters)){
						try{

							// The cutoff is recomputed for each folder, so folders handled later
							// can get a slightly later cutoff.
							Date dateForFiltering  =  EATools.returnCurrentDateMinusTheGivenNumberOfDays(amountOfDays);
							int  amountOfEmailsToArchive =  emailService.getAmountOfEmailsToArchive(connectedStore,dateForFiltering,currentEmailFolderName);

							// Archiving reads the folder again with the same cutoff, so messages
							// that arrive between the count and the archive step can still be
							// picked up.
							if(amountOfEmailsToArchive!=0){
								emailService.archiveMessagesOldesThanGivenDate(connectedStore,dateForFiltering,emlFolderPath,currentEmailFolderName,docClassName);
							} else {
								log.debug("Nie znaleziono w folderze : "+currentEmailFolderName+" wiadomosci odpowiednich do archiwizacji");
							}

						}catch (Exception e) {
							log.error("Wystapil blad podczas wykonywania zadania zaplanowanego : EmailArchiver", e);
							// Keeping the exception instead of rethrowing lets the remaining
							// folders run and the store still be closed.
							archiveFailure = e;
						}
						// Printed once per processed folder, not once per task.
						log.debug(" ******************* Zakończyłem działanie zadania zaplanowanego EmailArchiver ******************* ");
					} else {
						log.debug("Wystąpił błąd przy pobieraniu danych połączenia do skrzynki email. Wykonywanie zadania zaplanowanego zostałoo przerwane");
					}

				}



			}

		// This runs after all folders.
		emailConnectionManager.closeConnectionWithStore(connectedStore);

		// The rethrow comes after the close, so a folder failure does not leave the store open,
		// and the scheduler still sees the task as failed.
		if(archiveFailure != null){
			throw new RuntimeException("EmailArchiver", archiveFailure);
		}

	}



}
