package com.talrarex.services;

import com.talrarex.database.files.DocumentVersions;
import com.talrarex.database.files.OpenedFile;

/**
 * Every document operation comes in a plain form and a WithDomain form. For the version-list,
 * save, close and check-in/out operations, WordAddInRestrictionHandler reads the login from the
 * first argument, the password from the second, and the domain from the third in the WithDomain
 * forms. Reordering those leading parameters changes what gets authenticated. That handler refuses
 * any operation it does not list, including both ValidateLogin methods.
 */
public interface IWordAddInService 
{

	/** Metoda do sprawdzania poprawnosci login i hasla.
	 * 
	 * @param login
	 * @param password
	 * @return
	 */
	public boolean ValidateLogin(String login, String password);
	
	/** Metoda do sprawdzania poprawnosci login i hasla.
	 * 
	 * @param login
	 * @param password
	 * @param domain
	 * @return
	 */
	public boolean ValidateLoginWithDomain(String login, String password, String domain);	
	
	/**Metoda pobierajaca wszystkie wersje dokumentu
	 * 
	 * @param login
	 * @param password
	 * @param docId
	 * @return
	 */
	public DocumentVersions GetAllDocumentVersions(String login, String password, String docId);
	
	/**Metoda pobierajaca wszystkie wersje dokumentu
	 * 
	 * @param login
	 * @param password
	 * @param domain
	 * @param docId
	 * @return
	 */
	public DocumentVersions GetAllDocumentVersionsWithDomain(String login, String password, String domain, String docId);
	
	/** 	Metoda przesylajaca biezacy dokument do systemu, zapisuje aktualna wersje dokumentu
	 * 
	 * @param login
	 * @param password
	 * @param docId
	 * @param docTitle
	 * @param docDescription
	 * @param docClass
	 * @param version
	 * @param fileName
	 * @param fileBuffer
	 * @return
	 */
	public int SaveAsNewVersion(String login, String password, String docId, String docTitle, String docDescription, String docClass, String version, String fileName, byte[] fileBuffer);		
	
	/**Metoda przesylajaca biezacy dokument do systemu, zapisuje aktualna wersje dokumentu
	 * 
	 * @param login
	 * @param password
	 * @param domain
	 * @param docId
	 * @param docTitle
	 * @param docDescription
	 * @param docClass
	 * @param version
	 * @param fileName
	 * @param fileBuffer
	 * @return
	 */
	public int SaveAsNewVersionWithDomain(String login, String password, String domain, String docId, String docTitle, String docDescription, String docClass, String version, String fileName, byte[] fileBuffer);
	
	/**Metoda zwracajaca obiekt zawierajacy dane dotyczace otwieranego pliku.
	 *  
	 * @param login
	 * @param docId
	 * @return
	 */
	public OpenedFile GetOpenedFileInfo( String login, String docId );
	
	/**Metoda zwracajaca obiekt zawierajacy dane dotyczace otwieranego pliku.
	 *  
	 * @param login
	 * @param docId
	 * @param domain
	 * @return
	 */
	public OpenedFile GetOpenedFileInfoWithDomain( String login, String docId, String domain);
	
	/**Metoda zamyka dokument
	 * 
	 * @param login
	 * @param password
	 * @param docId
	 * @param tempPath
	 * @return
	 */
	public boolean CloseOpenedFile(String login, String password, String docId, String tempPath);	
	
	/**Metoda zamyka dokument
	 * 
	 * @param login
	 * @param password
	 * @param domain
	 * @param docId
	 * @param tempPath
	 * @return
	 */
	public boolean CloseOpenedFileWithDomain(String login, String password, String domain, String docId, String tempPath);
	
	/**Metoda CheckInOut
	 * 
	 * @param login
	 * @param password
	 * @param docId
	 * @param next
	 * @return
	 */
	public boolean CheckInOut(String login, String password, String docId, boolean next);	
	
	/**Metoda CheckInOut
	 * 
	 * @param login
	 * @param password
	 * @param domain
	 * @param docId
	 * @param next
	 * @return
	 */
	public boolean CheckInOutWithDomain(String login, String password, String domain, String docId, boolean next);
	
}
