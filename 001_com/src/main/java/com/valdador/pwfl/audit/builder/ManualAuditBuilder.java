/*
 * Collects audit fields with defaults and turns them into an Audit through its setters. build
 * fills missing start or stop times with the current time and rejects a stop earlier than the
 * start. It takes the thread name from whichever thread calls build, and sets an empty category.
 */
package com.valdador.pwfl.audit.builder;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.val;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public class ManualAuditBuilder {

	/**
	 * Default for both username and IP address when the caller sets neither.
	 */
	public static String UNKNOWN = "UNKNOWN";

	private String username;
	private String ipAddress;
	private String params;
	private String type;
	private boolean success;
	private Date started;
	private Date stopped;

	private ManualAuditBuilder() {
		this.username = UNKNOWN;
		this.ipAddress = UNKNOWN;
		this.params = "";
		this.type = "";
		this.success = false;
	}

	public static ManualAuditBuilder getInstance() {
		return new ManualAuditBuilder();
	}

	public ManualAuditBuilder username(String username) {
		this.username = username;
		return this;
	}

	public ManualAuditBuilder ipAddress(String ipAddress) {
		this.ipAddress = ipAddress;
		return this;
	}

	public ManualAuditBuilder type(AuditTypes type) {
		return type(type.toString());
	}

	public ManualAuditBuilder type(String type) {
		this.type = type;
		return this;
	}

	public ManualAuditBuilder started(Date started) {
		this.started = started;
		return this;
	}

	public ManualAuditBuilder stopped(Date stopped) {
		this.stopped = stopped;
		return this;
	}

	public ManualAuditBuilder params(Map<String, Object> params) {
		
		val stringParams = StringUtils.join(
			params
		      .entrySet()
		      .stream()
		      .map(entry -> {
		    	  
		    	  final String key = entry.getKey();
		    	  final Object value = entry.getValue();
		    	  String stringValue = "null";
		    	  
		    	  if(value != null) {
		    		  stringValue = value.toString();
		    	  }
		    	  
		    	  return key + "=" + stringValue;
		      })
		      .collect(
		    	Collectors.toList()
		      ),
		  "@AUDIT_PARAM@"
		);
		
		return params(stringParams);
	}

	public ManualAuditBuilder params(String params) {
		this.params = params;
		return this;
	}
	
	public ManualAuditBuilder success(boolean success) {
		this.success = success;
		return this;
	}

	public Audit build() {

		// The default empty type passes this check; only an explicit null fails, with
		// IllegalArgumentException.
		Assert.notNull(this.type, "Audit type cannot be null");
		
		// With neither time set, both become "now" and the duration is 0 or a few ms. With only
		// started set, stopped is taken at build time.
		if(started == null) {
			started = new Date();
		}
		
		if(stopped == null) {
			stopped = new Date();
		}
		
		// Started at 1000 and stopped at 1400 gives 400 ms. A stop before the start gives a
		// negative value and makes the assertion throw IllegalArgumentException.
		final long duration = stopped.getTime() - started.getTime();
		Assert.isTrue(duration >= 0, "Audit duration must be more than 0 ms");

		final Audit audit = new Audit();
		
		audit.setUserId(		username);
		audit.setIpAddress(		ipAddress);
		audit.setThreadId(		Thread.currentThread().getName());
		audit.setAuditType(		type);
		audit.setAuditSuccess(	success);
		audit.setAuditParams(	params);
		audit.setAuditStarted(	started.getTime());
		audit.setAuditStopped(	stopped.getTime());
		audit.setAuditDuration(	duration);
		// An empty category makes Audit.log write to the logger named "AUDIT.".
		audit.setAuditCategory(	"");
		
		return audit;
	}

}
