package com.talrarex.database;

/**
 * Bean for one delegation: the user who delegates, the delegated user, the process and
 * participant, a start and finish value, and an activity flag.
 */
public class UserDelegationsTable {
	private Long   id;
    private Long   parentId;
    private String sProcesId; 
    private String sParticipantId; 
    private String sUser; 
    private String sDelegatedUser;
    private Long   lStartDate; 
    private Long   lFinishDate; 
    /**
     * The activity flag is kept as a String, so its allowed values are whatever callers store.
     * Nothing here maps it to a boolean.
     */
    private String isActive; 
	
	/**
	 * Arguments are stored as given and none are checked. Id stays null until setId is called.
	 * Note that parentId comes first among the arguments but is assigned last.
	 */
	public UserDelegationsTable(
			Long parentId,
			String procesId, 
			String participantId, 
			String user, 
			String delegatedUser,
			Long startDate, 
			Long finishDate,
			String isActive) {
		this.sProcesId       = procesId;
		this.sParticipantId  = participantId;
		this.sUser           = user;
		this.sDelegatedUser  = delegatedUser;
		this.lStartDate      = startDate;
		this.lFinishDate     = finishDate;
		this.isActive        = isActive;
		this.parentId        = parentId;
	}
	
	public UserDelegationsTable() {}

	/**
	 * @return the sDelegatedUser
	 */
	public String getSDelegatedUser() {
		return sDelegatedUser;
	}

	/**
	 * @param delegatedUser the sDelegatedUser to set
	 */
	public void setSDelegatedUser(String delegatedUser) {
		sDelegatedUser = delegatedUser;
	}

	/**
	 * @return the sUser
	 */
	public String getSUser() {
		return sUser;
	}

	/**
	 * @param user the sUser to set
	 */
	public void setSUser(String user) {
		sUser = user;
	}

	/**
	 * @return the sParticipantId
	 */
	public String getSParticipantId() {
		return sParticipantId;
	}

	/**
	 * @param participantId the sParticipantId to set
	 */
	public void setSParticipantId(String participantId) {
		sParticipantId = participantId;
	}

	/**
	 * @return the sProcesId
	 */
	public String getSProcesId() {
		return sProcesId;
	}

	/**
	 * @param procesId the sProcesId to set
	 */
	public void setSProcesId(String procesId) {
		sProcesId = procesId;
	}

	/**
	 * @return the isActive
	 */
	public String getIsActive() {
		return isActive;
	}

	/**
	 * @param isActive the isActive to set
	 */
	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	/**
	 * @return the lFinishDate
	 */
	public Long getLFinishDate() {
		return lFinishDate;
	}

	/**
	 * @param finishDate the lFinishDate to set
	 */
	public void setLFinishDate(Long finishDate) {
		lFinishDate = finishDate;
	}

	/**
	 * @return the lStartDate
	 */
	public Long getLStartDate() {
		return lStartDate;
	}

	/**
	 * @param startDate the lStartDate to set
	 */
	public void setLStartDate(Long startDate) {
		lStartDate = startDate;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the parentId
	 */
	public Long getParentId() {
		return parentId;
	}

	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

}
