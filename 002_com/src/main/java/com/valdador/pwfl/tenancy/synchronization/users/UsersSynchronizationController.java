/*
 * Exposes POST /multitenancy/users/sync. The JSON body is bound to a UserMapping, a new
 * UsersSynchronization runs over it, and its result is returned as the response body.
 */
package com.valdador.pwfl.tenancy.synchronization.users;

import com.valdador.pwfl.tenancy.synchronization.SynchronizationResult;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/multitenancy/users")
public class UsersSynchronizationController {

	@RequestMapping(value = "/sync", method = RequestMethod.POST)
	@ResponseBody
	public SynchronizationResult syncGroups(@RequestBody UserMapping mapping) {
		// A fresh instance is made per request, so nothing carries over between calls.
		return new UsersSynchronization(mapping).synchronize();
	}
}
