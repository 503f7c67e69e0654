/*
 * Serves two admin-only endpoints over users and their mappings to groups, positions,
 * organizational units and roles: a paged JSON listing and a whole-result file export. Both
 * endpoints follow the same steps. They check full administration rights, turn the request's
 * MappingFilters into Hibernate filters through createHibernateFilters and addFilter, and build a
 * UserSorter from the sortBy name. They then query UserFinder and map each User to a
 * UserMappingDto through UserMapper. Only the listing writes audit entries. A
 * NotFullRightsException thrown from either endpoint becomes a 403 reply through the handler at
 * the end of the class.
 */
package com.valdador.pwfl.web.controller.api.administration.mappings;

import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.FIRSTNAME;
import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.GROUP_NAME;
import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.LASTNAME;
import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.ORGANIZATIONALUNIT_NAME;
import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.ORGANIZATIONALUNIT_SYMBOL;
import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.POSITION_NAME;
import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.POSITION_SYMBOL;
import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.ROLEID;
import static com.valdador.pwfl.administration.user.search.UserPropertyFilter.USERNAME;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.search.SimpleHibernateUserFilter;
import com.valdador.pwfl.administration.user.search.UserPropertyFilter;
import com.valdador.pwfl.administration.user.search.UserSortProperty;
import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.hibernate.GroupHibernateFilter;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.web.dto.administration.GroupDto;
import com.valdador.pwfl.web.dto.administration.MappingRoleDto;
import com.valdador.pwfl.web.dto.administration.structure.organizationalUnit.OrganizationalUnitDto;
import com.valdador.pwfl.web.dto.administration.structure.position.PositionDto;
import com.valdador.pwfl.web.dto.administration.user.UserMappingDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.UserMapper;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@SuppressWarnings("unused")
@RestController
@RequestMapping(value = "mappings")
@Api(tags = "mappings")
public class MappingsController {

	@Autowired
	private UserMapper							userMapper;
	@Autowired
	private UserFinder							userFinder;
	@Autowired
	private ExportService exportService;
	@Autowired
	private AuthorizationHelper authorizationHelper;
	/**
	 * Turns message keys into display text for the export headers and title and for the 403
	 * message; the keys are passed exactly as written below.
	 */
	@Autowired
	private MessageHelperBean				messageHelper;
	
	/**
	 * The reply carries the finder's total match count together with only the requested page of
	 * DTOs, so a client can page through the results using start and limit.
	 */
	@ApiOperation(value = "(Admin) Downloading a list of system mappings",
				  notes = "Retrieves a list of system system mappings")
	@ApiResponses(@ApiResponse(code = 200, message = "OK"))
	@GetMapping
	@ResponseBody
	public CountedResult<UserMappingDto> getMappings(HttpServletRequest request,
													 MappingFilters mappingFilters,
													 @ApiParam(value = "Result number from which results are to be returned", defaultValue = "0")
													 @RequestParam(required = false) Integer start,
													 @ApiParam(value = "Number of returned results", defaultValue = "20")
													 @RequestParam(required = false) Integer limit,
													 @ApiParam(value = "Sort by", defaultValue = "userName")
													 @RequestParam(required = false, defaultValue = "userName")
													 String sortBy,
													 @ApiParam(value = "Sort direction", defaultValue = "ASC",
															   allowableValues = "ASC,DESC")
													 @RequestParam(required = false, defaultValue = "ASC")
													 SortDirection sortDirection) {
		
		// Records all nine filter values in the audit, with null replaced by an empty string
		// through defaultString, so the audit always holds every key even when a filter was not
		// sent.
		AuditParamsBuilder auditParamsBuilder = new AuditParamsBuilder()
				.param("userName", StringUtils.defaultString(mappingFilters.getUserName()))
				.param("firstName", StringUtils.defaultString(mappingFilters.getFirstName()))
				.param("lastName", StringUtils.defaultString(mappingFilters.getLastName()))
				.param("group", StringUtils.defaultString(mappingFilters.getGroup()))
				.param("positionName", StringUtils.defaultString(mappingFilters.getPositionName()))
				.param("positionSymbol", StringUtils.defaultString(mappingFilters.getPositionSymbol()))
				.param("organizationalUnitName", StringUtils.defaultString(mappingFilters.getOrganizationalUnitName()))
				.param("organizationalUnitSymbol", StringUtils.defaultString(mappingFilters.getOrganizationalUnitSymbol()))
				.param("roleId", StringUtils.defaultString(mappingFilters.getRoleId()));
		
		// The builder is created before the rights check so that the failure callback below can
		// use the same audit type and parameters as the success entry.
		AuditBuilder auditBuilder = AuditBuilder.getInstance()
				.type(AuditTypes.AUDIT_SEARCH_MAPPINGS)
				.params(auditParamsBuilder.build());
		
		// The lambda that builds a failure audit for this request is handed to the rights check
		// rather than run here. A NotFullRightsException raised by the check stops the method and
		// is answered by handleNotFullRightsException.
		this.authorizationHelper.assertFullAdministrationRights(
				() -> auditBuilder.buildFailure(request));

		List<HibernateFilter> filters = createHibernateFilters(mappingFilters);
		// sortBy is upper-cased and looked up by enum name, so the default "userName" becomes
		// UserSortProperty.USERNAME. A name with no matching constant makes valueOf throw
		// IllegalArgumentException before any query runs.
		UserSorter sorter = new UserSorter(UserSortProperty.valueOf(sortBy.toUpperCase()), sortDirection);
		// start and limit are passed to the finder unchanged, including null when the client omits
		// them; this method applies no paging defaults of its own.
		CountedResult<User> result = userFinder.findByFilters(filters, sorter, start, limit);
		List<UserMappingDto> userDtos = result.getData()
				.stream()
				.map(user -> userMapper.fromEntity(user))
				.collect(Collectors.toList());

		// The success audit is written only after the query and the DTO mapping have both
		// finished, so an exception in either leaves no success entry.
		auditBuilder.buildSuccess(request);
		
		return new CountedResult<UserMappingDto>(result.getTotal(), userDtos);
	}
	
