/*
 * Grants rights through the static Authorization API and records a Right holding the level,
 * resource and group flag. Cleanup revokes each right with the same three values.
 */
package com.valdador.pwfl.it.impl.resource;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.it.extension.remote.RemoteService;
import com.valdador.pwfl.it.resource.RightCreator;

@RemoteService
public class RightCreatorImpl extends AbstractResourceCreator implements RightCreator {

	public RightCreatorImpl() {
		super(RightCreator.Right.class);
	}

	@Override
	public Right addRight(String level, String resource, boolean isGroup) {
		// The Right value is built before the grant, so the same arguments are recorded and later
		// passed to deleteRight.
		Right right = new Right(level, resource, isGroup);
		Authorization.addRight(level, resource, isGroup);
		resourceCreated(right);
		return right;
	}

	@Override
	protected void deleteResource(Object resource) throws Exception {
		Right right = (Right) resource;
		Authorization.deleteRight(right.getLevel(), right.getResource(), right.isGroup());
	}

}
