/*
 * Narrows ManualAuditBuilder to type, params and success. User, IP address and times keep that
 * builder's defaults, and build delegates to it unchanged.
 */
package com.valdador.pwfl.audit.builder;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Lombok makes the constructor private, so getInstance is the only way to get a builder.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AuditBuilder {

	private ManualAuditBuilder manualBuilder;

	public static AuditBuilder getInstance() {
		return new AuditBuilder(ManualAuditBuilder.getInstance());
	}
	
	public AuditBuilder type(AuditTypes type) {
		return type(type.toString());
	}
	
	public AuditBuilder type(String type) {
		manualBuilder.type(type);
		return this;
	}
	
	public AuditBuilder params(Map<String, Object> params) {
		manualBuilder.params(params);
		return this;
	}
	
	public AuditBuilder success(boolean success) {
		manualBuilder.success(success);
		return this;
	}
	
	
	public Audit build() {
		return manualBuilder.build();
	}
	
}