	/**
	 * Uses the same filters and sorting as getMappings but fetches every match and streams it as a
	 * download; this endpoint writes no audit entries.
	 */
	@ApiOperation(value = "(Admin) Exporting a list of system mappings",
			  	  notes = "Exports a list of system system mappings")
	@ApiResponses(@ApiResponse(code = 200, message = "OK"))
	@GetMapping("export/{extension}")
	@ResponseBody
	public void exportMappings(HttpServletResponse response,
							   MappingFilters mappingFilters, 
							   @ApiParam(value = "Extension", required = true)
							   @PathVariable String extension,
							   @ApiParam(value = "Sort by", defaultValue = "userName")
							   @RequestParam(required = false, defaultValue = "userName")
							   String sortBy,
							   @ApiParam(value = "Sort direction", defaultValue = "ASC",
							   allowableValues = "ASC,DESC")
							   @RequestParam(required = false, defaultValue = "ASC")
							   SortDirection sortDirection) throws IOException {
		
		// The empty callback means a failed rights check here records nothing beyond what the
		// check itself does.
		this.authorizationHelper.assertFullAdministrationRights(() -> { });

		List<HibernateFilter> filters = createHibernateFilters(mappingFilters);
		UserSorter sorter = new UserSorter(UserSortProperty.valueOf(sortBy.toUpperCase()), sortDirection);
		// Offset 0 with a limit of Integer.MAX_VALUE asks the finder for the whole filtered result
		// set, not a single page.
		CountedResult<User> result = userFinder.findByFilters(filters, sorter, 0, Integer.MAX_VALUE);
		List<UserMappingDto> userDtos = result.getData()
				.stream()
				.map(user -> userMapper.fromEntity(user))
				.collect(Collectors.toList());
		
		// There are ten columns, and their order in this list is their order in the export.
		// Multi-valued properties are joined with ", ": a user in groups "A" and "B" gets the cell
		// "A, B", and a user in no groups gets "". Both the position columns and both the unit
		// columns read from the same list, so names and symbols appear in the same order.
		List<ExportColumn> columns = Arrays.asList(buildExportColumn(messageHelper.getMessage("Nazwa"), userDtos, UserMappingDto::getUserName),
				buildExportColumn(messageHelper.getMessage("Imie"), userDtos, UserMappingDto::getFirstName),
				buildExportColumn(messageHelper.getMessage("Nazwisko"), userDtos, UserMappingDto::getLastName),
				buildExportColumn(messageHelper.getMessage("Grupa"), userDtos, userMappingDto -> userMappingDto.getGroups()
						.stream()
						.map(GroupDto::getName)
						.collect(Collectors.joining(", "))),
				buildExportColumn(messageHelper.getMessage("Stanowisko"), userDtos, userMappingDto -> userMappingDto.getPositions()
						.stream()
						.map(PositionDto::getName)
						.collect(Collectors.joining(", "))),
				buildExportColumn(messageHelper.getMessage("Symbol_stanowiska"), userDtos, userMappingDto -> userMappingDto.getPositions()
						.stream()
						.map(PositionDto::getSymbol)
						.collect(Collectors.joining(", "))),
				buildExportColumn(messageHelper.getMessage("Jednostka_organizacyjna"), userDtos, userMappingDto -> userMappingDto.getOrganizationalUnits()
						.stream()
						.map(OrganizationalUnitDto::getName)
						.collect(Collectors.joining(", "))),
				buildExportColumn(messageHelper.getMessage("Symbol_jednostki_organizacyjnej"), userDtos, userMappingDto -> userMappingDto.getOrganizationalUnits()
						.stream()
						.map(OrganizationalUnitDto::getSymbol)
						.collect(Collectors.joining(", "))),
				buildExportColumn(messageHelper.getMessage("Identyfikator_roli"), userDtos, userMappingDto -> userMappingDto.getRoles()
						.stream()
						.map(MappingRoleDto::getRoleId)
						.collect(Collectors.joining(", "))),
				buildExportColumn(messageHelper.getMessage("Rola"), userDtos, userMappingDto -> userMappingDto.getRoles()
						.stream()
						.map(MappingRoleDto::getRoleName)
						.collect(Collectors.joining(", "))));
		
		// The title and the column headers are both localized through messageHelper.
		ExportModel model = ExportModel.builder()
				.title(messageHelper.getMessage("Mapowanie_uzytkownikow"))
				.columns(columns)
				.build();
		
		// The path segment is upper-cased and matched against ExportExtension constant names. An
		// unknown extension throws IllegalArgumentException here, before any header is set or
		// anything is written to the response.
		ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
		
		// Headers are set before the output stream is handed to the export service, because
		// headers cannot change once body bytes are committed. The file name uses the enum's
		// getExtension value, not the raw path text.
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));
		
		exportService.export(model, extensionEnum, response.getOutputStream());
	}
	
	/**
	 * Every column gets the same DTO list, so row i in every column describes the same user. The
	 * supplier computes one cell per DTO.
	 */
	private ExportColumn buildExportColumn(String name, List<UserMappingDto> data, Function<UserMappingDto, String> supplier) {
		return ExportColumnBuilder.create()
                .name(name)
                .data(data)
                .by(supplier)
                .build();
	}
	
	/**
	 * Adds filters in a fixed order, one addFilter call per field. Fields that are null or blank
	 * add nothing, so an empty MappingFilters yields an empty list.
	 */
	private static List<HibernateFilter> createHibernateFilters(MappingFilters mappingFilters) {
		List<HibernateFilter> filters = new ArrayList<>();
		addFilter(filters, USERNAME, mappingFilters.getUserName());
		addFilter(filters, FIRSTNAME, mappingFilters.getFirstName());
		addFilter(filters, LASTNAME, mappingFilters.getLastName());
		addFilter(filters, GROUP_NAME, mappingFilters.getGroup());
		addFilter(filters, POSITION_NAME, mappingFilters.getPositionName());
		addFilter(filters, POSITION_SYMBOL, mappingFilters.getPositionSymbol());
		addFilter(filters, ORGANIZATIONALUNIT_NAME, mappingFilters.getOrganizationalUnitName());
		addFilter(filters, ORGANIZATIONALUNIT_SYMBOL, mappingFilters.getOrganizationalUnitSymbol());
		addFilter(filters, ROLEID, mappingFilters.getRoleId());
		return filters;
	}
	
	/**
	 * A non-null value that is not a String becomes an equality filter on the raw value. A null
	 * value skips this branch, passes the cast, and is then dropped by the isBlank check.
	 */
	private static void addFilter(List<HibernateFilter> filters, UserPropertyFilter property, Object value) {
		if (!(value instanceof String) && value != null) {
			filters.add(new SimpleHibernateUserFilter(property, value, FilterOperator.EQ));
			return;
		}
		
		String sValue = (String) value;
		if (StringUtils.isBlank(sValue)) 
			return;
		
		// The three cases are checked in order, so a string that DBUtils would treat both as exact
		// and as a conjunction is handled as exact. Only the extracted value, returned by
		// getExactQueryValue, is compared with EQ.
		if (DBUtils.isExactQuery(sValue)) {
			filters.add(new SimpleHibernateUserFilter(property, DBUtils.getExactQueryValue(sValue), FilterOperator.EQ));
		} else if (DBUtils.isConjunctionSearch(sValue)) {
			// The terms are combined with AND inside one group, so a user matches only if the
			// property satisfies the case-insensitive ILIKE pattern for every term.
			GroupHibernateFilter conjunctionFilter = new GroupHibernateFilter(LogicOperator.AND);
			List<String> searchValues = DBUtils.searchCriteriaForConjunctionLike(DBUtils.conjunctionValuesForLike(sValue));
			List<HibernateFilter> searchFilters = searchValues.stream()
					.map(filterValue -> new SimpleHibernateUserFilter(property, filterValue, FilterOperator.ILIKE))
					.collect(Collectors.toList());
			conjunctionFilter.setFilters(searchFilters);		
			filters.add(conjunctionFilter);
		} else {
			// This is the default case: one case-insensitive ILIKE filter whose pattern comes from
			// searchCriteriaForLike.
			filters.add(new SimpleHibernateUserFilter(property, DBUtils.searchCriteriaForLike(sValue), FilterOperator.ILIKE));
		}
	}
	
	/**
	 * Applies only to exceptions raised by this controller's handlers. The same localized message
	 * is logged at info level through DBUtils.log and returned in a RestResult whose first
	 * argument is false.
	 */
	@ExceptionHandler(NotFullRightsException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	@ResponseBody
	public RestResult handleNotFullRightsException(NotFullRightsException e) {
		DBUtils.log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
		return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
	}
	
}
