/*
 * Stores the rights listed in the mapping through RightsManager on the current session. For each
 * snapshot, the level text is resolved first by putting the id of a document class or link, found
 * by the token name, in place of the @token@ placeholder. The right for that resource, group flag
 * and level is then added if missing, or has its type changed if the type differs.
 */
package com.valdador.pwfl.tenancy.synchronization.rights;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightsManager;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.tenancy.synchronization.Synchronization;

import org.springframework.beans.factory.annotation.Autowired;

public class RightSynchronization extends Synchronization<RightMapping>{

	@Autowired
	private DocumentClassService documentClassService;
	
	@Autowired
	private LinkService linkService;
	
	public RightSynchronization(RightMapping mapping) {
		super(mapping);
	}
	
	@Override
	protected void doSynchronize() throws Exception {
		for (RightSnapshot rightSnapshot : mapping.getRights()){
			saveRight(rightSnapshot);
		}
	}

	private void saveRight(RightSnapshot rightSnapshot) {
		String level = getProcessedLevel(rightSnapshot);
		// The snapshot type is taken as a byte, both for a new right and for the comparison with
		// an existing one.
		Byte type = rightSnapshot.getType().byteValue();		
		
		Right right = RightsManager.getRight(getCurrentSession(), rightSnapshot.getResourceId(), rightSnapshot.isGroup(), level);
		
		if (right == null){
			RightsManager.addRight(getCurrentSession(), rightSnapshot.getResourceId(), rightSnapshot.isGroup(), level, type);
		} else if (!right.getType().equals(type)) {			
			right.setType(type);
			RightsManager.changeRight(getCurrentSession(), right);
		}
	}

	private String getProcessedLevel(RightSnapshot rightSnapshot) {
		String level = rightSnapshot.getLevel();
		String token = rightSnapshot.getToken();
		
		if (rightSnapshot.levelIsSpecificDocClass()){
			DocumentClass documentClass = documentClassService.findOneByProperty("name", token);
			// An unknown name throws IllegalArgumentException out of the loop in doSynchronize, so
			// rights later in the mapping are not processed.
			if (documentClass == null){
				throw new IllegalArgumentException("There is no DocumentClass with name: "+token);
			}
			
			// Every occurrence of @token@ is replaced. For a document class with id 42, each
			// placeholder in the level becomes 42.
			return level.replace("@token@", String.valueOf(documentClass.getId()));
		} else if (rightSnapshot.levelIsSpecificLink()){
			Link link = linkService.findOneByProperty("name", token);
			if (link == null){
				throw new IllegalArgumentException("There is no Link with name: "+token);
			}
			
			return level.replace("@token@", String.valueOf(link.getId()));
		}
		
		// A level of neither kind is returned unchanged and its token is not looked up.
		return level;
	}

}
