package com.valdador.pwfl.archive;

import lombok.Builder;
import lombok.Getter;
import lombok.extern.jackson.Jacksonized;

@Getter
@Builder
@Jacksonized
public class UpsertLinkConnectionDto {
    private Long id;
    private Long linkId;
    private Long linkIndexId;
    private Long documentClassId;
    private Long documentClassIndexId;
}
