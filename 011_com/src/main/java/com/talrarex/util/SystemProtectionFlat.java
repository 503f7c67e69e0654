/*
 * Holds one user's or group's permission flags as strings and renders each flag either as an HTML
 * icon or as a translated message. Every flag accessor except the one for the user name goes
 * through getValueForGUI. That method looks at isExport to choose between the icon markup and the
 * translated text. Callers that want export output should therefore call setIsExport(true) before
 * reading any flag.
 */
package com.talrarex.util;

import com.valdador.pwfl.i18n.MessageHelper;

public class SystemProtectionFlat {
	private String userName;
	private String isGroup;
	private String system;
	private String admin;
	private String archive;
	private String docclasses;
	private String links;
	private String workflow;
	private String createprocess;
	private String tasks;
	private String searchprocess;
	private String stats;
	private String calendar;
	private String useraccount;
	private String reports;
	private String views;
	private String plugins;
	private String history;
	private String hidesystemdashboard;
	
	/**
	 * This defaults to false, so until it is set every flag accessor returns HTML icon markup
	 * rather than translated text.
	 */
	private boolean isExport;
	
	
	
	public String getHistory(){
		return getValueForGUI(history);
	}
	public void setHistory(String history){
		this.history=history;
	}
	
	public String getAdmin() {
        return getValueForGUI(admin);
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public String getArchive() {
        return getValueForGUI(archive);
	}
	public void setArchive(String archive) {
		this.archive = archive;
	}
	public String getCalendar() {
        return getValueForGUI(calendar);
	}
	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}
	public String getCreateprocess() {
        return getValueForGUI(createprocess);
	}
	public void setCreateprocess(String createprocess) {
		this.createprocess = createprocess;
	}
	public String getDocclasses() {
        return getValueForGUI(docclasses);
	}
	public void setDocclasses(String docclasses) {
		this.docclasses = docclasses;
	}
	public String getIsGroup() {
        return getValueForGUI(isGroup);
	}
	/**
	 * Returns the raw stored string, unlike getIsGroup, which returns the rendered icon or
	 * translated message.
	 */
	public String getIsGroupVar(){
		return isGroup;
	}
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	public String getLinks() {
        return getValueForGUI(links);
	}
	public void setLinks(String links) {
		this.links = links;
	}

	public String getSearchprocess() {
        return getValueForGUI(searchprocess);
	}
	public void setSearchprocess(String searchprocess) {
		this.searchprocess = searchprocess;
	}
	public String getStats() {
        return getValueForGUI(stats);
	}
	public void setStats(String stats) {
		this.stats = stats;
	}
	public String getSystem() {
        return getValueForGUI(system);
	}
	public void setSystem(String system) {
		this.system = system;
	}
	public String getTasks() {
        return getValueForGUI(tasks);
	}
	public void setTasks(String tasks) {
		this.tasks = tasks;
	}
	public String getUseraccount() {
        return getValueForGUI(useraccount);
	}
	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}
	public String getViews() {
        return getValueForGUI(views);
	}
	public void setViews(String views) {
		this.views = views;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getWorkflow() {
        return getValueForGUI(workflow);
	}
	public void setWorkflow(String workflow) {
		this.workflow = workflow;
	}
	
	/**
	 * Only the user name is set here, so every flag starts as null. Until a flag is set, reading
	 * it gives the red cross icon, or the "Nie" message when exporting.
	 */
	public SystemProtectionFlat(String userName){
		this.userName = userName;
	}
	
	public String getReports() {
        return getValueForGUI(reports);
	}
	public void setReports(String reports) {
		this.reports = reports;
	}
	public String getPlugins() {
        return getValueForGUI(plugins);
	}
	public void setPlugins(String plugins) {
		this.plugins = plugins;
	}
	public String getHidesystemdashboard() {
        return getValueForGUI(hidesystemdashboard);
	}
	public void setHidesystemdashboard(String hidesystemdashboard) {
		this.hidesystemdashboard = hidesystemdashboard;
	}
	public boolean getIsExport() {
		return isExport;
	}
	public void setIsExport(boolean isExport) {
		this.isExport = isExport;
	}

	/**
	 * This is the single switch between the two output forms. For example, with isExport true and
	 * admin set to "true", getAdmin returns MessageHelper.getMessage("Tak"); with isExport false
	 * it returns the check-icon div.
	 */
	private String getValueForGUI(String property) {
		if (isExport) {
			return getTranslatedValue(property);
		} else {
			return getImage(property);
		}
	}
	
	/**
	 * The comparison is exact and case-sensitive, so only the string "true" produces the check
	 * icon. Values such as "True", "1" or null all produce the cross icon.
	 */
	private String getImage(String sVariable)
	{
		// The element id is "imgy" or "imgn" followed by userName. Every flag of the same user
		// therefore shares one id, and a null userName becomes the literal text "null" in the id.
		if(sVariable!=null && sVariable.compareTo("true")==0)
			return "<div id=\"imgy"+userName+"\" class=\"dvnt-icon-check-symbol dvnt-green-icon dvnt-icon-h6\"></div>";
		else
			return "<div id=\"imgn"+userName+"\" class=\"dvnt-icon-x-symbol dvnt-red-icon dvnt-icon-h6\"></div>";
	}

	/**
	 * Follows the same exact "true" test as getImage and returns the message for key "Tak" or
	 * "Nie" through MessageHelper.
	 */
	private String getTranslatedValue(String sVariable) {
		if (sVariable!=null && sVariable.compareTo("true") == 0) {
			return MessageHelper.getMessage("Tak");
		}
		return MessageHelper.getMessage("Nie");
	}
}
