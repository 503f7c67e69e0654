package com.valdador.pwfl.customChanges.indexes;

import com.valdador.pwfl.archive.IndexType;

import lombok.Builder;
import lombok.Getter;

/**
 * An archive index as the index upgrade changes read it: its id, name, type and document class.
 */
@Getter
@Builder
public class IndexUpgraderDomain {

	private Long id;

	private String name;

	private IndexType type;

	private Long documentClassId;
}
