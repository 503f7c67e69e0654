/*
 * Holds one set of process rights, either for a user or for a group, as posted by a Struts form.
 * It has a name, a group flag kept as a String, and five Boolean rights that are null until set.
 * Validation and reset do nothing, so every check is left to the caller, and isEmpty is the only
 * logic here.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Formularz zabezpieczeń procesowych
 */
public class ProcessProtectionForm extends ActionForm {
    
	/**
	 * Nazwa grupy/usera
	 */
	private String userName;
	
	/**
	 * Czy uprawnienia dotyczą grupy, czy do usera
	 */
	private String isGroup;
	
	/**
	 * Uprawnienie podglądu
	 */
	private Boolean viewProcess;
	
	/**
	 * Uprawnienie tworzenia
	 */
	private Boolean createProcess;
	
	/**
	 * Uprawnienie usuwania
	 */
	private Boolean deleteProcess;

	/**
	 * Uprawnienie dostępu do statystyk
	 */
	private Boolean statsProcess;
	
	/**
	 * Uprawnienie dostępu do historii
	 */
	private Boolean historyProcess;
	
	
	/**
	 * Returning null tells Struts there are no errors, so any value, including nulls, reaches the
	 * action.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

		return null;
	}

	/**
	 * Nothing is cleared here, so a right whose checkbox was not sent keeps its earlier value, or
	 * null on a fresh instance.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Boolean getCreateProcess() {
		return createProcess;
	}

	public void setCreateProcess(Boolean createProcess) {
		this.createProcess = createProcess;
	}

	public Boolean getDeleteProcess() {
		return deleteProcess;
	}

	public void setDeleteProcess(Boolean deleteProcess) {
		this.deleteProcess = deleteProcess;
	}

	public String getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	public Boolean getStatsProcess() {
		return statsProcess;
	}

	public void setStatsProcess(Boolean statsProcess) {
		this.statsProcess = statsProcess;
	}

	public Boolean getHistoryProcess() {
		return historyProcess;
	}

	public void setHistoryProcess(Boolean historyProcess) {
		this.historyProcess = historyProcess;
	}

	public Boolean getViewProcess() {
		return viewProcess;
	}

	public void setViewProcess(Boolean viewProcess) {
		this.viewProcess = viewProcess;
	}

	/** No right is chosen. */
	public boolean isEmpty() {
		// Null and FALSE both count as not chosen; for example, view=null and create=FALSE with
		// the rest null gives true, while any single TRUE gives false.
		return !Boolean.TRUE.equals(viewProcess) && !Boolean.TRUE.equals(createProcess) && !Boolean.TRUE.equals(deleteProcess)
				&& !Boolean.TRUE.equals(statsProcess) && !Boolean.TRUE.equals(historyProcess);
	}

}
