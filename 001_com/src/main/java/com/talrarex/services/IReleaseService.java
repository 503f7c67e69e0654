/*
 * Declares the remote operations of a release service, marked remote by extending java.rmi.Remote.
 * They cover login with or without a domain, lookups of packages, domains, tasks and definitions,
 * saving archive indexes and documents, and creating processes. A final group of testing calls
 * reports ids and states.
 */
package com.talrarex.services;

import java.rmi.Remote;

public interface IReleaseService extends Remote
{
	//Metoda logujaca uzytkownika w systemie.
	public boolean LoginInSystem(String sLogin, String sPassword);
	/**
	 * Variant of the login call that also takes a domain name.
	 */
	public boolean LoginInSystemWithDomain(String sLogin, String sPassword, String sDomain);

	//Metoda pobierajaca numer paczki dla procesu.
	public String GetPackageId(String sProcessId);

	//Metoda pobraniajaca wszystkie domeny z systemu
	public String[] GetAllDomains();

	//Metoda pobierajaca zadania dla uzytkownika.
	public String[] GetTasksForUser(String sLogin);

	public String[] GetTaskDefsForUser(String sLogin, String sPackageId);

	public String[] GetProcessDefsForUser(String sLogin);

	/**
	 * Returns an array of the ElementData type nested in ReleaseServiceImpl, so callers of this
	 * interface depend on that class.
	 */
	public ReleaseServiceImpl.ElementData[] GetTaskDef(String sContextGroupName, String sPackageId, String sTaskDefId);

	public String[] GetArchiveDocClass(String sLogin);

	public String[] GetArchiveDocClassIndecies(String sLogin, String docClass);

	public int SaveIndeciesInArchive(String sLogin, String docClass, String docId, String[] indeciesValues);

	public int SaveIndeciesInArchiveVersion(String sLogin, String docClass, String docId, String[] indeciesValues, String version);

	/**
	 * Overload that adds a boolean versionAsOCR to the four-argument form. The version-string
	 * forms have their own method names instead.
	 */
	public int SaveIndeciesInArchive(String sLogin, String docClass, String docId, String[] indeciesValues, boolean versionAsOCR);

	public int SaveIndeciesInArchiveOCR(String sLogin, String docClass, String docId, String[] indeciesValues, String version);

	public int SaveDocumentInArchive(String sLogin, String sPassword, String docId, String tempPath, String docTitle, String docDescription, String docClass, byte[] fileBuffer);

	/**
	 * Takes the same arguments as SaveDocumentInArchive but carries the file content as a short
	 * array instead of bytes.
	 */
	public int SaveDocumentInArchiveShort(String sLogin, String sPassword, String docId, String tempPath, String docTitle, String docDescription, String docClass, short[] fileBuffer);

	/**
	 * Takes only a temp path and a buffer, with no login or password.
	 */
	public int SaveDocumentInArchiveShortPart(String tempPath, short[] fileBuffer);

	public int SaveDocumentInArchivePart(String tempPath, byte[] fileBuffer);

	//Metoda do tworzenia i startowania nowych procesow
	public int CreateProcess(String sLogin, String sPassword, String sPackageId, String[] sVariables);
	/**
	 * Overload that adds a boolean sStart flag to the four-argument form.
	 */
	public int CreateProcess(String sLogin, String sPassword, String sPackageId, String[] sVariables, boolean sStart);

	public String[] GetIndexesMetaData();

	/**
	 * Each testing method takes a login and password on every call. All of them except
	 * testingAcceptActivity return their result as a string.
	 */
	public String testingCreateProcess(String sLogin, String sPassword, String sPackageId, String[] sVariables);

	public String testingGetActivityID(String sLogin, String sPassword, String sPackageId);

	public int testingAcceptActivity(String sLogin, String sPassword, String sPackageId, String sActivityId, String sActivityName, String[] sConditions);

	public String testingGetConditions(String sLogin, String sPassword, String sProcessId);

	public String testingGetActivityState(String sLogin, String sPassword, String sActivityId);

	public String testingGetProcessState(String sLogin, String sPassword, String sProcessId);
}
