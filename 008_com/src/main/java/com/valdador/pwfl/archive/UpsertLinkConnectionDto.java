/*
 * Read-only, builder-built id set for one link connection passed to the LinkService association
 * calls.
 */
package com.valdador.pwfl.archive;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class UpsertLinkConnectionDto {
    private Long id;
    private Long linkId;
    private Long linkIndexId;
    private Long documentClassId;
    private Long documentClassIndexId;
}
