package com.valdador.pwfl.audit.object;

import com.valdador.pwfl.audit.Audit;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One page of audits and the number of all audits the filter matches.
 */
@Getter
@Setter
public class AuditFetchResult {

	private long count;
	private List<Audit> audits = new ArrayList<>();
}
