/*
 * Decides whether an amount needs acceptance at one level and, if so, records the given user as
 * that level's acceptor. setAcceptUser compares the amount with the level limit and skips the
 * write when the context already names an acceptor. Otherwise it writes the login and full name
 * under the level's keys, then hands the context to ClientSubstitution.
 */
package com.valdador.pwfl.client.accept;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.tools.ClientParserTools;
import com.valdador.pwfl.client.tools.ClientSubstitution;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AcceptUserSetter {
	// set user to activity

	private AcceptLevelService levelService;
	private BigDecimal amount;
	private User user;

	public AcceptUserSetter(AcceptLevelService levelService, Double amount,
			User user) {
		this.levelService = levelService;
		// The amount is rounded to two decimals, like the limits, so both compare at the same
		// scale. A null amount throws while it is being unboxed.
		this.amount = new BigDecimal(amount).setScale(2,
				BigDecimal.ROUND_HALF_DOWN);
		this.user = user;
	}
	
	public void setAcceptUser(String processId,String activityId,String companySymbol){
		boolean needAccept = checkLevelNeedAccept();
		if(needAccept){
			setAcceptUserInContext(processId,activityId,companySymbol);
		}
	}

	private boolean checkLevelNeedAccept() {
		BigDecimal acceptLimit = this.levelService.getLimit();

		// Reaching the limit counts. Against a limit of 5000.00, an amount of 5000.00 needs
		// acceptance but 4999.99 does not.
		if (this.amount.compareTo(acceptLimit) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	private void setAcceptUserInContext(String processId,String activityId,String companySymbol) {
		
		if(!checkAcceptUserIsSet()){
		
			List<User> acceptUsers = new ArrayList<User>();
			acceptUsers.add(this.user);
	
			String fullName = getFullNameValue(acceptUsers);
			String userName = getUserNameValue(acceptUsers);
			
			
			Map<String,Object> context = this.levelService.getContext();
			ClientSubstitution cs = new ClientSubstitution(processId,activityId,levelService.getUserName(),levelService.getFullName(),companySymbol);
			
			context.put(levelService.getUserName(), userName);
			context.put(levelService.getFullName(), fullName);
			// Runs after both keys are written, so it is handed the context that already holds the
			// new acceptor.
			cs.setSubstitutionsInContext(context);
		}
	}
	
	private boolean checkAcceptUserIsSet(){
		Map<String,Object> context = this.levelService.getContext();
		String userNameId = this.levelService.getUserName();
		String userNameValue = (String) context.get(userNameId);
		// The context must already hold a String under the level's login key, because a missing
		// key throws here. Only an empty string lets a new acceptor be written.
		if(userNameValue.isEmpty()){
			return false;
		}else{
			return true;
		}
	}

	private String getFullNameValue(List<User> acceptUsers) {
		String result = "";
		if (acceptUsers.size() == 1) {
			result = acceptUsers.get(0).getFullName();
		}
		return result;
	}

	private String getUserNameValue(List<User> acceptUsers) {
		List<String> userNames = new ArrayList<String>();
		for (User user : acceptUsers) {
			userNames.add(user.getUserName());
		}
		return ClientParserTools.convertToMPMList(userNames);
	}

}
