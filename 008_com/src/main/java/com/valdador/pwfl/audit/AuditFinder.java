/*
 * Declares three read queries over stored audits that differ only in their filter: by audit types,
 * by audit categories, or by the time window alone. Each query takes a from/to range, an offset
 * and limit for paging, and a sort property and direction. Each returns a CountedResult of
 * AuditDto and declares IllegalArgumentException for rejected arguments.
 */
package com.valdador.pwfl.audit;

import com.valdador.pwfl.audit.dto.AuditDto;
import com.valdador.pwfl.audit.util.AuditCategories;
import com.valdador.pwfl.audit.util.AuditSortProperty;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;

import java.time.LocalDateTime;
import java.util.List;

public interface AuditFinder {

    CountedResult<AuditDto> getAuditsByTypes(
            List<AuditTypes> types, LocalDateTime from, LocalDateTime to,
            Integer offset, Integer limit, AuditSortProperty sortProperty,
            SortDirection sortDirection) throws IllegalArgumentException;

    CountedResult<AuditDto> getAuditsByCategories(
            List<AuditCategories> categories, LocalDateTime from, LocalDateTime to,
            Integer offset, Integer limit, AuditSortProperty sortProperty,
            SortDirection sortDirection) throws IllegalArgumentException;

    CountedResult<AuditDto> getAudits(
            LocalDateTime from, LocalDateTime to,
            Integer offset, Integer limit, AuditSortProperty sortProperty,
            SortDirection sortDirection) throws IllegalArgumentException;

}
