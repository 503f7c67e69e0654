/*
 * Turns dashboard entities into DashboardDto objects for the web layer and returns sorted, paged
 * lists of them. fromDashboard picks a mapping by the entity's runtime type. Process dashboards
 * get a translated process name from their XPDL package and an abbreviation and colour from the
 * process type cache. System dashboards resolve message keys and fall back to fixed English text,
 * while user dashboards take translations from the dashboard service and copy owner and shares.
 * Both paging methods sort with DtoComparator, using the pagination's sort field and direction,
 * then cut a page with Paginator by start offset and limit.
 */
package com.valdador.pwfl.web.support;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.plugin.dashboard.web.support.dto.DashboardDto;
import com.valdador.plugin.dashboard.web.support.dto.DashboardType;
import com.valdador.plugin.dashboard.web.support.dto.OwnerDto;
import com.valdador.plugin.dashboard.web.support.dto.ShareDto;
import com.valdador.pwfl.dashboard.internal.ProcessDashboard;
import com.valdador.pwfl.dashboard.internal.SystemDashboard;
import com.valdador.pwfl.dashboard.internal.UserDashboard;
import com.valdador.pwfl.dashboard.internal.sharing.DashboardShare;
import com.valdador.pwfl.dashboard.persistence.Pagination;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.workflow.process.ProcessType;
import com.valdador.pwfl.workflow.process.internal.ProcessTypeCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class DashboardMapper {

    /**
     * Supplies the translated name and description of user dashboards, keyed by dashboard id.
     */
    @Autowired
    private DashboardService dashboardService;

    @Autowired
    private MessageHelperBean messageHelper;


    /**
     * Maps a process definition id to its ProcessType, which supplies the abbreviation and icon
     * colour of process dashboards.
     */
    @Autowired
    private ProcessTypeCache processTypeCache;


    public DashboardDto fromDashboard(Dashboard dashboard) {
        // ProcessDashboard is tested before SystemDashboard because process dashboards arrive in
        // the system dashboard list of getPagedDashboards, so a SystemDashboard test placed first
        // would send them to the plain system mapping.
        if (dashboard instanceof ProcessDashboard)
            return fromProcessDashboard((ProcessDashboard) dashboard);
        if (dashboard instanceof SystemDashboard)
            return fromSystemDashboard((SystemDashboard) dashboard);
        if (dashboard instanceof UserDashboard)
            return fromUserDashboard((UserDashboard) dashboard);
        // A null argument fails all three instanceof tests and reaches this line, where getClass
        // throws a NullPointerException instead.
        throw new IllegalArgumentException("Unsupported type: " + dashboard.getClass().getSimpleName());
    }

    private DashboardDto fromProcessDashboard(ProcessDashboard processDashboard) {
        Assert.notNull(processDashboard, "Dashboard must not be null");
        org.enhydra.shark.xpdl.elements.Package processPackage = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDashboard.getProcessDefId());

        // The raw process definition id is the fallback name, used both when no package holds the
        // definition and when the translation helper returns null.
        String translatedProcessDefName = processDashboard.getProcessDefId();
        if(processPackage != null){
            translatedProcessDefName = StringUtils.defaultString(PackageTranslationHelper
                    .getProcessName(processPackage.getId(), processDashboard.getProcessDefId()), processDashboard.getProcessDefId());
        }

        // With a name key, the message is resolved with the translated process name as its extra
        // argument; without one, the label shows the raw id, so id orders gives "Process dashboard
        // (orders)".
        String translatedName = StringUtils.isNotBlank(processDashboard.getNameTranslationKey()) ?
                messageHelper.getOptionalMessage(processDashboard.getNameTranslationKey(), translatedProcessDefName) :
                String.format("Process dashboard (%s)", processDashboard.getProcessDefId());
        String translatedDescription = StringUtils.isNotBlank(processDashboard.getDescriptionTranslationKey()) ?
                messageHelper.getOptionalMessage(processDashboard.getDescriptionTranslationKey(), translatedProcessDefName) : "";

        // The cache must return a type for this id, since its abbreviation and icon colour are
        // read below without a null check.
        ProcessType processType = processTypeCache.get(processDashboard.getProcessDefId());

        return DashboardDto.builder()
                .id(processDashboard.getId())
                .translatedName(translatedName)
                .translatedDescription(translatedDescription)
                .type(DashboardType.SYSTEM)
                .abbreviation(processType.getTranslatedAbbreviation())
                .color(DivanteColor.fromCode(processType.getIconColor()))
                .processDefId(processDashboard.getProcessDefId())
                .build();
    }


    private DashboardDto fromSystemDashboard(SystemDashboard systemDashboard) {
        Assert.notNull(systemDashboard, "Dashboard must not be null");

        // Unlike the process mapping, no argument is passed to the message, and a missing key
        // yields the fixed label "System dashboard" and an empty description.
        String translatedName = StringUtils.isNotBlank(systemDashboard.getNameTranslationKey()) ?
                messageHelper.getOptionalMessage(systemDashboard.getNameTranslationKey()) : "System dashboard";
        String translatedDescription = StringUtils.isNotBlank(systemDashboard.getDescriptionTranslationKey()) ?
                messageHelper.getOptionalMessage(systemDashboard.getDescriptionTranslationKey()) : "";

        return DashboardDto.builder()
                .id(systemDashboard.getId())
                .translatedName(translatedName)
                .translatedDescription(translatedDescription)
                .type(DashboardType.SYSTEM)
                .build();
    }

    private DashboardDto fromUserDashboard(UserDashboard userDashboard) {
        Assert.notNull(userDashboard, "Dashboard must not be null");
        // Each translated field costs one service call, so mapping one user dashboard makes two
        // lookups.
        DashboardDto dto = DashboardDto.builder()
                .id(userDashboard.getId().toString())
                .translatedName(dashboardService
                        .getUserDashboardTranslation(userDashboard.getId(), TranslatedFieldType.NAME))
                .translatedDescription(dashboardService
                        .getUserDashboardTranslation(userDashboard.getId(), TranslatedFieldType.DESCRIPTION))
                .name(userDashboard.getName())
                .description(userDashboard.getDescription())
                .created(userDashboard.getCreationDate())
                .owner(OwnerDto.create(userDashboard.getOwner()))
                .type(DashboardType.USER)
                .abbreviation(userDashboard.getAbbreviation())
                .color(DivanteColor.fromCode(userDashboard.getColor()))
                .build();

        // Shares are copied only when Hibernate has already loaded the collection, so mapping
        // never triggers a lazy load; otherwise setShares is not called on the DTO.
        if (Hibernate.isInitialized(userDashboard.getDashboardShares())) {
            List<ShareDto> shares = new ArrayList<>();
            for (DashboardShare share : userDashboard.getDashboardShares()) {
                shares.add(ShareDto.create(share));
            }
            dto.setShares(shares);
        }

        return dto;
    }

    /**
     * Sorts and pages an already mapped list; a null list returns null, but pagination itself must
     * not be null.
     */
    public CountedResult<DashboardDto> convert(List<DashboardDto> dashboardDtos, Pagination pagination) {
        if(dashboardDtos == null)
            return null;

        String sortBy = pagination.getSort() != null ? pagination.getSort() : "translatedName";
        // The direction is upper-cased before valueOf, so "desc" becomes DESC, while a value
        // outside the enum makes valueOf throw IllegalArgumentException.
        SortDirection sortDirection = pagination.getDir() != null ? SortDirection.valueOf(pagination.getDir().toUpperCase()) : SortDirection.ASC;

        List<DashboardDto> data = dashboardDtos.stream()
                .sorted(DtoComparator.of(DashboardDto.class, sortBy, sortDirection))
                .collect(Collectors.toList());

        return Paginator.forAll(data)
                .pageByOffset(pagination.getStart(), pagination.getLimit());
    }

    /**
     * Joins system dashboards with process dashboards and user dashboards, in that order.
     * System dashboards keep their order, process dashboards are sorted by their name,
     * user dashboards by the sort given in the pagination.
     * @param systemDashboards List of available System and Process dashboards.
     * @param userDashboards List of available User dashboards.
     * @param pagination Offset, limit and sort of the user dashboards.
     * @return Dashboards within the given pagination.
     */
    public CountedResult<DashboardDto> getPagedDashboards(List<SystemDashboard> systemDashboards, List<UserDashboard> userDashboards, Pagination pagination) {

        // Null entries are dropped, then plain system dashboards are mapped in their incoming
        // order with no sorting.
        List<DashboardDto> systemDashboardDtos = systemDashboards.stream()
                .filter(Objects::nonNull)
                .filter(systemDashboard -> !(systemDashboard instanceof ProcessDashboard))
                .map(this::fromDashboard)
                .collect(Collectors.toList());

        // Sorting compares lower-cased translated names, so "alpha" comes before "Beta"; a null
        // translated name would throw here.
        List<DashboardDto> processDashboardDtos = systemDashboards.stream()
                .filter(Objects::nonNull)
                .filter(systemDashboard -> systemDashboard instanceof ProcessDashboard)
                .map(this::fromDashboard)
                .sorted(Comparator.comparing(processDashboard -> processDashboard.getTranslatedName().toLowerCase()))
                .collect(Collectors.toList());

        // These defaults match convert but apply only to the user dashboards below.
        String sortBy = pagination.getSort() != null ? pagination.getSort() : "translatedName";
        SortDirection sortDirection = pagination.getDir() != null ? SortDirection.valueOf(pagination.getDir().toUpperCase()) : SortDirection.ASC;

        List<DashboardDto> userDashboardDtos = userDashboards.stream()
                .filter(Objects::nonNull)
                .map(this::fromDashboard)
                .sorted(DtoComparator.of(DashboardDto.class, sortBy, sortDirection))
                .collect(Collectors.toList());

        // A new list is built so the three groups keep their fixed order: system, then process,
        // then user.
        List<DashboardDto> combinedList = new ArrayList<>(systemDashboardDtos);
        combinedList.addAll(processDashboardDtos);
        combinedList.addAll(userDashboardDtos);

        // The offset and limit cut the combined list, so system and process entries fill the first
        // slots. With 2 system, 3 process and 5 user dashboards and a limit of 4, start 0 gives 2
        // system and 2 process entries, and start 4 gives 1 process and 3 user entries.
        return Paginator.forAll(combinedList).pageByOffset(pagination.getStart(), pagination.getLimit());
    }
}
