/*
 * Imports a transferred configuration into the running system. importConfigurationWithResults
 * prunes the configuration, then calls one import method per element kind in a fixed order, so
 * that groups, users, units, positions, devices, directories and document classes exist before the
 * elements that name them. Every step writes into one shared Import object, which collects the
 * audit entries and the result's imported, warning and refused lists; joinDirectors, joinPositions
 * and importDocumentClassDetails read that audit back so they act only on elements imported
 * earlier in the same run. A failure in a single element is caught and reported as a refusal, so
 * the run goes on. The exceptions are a ServiceException thrown while importing users, which is
 * rethrown and ends the run, and an unknown default group, which ends it too. Many kinds go
 * through keep, which runs one element's work in its own transaction, and through parentsFirst,
 * which imports elements after their parents.
 */
package com.valdador.pwfl.configuration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.database.NotificationProcActTable;
import com.talrarex.database.NotificationRecipientTable;
import com.talrarex.database.SearchMode;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.UserViewSharePermissionLevel;
import com.talrarex.database.authorization.Right;
import com.talrarex.database.documentViews.DocumentViewDisplayLocation;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.scheduledTasks.PeriodUnit;
import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.Authorization;
import com.valdador.plugin.dashboard.DashboardProperties;
import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.pwfl.administration.archive.AssociatedIndexes;
import com.valdador.pwfl.administration.archive.DisplayedIndex;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.administration.processField.ProcessField;
import com.valdador.pwfl.administration.processField.ProcessFieldService;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderField;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldService;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskEmailNotification;
import com.valdador.pwfl.administration.scheduledtask.email.ScheduledTaskUserNotification;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionAddingType;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.CalendarType;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.calendarSet.CalendarSetService;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarId;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSet;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSetName;
import com.valdador.pwfl.calendar.calendarSet.domain.Calendars;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.external.ExternalCalendarShare;
import com.valdador.pwfl.calendar.process.ProcessCalendarCriteria;
import com.valdador.pwfl.calendar.process.ProcessCalendarCriteriaOperator;
import com.valdador.pwfl.calendar.process.ProcessCalendarCriteriaType;
import com.valdador.pwfl.calendar.process.ProcessCalendarShare;
import com.valdador.pwfl.calendar.process.ProcessCreateRestriction;
import com.valdador.pwfl.calendar.process.ProcessCreateType;
import com.valdador.pwfl.calendar.resource.CalendarResource;
import com.valdador.pwfl.calendar.resource.CalendarResourceGroup;
import com.valdador.pwfl.calendar.resource.CalendarResourceGroupDto;
import com.valdador.pwfl.calendar.resource.CalendarResourceGroupFacade;
import com.valdador.pwfl.calendar.resource.CalendarResourceOverlappingEventsOptions;
import com.valdador.pwfl.calendar.resource.CalendarResourceService;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupNotFoundException;
import com.valdador.pwfl.calendar.user.UserCalendarShare;
import com.valdador.pwfl.calendar.view.ViewCalendarShare;
import com.valdador.pwfl.administration.user.DomainDao;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassProtection;
import com.valdador.pwfl.archive.DocumentClassProtectionPk;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.DocumentViewsService;
import com.valdador.pwfl.archive.IndexPattern;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.archive.fileName.FileNameService;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.configuration.audit.ConfigurationTransferAudit.ElementType;
import com.valdador.pwfl.configuration.audit.ConfigurationTransferAudit;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoRoot;
import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendar;
import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendarShare;
import com.valdador.pwfl.configuration.dto.calendar.calendarSet.ConfigurationDtoCalendarSet;
import com.valdador.pwfl.configuration.dto.calendar.calendarSet.ConfigurationDtoCalendarSetCalendar;
import com.valdador.pwfl.configuration.dto.calendar.processcalendar.ConfigurationDtoProcessCalendar;
import com.valdador.pwfl.configuration.dto.calendar.processcalendar.ConfigurationDtoProcessCalendarCriteria;
import com.valdador.pwfl.configuration.dto.calendar.viewcalendar.ConfigurationDtoViewCalendar;
import com.valdador.pwfl.configuration.dto.calendar.resources.ConfigurationDtoCalendarResource;
import com.valdador.pwfl.configuration.dto.calendar.resources.ConfigurationDtoCalendarResourceGroup;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDevice;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDirectory;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClass;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassAction;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassAssociation;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassAssociationDisplayedChildIndex;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassAssociationIndex;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassConditionProtection;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassIndex;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassProtection;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoLink;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoLinkConnection;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoLinkIndex;
import com.valdador.pwfl.configuration.dto.common.right.ConfigurationDtoRight;
import com.valdador.pwfl.configuration.dto.dashboards.ConfigurationDtoDashboard;
import com.valdador.pwfl.configuration.dto.dashboards.ConfigurationDtoDashboardShare;
import com.valdador.pwfl.configuration.dto.dashboards.ConfigurationDtoDefaultDashboard;
import com.valdador.pwfl.configuration.dto.dashboards.gadgets.ConfigurationDtoDashboardGadget;
import com.valdador.pwfl.configuration.dto.favourites.ConfigurationDtoElement;
import com.valdador.pwfl.configuration.dto.favourites.ConfigurationDtoSet;
import com.valdador.pwfl.configuration.dto.plugins.PluginConfigurationDtoRoot;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTask;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskCategory;
import com.valdador.pwfl.configuration.dto.translations.ConfigurationDtoAvailableLanguage;
import com.valdador.pwfl.configuration.dto.translations.ConfigurationDtoTranslationsType;
import com.valdador.pwfl.configuration.dto.translations.TranslationType;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskEmailNotification;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskParameter;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskUserNotification;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoOrgUnit;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoPosition;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoDomain;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoGlobalPasswordPolicy;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoGroup;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoPasswordPolicy;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoPasswordPolicyAssignment;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoUser;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoView;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoViewProtection;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoDocumentView;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcess;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessDocumentTemplate;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessField;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessNotification;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessReplacement;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessSetting;
import com.valdador.pwfl.configuration.dto.workflow.subsitution.ConfigurationDtoSubstitution;
import com.valdador.pwfl.configuration.plugins.PluginConfigurationProvider;
import com.valdador.pwfl.configuration.plugins.PluginConfigurationService;
import com.valdador.pwfl.configuration.validators.ConfigurationElementTransferValidatorResult;
import com.valdador.pwfl.configuration.validators.ConfigurationTransferValidationErrorType;
import com.valdador.pwfl.dashboard.DashboardSharingService;
import com.valdador.pwfl.dashboard.internal.DashboardGadget;
import com.valdador.pwfl.dashboard.internal.UserDashboard;
import com.valdador.pwfl.distinction.DistinctionMapper;
import com.valdador.pwfl.distinction.VariableDistinguishDisplayFormat;
import com.valdador.pwfl.distinction.VariableDistinguishDisplayType;
import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.domain.Distinction;
import com.valdador.pwfl.favourites.FavouriteElement;
import com.valdador.pwfl.favourites.FavouritesService;
import com.valdador.pwfl.favourites.FavouritesSet;
import com.valdador.pwfl.favourites.support.model.DisplayNameMode;
import com.valdador.pwfl.plugin.modules.configurationTransfer.PluginConfigurationTransferDefinition;
import com.valdador.pwfl.translation.ImportConfigElementTranslationsService;
import com.valdador.pwfl.translation.ImportCustomTranslationsService;
import com.valdador.pwfl.translation.ImportSystemTranslationsService;
import com.valdador.pwfl.translation.ImportTranslationsResult;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewAccessLevel;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;
import com.valdador.pwfl.workflow.activity.transfer.replacement.dto.NewReplacementDto;
import com.valdador.pwfl.workflow.activity.transfer.replacement.service.ReplacementService;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.joda.time.LocalDateTime;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Creates the elements of a transferred configuration through the program's own services, each kind
 * after the kinds it names (groups, domains, password policies, users, substitutions, units and
 * positions, devices, directories, document classes with their indexes and what hangs on them,
 * links, processes' settings, views, calendar resources and calendars, dashboards, favourites sets, scheduled tasks,
 * the plugins' configurations, the translations). An element that
 * stands already is skipped with a warning, or changed in override mode; one that names an element
 * standing neither in the configuration nor in the program is refused and reported. Imported users
 * get the default password and join the default group besides their own; imported scheduled tasks
 * stay inactive when asked. Each element is kept in a transaction of its own.
 */
@Slf4j
@Service
public class ConfigurationImportServiceImpl implements ConfigurationImportService {

	/**
	 * Jackson mapper shared by every call to json. It is never configured here, and a configured
	 * ObjectMapper may be shared between threads, so one static instance is enough for parsing the
	 * translation payloads.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * All collaborators are injected by Spring field injection. The export service is used only to
	 * prune a configuration before importing it, so pruning follows the export service's own
	 * rules.
	 */
	@Autowired
	private ConfigurationExportService configurationExportService;
	@Autowired
	private UserService userService;
	@Autowired
	private StructureService structureService;
	@Autowired
	private ArchiveStorageService archiveStorageService;
	@Autowired
	private DocumentClassService documentClassService;
	@Autowired
	private ScheduledTaskService scheduledTaskService;
	@Autowired
	private PluginConfigurationService pluginConfigurationService;
	@Autowired
	private DocumentProtectionService documentProtectionService;
	@Autowired
	private DocumentClassAssociationService documentClassAssociationService;
	@Autowired
	private LinkService linkService;
	@Autowired
	private VariableDistinguishService variableDistinguishService;
	@Autowired
	private DashboardService dashboardService;
	@Autowired
	private DashboardSharingService dashboardSharingService;
	@Autowired
	private ProcessDataService processDataService;
	@Autowired
	private ProcessService processService;
	@Autowired
	private DocumentTemplateService documentTemplateService;
	@Autowired
	private DocumentViewsService documentViewsService;
	@Autowired
	private ReplacementService replacementService;
	@Autowired
	private ProcessHeaderFieldService processHeaderFieldService;
	@Autowired
	private ProcessFieldService processFieldService;
	@Autowired
	private FileNameService fileNameService;
	@Autowired
	private DomainDao domainDao;
	@Autowired
	private SubstitutionService substitutionService;
	@Autowired
	private RoleService roleService;
	@Autowired
	private CalendarResourceService calendarResourceService;
	@Autowired
	private CalendarResourceGroupFacade calendarResourceGroupFacade;
	@Autowired
	private CalendarSetService calendarSetService;
	@Autowired
	private FavouritesService favouritesService;
	@Autowired
	private ImportSystemTranslationsService importSystemTranslationsService;
	@Autowired
	private ImportConfigElementTranslationsService importConfigElementTranslationsService;
	@Autowired
	private ImportCustomTranslationsService importCustomTranslationsService;

	@Override
	public List<String> removeUnnecessaryElements(ConfigurationDtoRoot configuration) {
		// The export service returns messages about what it pruned. importConfigurationWithResults
		// adds those messages to the result as warnings before any element is imported.
		return configurationExportService.removeUnnecessaryElements(configuration);
	}

	@Override
	public void importConfiguration(ConfigurationDtoRoot configuration, String defaultPassword, String defaultGroup) {
		// The result is discarded. This form uses the defaults of the three-argument form below:
		// scheduled tasks stay inactive and override mode is off.
		importConfigurationWithResults(configuration, defaultPassword, defaultGroup);
	}

	@Override
	public ConfigurationTransferResult importConfigurationWithResults(ConfigurationDtoRoot configuration, String defaultPassword,
			String defaultGroup) {
		// Defaults: deactivateScheduledTasks is true, so imported tasks stay inactive, and
		// overrideMode is false, so elements that already stand are skipped rather than
		// overwritten.
		return importConfigurationWithResults(configuration, defaultPassword, defaultGroup, true, false);
	}

	@Override
	public void importConfiguration(ConfigurationDtoRoot configuration, String defaultPassword, String defaultGroup,
			boolean overwrite) {
		// Like the three-argument form, but the caller chooses override mode. Scheduled tasks are
		// still kept inactive, and the result is discarded.
		importConfigurationWithResults(configuration, defaultPassword, defaultGroup, true, overwrite);
	}

	/**
	 * The order of the steps below matters, because each step looks up by name what the earlier
	 * steps created. Every step reports into the same Import. The audit is logged once at the end,
	 * and it counts as successful only when nothing was refused; skips and warnings do not fail
	 * it.
	 */
	@Override
	public ConfigurationTransferResult importConfigurationWithResults(ConfigurationDtoRoot configuration, String defaultPassword,
			String defaultGroup, boolean deactivateScheduledTasks, boolean overrideMode) {
		// A new Import is made for each run. It carries overrideMode and the run's audit and
		// result, and it is passed to every step; runs never share one.
		Import run = new Import(overrideMode);
		// Pruning runs first so that every step below sees the reduced configuration. Its messages
		// become the first warnings of the result.
		run.result.getWarnings().addAll(removeUnnecessaryElements(configuration));

		// Groups come first because password policy assignments, users, rights, view shares,
		// calendar shares and dashboard shares all look groups up by name.
		importGroups(run, configuration.getGroups().getList());
		importDomains(run, configuration.getDomains().getList());
		// Profiles must be created before the global flag and the group assignments below, because
		// those two steps throw when their profile is absent.
		importPasswordPolicies(run, configuration.getPasswordPolicy().getPasswordPoliciesDefinitions().getList());
		importGlobalPasswordPolicy(run, configuration.getPasswordPolicy().getGlobalPasswordPolicy().getList());
		importAssignedPasswordProfiles(run, configuration.getPasswordPolicy().getAssignedPasswordProfiles().getList());
		// The default group is checked only after the groups are imported, so it may itself come
		// from this configuration. A blank value skips the check. An unknown group throws and ends
		// the run here, and the steps already run are not undone by this method.
		if (StringUtils.isNotBlank(defaultGroup) && userService.getGroup(defaultGroup) == null) {
			throw new ServiceException("The default group " + defaultGroup + " does not exist");
		}
		// Users need their groups. Their positions are joined later, in joinPositions, once the
		// positions exist.
		importUsers(run, configuration.getUsers().getList(), defaultPassword, defaultGroup);
		// Units come first, then positions, which may point to units, then unit directors, which
		// are positions, then the users' positions. Each of these steps looks up what the one
		// before it made.
		importOrgUnits(run, configuration.getStructure().getOrgunits().getList());
		importPositions(run, configuration.getStructure().getPositions().getList());
		joinDirectors(run, configuration.getStructure().getOrgunits().getList());
		joinPositions(run, configuration.getUsers().getList());
		// Substitutions name two users and may name a role, so they must follow the users.
		importSubstitutions(run, configuration.getWorkflow().getSubstitutions().getList());
		// Archive order: devices before directories, directories before document classes, classes
		// before their details and associations, and links last, because link connections name
		// class indexes.
		importDevices(run, configuration.getArchive().getDevices().getList());
		importDirectories(run, configuration.getArchive().getDirectories().getList());
		importDocumentClasses(run, configuration.getArchive().getDocClasses().getList());
		importDocumentClassDetails(run, configuration.getArchive().getDocClasses().getList());
		importLinks(run, configuration.getArchive().getLinks().getList());
		// Processes attach document classes and document views by class name, so they follow the
		// archive steps.
		importProcesses(run, configuration.getWorkflow().getProcesses().getList());
		// Private and public views share one importer. They differ only in the audit kind they are
		// recorded under.
		importViews(run, configuration.getViews().getPrivateViews().getList(), ElementType.VIEWS_PRIVATE);
		importViews(run, configuration.getViews().getPublicViews().getList(), ElementType.VIEWS_PUBLIC);
		// Resource groups come before resources, because a resource finds its group by name.
		importCalendarResourceGroups(run, configuration.getCalendars().getCalendarResourceGroups().getList());
		importCalendarResources(run, configuration.getCalendars().getCalendarResources().getList());
		// User and external calendars have no kind-specific details, so their detail consumer does
		// nothing. The share class passed in decides which share entity is written for each
		// calendar.
		importCalendars(run, configuration.getCalendars().getUserCalendars().getList(), ElementType.USER_CALENDARS, UserCalendar.class,
				UserCalendar::new, UserCalendarShare.class, (dto, calendar) -> {
				});
		importCalendars(run, configuration.getCalendars().getExternalCalendars().getList(), ElementType.EXTERNAL_CALENDARS,
				ExternalCalendar.class, ExternalCalendar::new, ExternalCalendarShare.class, (dto, calendar) -> {
				});
		// View calendars look up their view by name, so they must follow importViews. Process
		// calendars copy their criteria and creation restrictions.
		importCalendars(run, configuration.getCalendars().getViewCalendars().getList(), ElementType.VIEW_CALENDARS,
				ViewCalendar.class, ViewCalendar::new, ViewCalendarShare.class, this::viewCalendar);
		importCalendars(run, configuration.getCalendars().getProcessCalendars().getList(), ElementType.PROCESS_CALENDARS,
				ProcessCalendar.class, ProcessCalendar::new, ProcessCalendarShare.class, ConfigurationImportServiceImpl::processCalendar);
		// Calendar sets name calendars by name and kind, so they come after all four calendar
		// kinds.
		importCalendarSets(run, configuration.getCalendars().getCalendarSets().getList());
		importDashboards(run, configuration.getDashboards().getList());
		importFavourites(run, configuration.getFavourites().getList());
		// Scheduled tasks may notify imported users. Plugins may depend on anything imported
		// before them. Translations come last, after the elements they translate.
		importScheduledTasks(run, configuration.getScheduledTasks().getList(), deactivateScheduledTasks);
		importPlugins(run, configuration.getPlugins().getList());
		importTranslations(run, configuration.getTranslations().getList());

		// One audit entry covers the whole run. The user name falls back to UNKNOWN when no user
		// context is bound to the thread. Success is true only when the refused list is empty.
		ManualAuditBuilder.getInstance()
				.username(UserContext.current() != null && UserContext.current().getUser() != null
						? UserContext.current().getUser().getUserName() : ManualAuditBuilder.UNKNOWN)
				.type(AuditTypes.AUDIT_CONFIG_TRANSFER_IMPORT)
				.params(run.audit.getParameters())
				.success(run.result.getRefused().isEmpty())
				.build()
				.log();
		return run.result;
	}

	/** The state of one import: what it kept, and its report. */
	private static final class Import {
		/**
		 * When true, an element that already stands is updated instead of skipped. Each importer
		 * reads this flag itself, and some, such as the association and template steps, ignore it.
		 */
		final boolean overrideMode;
		/**
		 * Collects the imported names per kind. Later steps read it back through getElement so
		 * they act only on what this run imported, and a plugin provider receives it to record its
		 * own elements.
		 */
		final ConfigurationTransferAudit audit = new ConfigurationTransferAudit();
		/**
		 * The report returned to the caller: imported names per kind, warnings (skips included)
		 * and refusals.
		 */
		final ConfigurationTransferResult result = new ConfigurationTransferResult();

		Import(boolean overrideMode) {
			this.overrideMode = overrideMode;
		}

		void imported(ElementType type, String name) {
			// Records the kind under the enum's name, so enum kinds and string kinds such as
			// FAVOURITES and PLUGINS share one key space.
			imported(type.name(), name);
		}

		void imported(String type, String name) {
			// Each import goes into both the audit and the result. The result's list for a kind is
			// created on first use and is a plain list, so a name imported twice appears twice.
			audit.addElement(type, name);
			result.getImported().computeIfAbsent(type, key -> new ArrayList<>()).add(name);
		}

		void skipped(String kind, String name) {
			// A skip is only a warning. It does not count against the success flag of the final
			// audit.
			result.getWarnings().add("The " + kind + " " + name + " stands already: skipped");
		}

		void refused(ConfigurationTransferValidationErrorType type, String message) {
			// Each refusal makes the final audit unsuccessful. The error type tells the caller
			// which reference was missing.
			result.getRefused().add(ConfigurationElementTransferValidatorResult.error(type, message));
		}
	}

	private void importGroups(Import run, List<ConfigurationDtoGroup> groups) {
		// Groups go straight through the user service and not through keep. A group found by name
		// is skipped, or in override mode only its description is updated. Any exception refuses
		// just that group.
		for (ConfigurationDtoGroup dto : groups) {
			try {
				UserGroup group = userService.getGroup(dto.getName());
				if (group != null && !run.overrideMode) {
					run.skipped("group", dto.getName());
					continue;
				}
				if (group == null) {
					group = new UserGroup(dto.getName());
					group.setDescription(dto.getDescription());
					userService.createGroup(group);
				} else {
					group.setDescription(dto.getDescription());
					userService.updateGroup(group);
				}
				run.imported(ElementType.GROUPS, dto.getName());
			} catch (Exception e) {
				log.warn("Group " + dto.getName() + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Group " + dto.getName() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Keeps one element in a transaction of its own: imported when keep answers true, skipped as
	 * standing already when false, refused with the message of what it threw.
	 */
	private void keep(Import run, ElementType type, String kind, String name, TransactionWrapper.HibernateCallable<Boolean> keep) {
		// Records under the enum's name, the same key the string form uses.
		keep(run, type.name(), kind, name, keep);
	}

	private void keep(Import run, String type, String kind, String name, TransactionWrapper.HibernateCallable<Boolean> keep) {
		try {
			// The callable's answer decides between imported and skipped. Anything it throws,
			// including the ServiceExceptions the importers raise for a missing owner, policy or
			// calendar, is caught below and becomes a refusal, so one bad element does not stop
			// the others.
			if (TransactionWrapper.get().doInHibernateTransaction(keep)) {
				run.imported(type, name);
			} else {
				run.skipped(kind, name);
			}
		} catch (Exception e) {
			log.warn("The " + kind + " " + name + " not imported", e);
			run.refused(ConfigurationTransferValidationErrorType.OTHER, "The " + kind + " " + name + ": " + e.getMessage());
		}
	}

	/** A domain keeps its server's password as exported, encrypted. */
	private void importDomains(Import run, List<ConfigurationDtoDomain> domains) {
		for (ConfigurationDtoDomain dto : domains) {
			// Domains are matched by domainName. In override mode the standing domain loaded by
			// the DAO is changed in place. Only a new domain is saved explicitly.
			keep(run, ElementType.DOMAINS, "domain", dto.getDomainName(), session -> {
				Domain domain = domainDao.getByField("domainName", dto.getDomainName());
				if (domain != null && !run.overrideMode) {
					return false;
				}
				boolean created = domain == null;
				domain = created ? new Domain() : domain;
				// Copies every property with the same name on both sides except id, so a standing
				// domain keeps its key. The server address is set separately because its name
				// differs between the DTO and the entity.
				BeanUtils.copyProperties(dto, domain, "id");
				domain.setDomainServerAdres(dto.getDomainServerAddress());
				if (created) {
					domainDao.save(domain);
				}
				return true;
			});
		}
	}

	private static PasswordPolicyProfile passwordPolicy(Session session, String profileKey) {
		// Finds a profile by profileKey in the caller's session. uniqueResult answers null when
		// none matches and throws when more than one does.
		return session.createQuery("from " + PasswordPolicyProfile.class.getName() + " where profileKey = :key", PasswordPolicyProfile.class)
				.setParameter("key", profileKey).uniqueResult();
	}

	private void importPasswordPolicies(Import run, List<ConfigurationDtoPasswordPolicy> policies) {
		for (ConfigurationDtoPasswordPolicy dto : policies) {
			keep(run, ElementType.PASSWORD_POLICIES, "password policy", dto.getProfileKey(), session -> {
				PasswordPolicyProfile profile = passwordPolicy(session, dto.getProfileKey());
				if (profile != null && !run.overrideMode) {
					return false;
				}
				// A new profile or the standing one receives every property of the DTO except id.
				// saveOrUpdate then inserts the new profile or keeps the loaded one in the
				// session.
				profile = profile == null ? new PasswordPolicyProfile() : profile;
				BeanUtils.copyProperties(dto, profile, "id");
				session.saveOrUpdate(profile);
				return true;
			});
		}
	}

	private void importGlobalPasswordPolicy(Import run, List<ConfigurationDtoGlobalPasswordPolicy> policies) {
		for (ConfigurationDtoGlobalPasswordPolicy dto : policies) {
			// Marks a profile as the global one. The profile is imported earlier in the run or
			// already stands, and this step ignores override mode. A missing profile throws and is
			// refused.
			keep(run, ElementType.PASSWORD_GLOBAL_POLICY, "global password policy", dto.getUserProfileKey(), session -> {
				PasswordPolicyProfile profile = passwordPolicy(session, dto.getUserProfileKey());
				if (profile == null) {
					throw new ServiceException("the password policy " + dto.getUserProfileKey() + " does not exist");
				}
				// Answers false when the profile was already global, and keep reports that as a
				// skip. The flag is changed on the entity the session loaded, with no explicit
				// save. For example, a profile that is already global gives assigned true, so it
				// is skipped even in override mode.
				boolean assigned = profile.isAssignedGlobally();
				profile.setAssignedGlobally(true);
				return !assigned;
			});
		}
	}

	private void importAssignedPasswordProfiles(Import run, List<ConfigurationDtoPasswordPolicyAssignment> assignments) {
		for (ConfigurationDtoPasswordPolicyAssignment dto : assignments) {
			// The element's name joins the key and the group. For example, key P1 and group Staff
			// give "P1 ( Staff )", which is used in the audit and in every message.
			String name = dto.getUserProfileKey() + " ( " + dto.getGroupName() + " )";
			keep(run, ElementType.ASSIGNED_PASSWORD_PROFILES, "password policy of a group", name, session -> {
				PasswordPolicyProfile profile = passwordPolicy(session, dto.getUserProfileKey());
				UserGroup group = userService.getGroup(dto.getGroupName());
				// The message names the profile when the profile is missing, otherwise the group,
				// so when both are missing only the profile is reported.
				if (profile == null || group == null) {
					throw new ServiceException((profile == null ? "the password policy " + dto.getUserProfileKey()
							: "the group " + dto.getGroupName()) + " does not exist");
				}
				// Set.add answers false when the group is already assigned, so a repeated
				// assignment is reported as a skip. session.load gives a reference by id without a
				// separate query for the group.
				return profile.getGroups().add(session.load(UserGroup.class, group.getObjectId()));
			});
		}
	}

	/** A substitution of users and a role that stand; one contained in a standing substitution is skipped. */
	private void importSubstitutions(Import run, List<ConfigurationDtoSubstitution> substitutions) {
		for (ConfigurationDtoSubstitution dto : substitutions) {
			// Substitutions are not wrapped in keep. Each one is checked and added through the
			// substitution service, and any exception refuses only that substitution.
			try {
				User substituted = userService.getUser(dto.getSubstituted(), true);
				User substitute = userService.getUser(dto.getSubstitute(), true);
				// A role is optional. A DTO without one gives a null role and is not an error. A
				// role that is named must resolve by package id, process definition id and role
				// id.
				Role role = dto.getRole() == null ? null
						: roleService.getRole(dto.getRole().getPackageId(), dto.getRole().getProcessDefId(), dto.getRole().getRoleId());
				// The message names the first missing part, in this order: substituted user,
				// substitute, role.
				if (substituted == null || substitute == null || (dto.getRole() != null && role == null)) {
					run.refused(ConfigurationTransferValidationErrorType.OTHER, "Substitution " + dto + ": "
							+ (substituted == null ? "user " + dto.getSubstituted() : substitute == null ? "user " + dto.getSubstitute()
									: "role " + dto.getRole().getRoleId()) + " does not exist");
					continue;
				}
				Substitution substitution = new Substitution();
				substitution.setProcessDefId(dto.getProcessDefId());
				substitution.setRole(role);
				substitution.setSubstituted(substituted);
				substitution.setSubstitute(substitute);
				substitution.setStartDate(parse(dto.getStartDate()));
				substitution.setFinishDate(parse(dto.getFinishDate()), false);
				// The service reports whether the new substitution was already covered by another
				// one. That case counts as a skip, any other answer as an import. Override mode
				// plays no part here.
				if (substitutionService.addSubstitution(substitution) == SubstitutionAddingType.SUBSTITUTION_WAS_CONTAINED_IN_OTHER) {
					run.skipped("substitution", dto.toString());
				} else {
					run.imported(ElementType.SUBSTITUTIONS, dto.toString());
				}
			} catch (Exception e) {
				log.warn("Substitution " + dto + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Substitution " + dto + ": " + e.getMessage());
			}
		}
	}

	private static LocalDateTime parse(String date) {
		// Null passes through as null. Any other text must match the configuration's
		// DATE_TIME_FORMATTER, or Joda throws and the substitution is refused.
		return date == null ? null : ConfigurationDtoRoot.DATE_TIME_FORMATTER.parseLocalDateTime(date);
	}

	/**
	 * Imports each element once its parent stands (or it names none), handing the importer the parent, until no
	 * more can be; answers the elements left, whose parent never stood.
	 */
	private static <D, P> List<D> parentsFirst(List<D> elements, Function<D, String> parentName, Function<String, P> parent,
			BiConsumer<D, P> importer) {
		// Works on a copy, so the caller's list is left unchanged. Each pass imports every element
		// that has become ready, and the loop stops once a pass imports nothing.
		List<D> pending = new ArrayList<>(elements);
		boolean progress = true;
		while (!pending.isEmpty() && progress) {
			progress = false;
			// Iterates over a snapshot because pending shrinks inside the loop. An element
			// imported in this pass can make a later one in the same pass ready. For example, with
			// B under A listed before A, the first pass skips B and imports A, and the second pass
			// imports B.
			for (D dto : new ArrayList<>(pending)) {
				String name = parentName.apply(dto);
				// An element without a parent name is ready at once and receives null as its
				// parent. An element with a parent name waits until the lookup finds that parent,
				// whether it stood before or was imported earlier in this run.
				P standing = name == null ? null : parent.apply(name);
				if (name != null && standing == null) {
					continue;
				}
				// The element is removed before the importer runs, so an element whose import
				// fails or is skipped still counts as progress and is not tried again. Its
				// children go ahead only if the lookup finds the parent standing.
				pending.remove(dto);
				progress = true;
				importer.accept(dto, standing);
			}
		}
		// The elements left name a parent that never stands, either because it is missing or
		// because of a cycle. For example, A under B and B under A both stay pending.
		return pending;
	}

	/** Groups after their parent groups; a group whose parent group never stands is refused. */
	private void importCalendarResourceGroups(Import run, List<ConfigurationDtoCalendarResourceGroup> groups) {
		// Parents are looked up by name through calendarResourceGroupId, so the importer receives
		// the parent's id, which is null for a top group.
		List<ConfigurationDtoCalendarResourceGroup> pending = parentsFirst(groups,
				ConfigurationDtoCalendarResourceGroup::getParentResourceGroup, this::calendarResourceGroupId, (dto, parent) ->
				keep(run, ElementType.CALENDAR_RESOURCE_GROUPS, "calendar resource group", dto.getName(), session -> {
					// The name is looked up again inside the transaction. When no group has that
					// name, a new one is created under the parent's id, and override mode does not
					// matter.
					Long id = calendarResourceGroupId(dto.getName());
					if (id == null) {
						calendarResourceGroupFacade.createCalendarResourceGroup(dto.getName(), dto.getDescription(), parent);
						return true;
					}
					if (!run.overrideMode) {
						return false;
					}
					// In override mode the standing group, loaded by id into this session, gets
					// its description and parent changed in place.
					CalendarResourceGroup group = session.get(CalendarResourceGroup.class, id);
					group.setDescription(dto.getDescription());
					group.setParentResourceGroupId(parent);
					return true;
				}));
		// Only groups whose parent never stood reach this point. Each one is refused with its
		// parent's name.
		for (ConfigurationDtoCalendarResourceGroup dto : pending) {
			run.refused(ConfigurationTransferValidationErrorType.OTHER, "The calendar resource group " + dto.getName()
					+ ": parent group " + dto.getParentResourceGroup() + " does not exist");
		}
	}

	private Long calendarResourceGroupId(String name) {
		// Scans every group for the first whose name is equal, so when two groups share a name the
		// first listed wins. A null name answers null, which a resource reads as having no group.
		return name == null ? null : calendarResourceGroupFacade.getAllCalendarResourceGroups().stream()
				.filter(group -> name.equals(group.name())).map(CalendarResourceGroupDto::id).findFirst().orElse(null);
	}

	private void importCalendarResources(Import run, List<ConfigurationDtoCalendarResource> resources) {
		for (ConfigurationDtoCalendarResource dto : resources) {
			keep(run, ElementType.CALENDAR_RESOURCES, "calendar resource", dto.getName(), session -> {
				// Resources are matched by name over the full list that the service returns.
				CalendarResource resource = calendarResourceService.getCalendarResources().stream()
						.filter(standing -> Objects.equals(standing.getName(), dto.getName())).findFirst().orElse(null);
				if (resource != null && !run.overrideMode) {
					return false;
				}
				boolean created = resource == null;
				resource = created ? new CalendarResource() : resource;
				// Copies all matching properties from the DTO. The group and the overlap option
				// are then set again, because the DTO holds them as a name and as text.
				BeanUtils.copyProperties(dto, resource);
				resource.setResourceGroupId(calendarResourceGroupId(dto.getResourceGroup()));
				// A group was named but none of that name stands. Throwing here refuses the
				// resource before it is created.
				if (dto.getResourceGroup() != null && resource.getResourceGroupId() == null) {
					throw new CalendarResourceGroupNotFoundException("its group " + dto.getResourceGroup() + " does not exist");
				}
				if (dto.getAllowOverlappingEvents() != null) {
					// valueOf throws on a name that is not a
					// CalendarResourceOverlappingEventsOptions constant, which also refuses the
					// resource. A null option leaves the field as it was.
					resource.setAllowOverlappingEvents(CalendarResourceOverlappingEventsOptions.valueOf(dto.getAllowOverlappingEvents()));
				}
				if (created) {
					calendarResourceService.createCalendarResource(resource);
				}
				return true;
			});
		}
	}

	/**
	 * A set of its owner's calendars, each found by its kind and name (the owner's own first); a set
	 * of a missing owner or calendar is refused, one of the owner's of that name skipped.
	 */
	private void importCalendarSets(Import run, List<ConfigurationDtoCalendarSet> sets) {
		for (ConfigurationDtoCalendarSet dto : sets) {
			// The element's name is the set's name and its owner, such as "Work ( jsmith )".
			keep(run, ElementType.CALENDAR_SETS, "calendar set", dto.getName() + " ( " + dto.getOwner() + " )", session -> {
				User owner = userService.getUser(dto.getOwner(), true);
				if (owner == null) {
					throw new ServiceException("its owner " + dto.getOwner() + " does not exist");
				}
				// Among the sets returned for the owner, only those the owner owns and that carry
				// the DTO's name count. A match is skipped. There is no override branch, so a
				// standing set is never changed.
				if (calendarSetService.getCalendarSetsForUser(owner).stream()
						.anyMatch(set -> set.owner().getUserName().equals(owner.getUserName()) && set.name().name().equals(dto.getName()))) {
					return false;
				}
				List<CalendarId> calendars = new ArrayList<>();
				for (ConfigurationDtoCalendarSetCalendar calendar : dto.getCalendars().getList()) {
					// valueOf throws on a kind that is not a CalendarType name, which refuses the
					// set.
					CalendarType type = CalendarType.valueOf(calendar.getType());
					// A DEFAULT entry names no calendar and is stored with a null id. For any
					// other kind, every calendar of that name and kind is a candidate, and min
					// over a boolean key picks one the set's owner owns first, because false sorts
					// before true. For example, with two calendars named Team, one of them the
					// owner's, the owner's gets false and is chosen; if the owner has none,
					// another user's calendar of that name is used.
					Calendar found = type == CalendarType.DEFAULT ? null : session
							.createQuery("from " + Calendar.class.getName() + " where name = :name", Calendar.class).setParameter("name", calendar.getName())
							.list().stream().filter(standing -> standing.getType() == type)
							.min(Comparator.comparing(standing -> standing.getOwner() == null || !standing.getOwner().getUserName().equals(dto.getOwner())))
							.orElse(null);
					if (type != CalendarType.DEFAULT && found == null) {
						throw new ServiceException("its calendar " + calendar.getName() + " does not exist");
					}
					calendars.add(new CalendarId(found == null ? null : found.getId(), type));
				}
				// The set is always created new, since the check above has already ruled out one
				// of that name and owner.
				calendarSetService.createCalendarSet(new CalendarSet(new CalendarSetName(dto.getName()), owner, new Calendars(calendars)));
				return true;
			});
		}
	}

	/**
	 * A favourites set of its owner with its elements; one of a missing owner is refused, one the
	 * owner has by that name skipped (its name, description and elements replaced in override mode).
	 */
	private void importFavourites(Import run, List<ConfigurationDtoSet> sets) {
		for (ConfigurationDtoSet dto : sets) {
			// Recorded under the FAVOURITES configuration type's name, a kind outside ElementType.
			// The element's name is the set's name and its owner.
			keep(run, ConfigurationTypes.FAVOURITES.name(), "favourites set", dto.getName() + " ( " + dto.getOwner() + " )", session -> {
				User owner = userService.getUser(dto.getOwner(), true);
				if (owner == null) {
					throw new ServiceException("its owner " + dto.getOwner() + " does not exist");
				}
				// Matched by name among the owner's own favourites. In override mode a freshly
				// built set replaces it under the standing id.
				FavouritesSet standing = favouritesService.getUserFavourites(owner).stream()
						.filter(set -> set.getName().equals(dto.getName())).findFirst().orElse(null);
				if (standing != null && !run.overrideMode) {
					return false;
				}
				// A new set object is built in both cases, and each element points back at it. A
				// null display name mode stays null; any other value must be a DisplayNameMode
				// name, or valueOf throws and the set is refused.
				FavouritesSet set = new FavouritesSet(dto.getName(), dto.getDescription(), owner);
				for (ConfigurationDtoElement elementDto : dto.getElements().getList()) {
					FavouriteElement element = new FavouriteElement();
					element.setName(elementDto.getName());
					element.setType(elementDto.getType());
					element.setParameter(elementDto.getParameter());
					element.setCounted(elementDto.isCounted());
					element.setDisplayNameMode(elementDto.getDisplayNameMode() == null ? null : DisplayNameMode.valueOf(elementDto.getDisplayNameMode()));
					element.setPosition(elementDto.getPosition());
					element.setNewWindow(elementDto.isNewWindow());
					element.setHasInputVariables(elementDto.isHasInputVariables());
					element.setInputVariables(elementDto.getInputVariables());
					element.setSet(set);
					set.getElements().add(element);
				}
				if (standing == null) {
					// A new set is saved directly in this session. A standing one takes the old id
					// and goes through updateFavourites with the complete list of elements built
					// above.
					session.save(set);
				} else {
					set.setId(standing.getId());
					favouritesService.updateFavourites(set);
				}
				return true;
			});
		}
	}

	/**
	 * Each language's translations of each type through the translations' own JSON import, after
	 * the elements they translate; a type that adds or changes nothing is skipped.
	 */
	private void importTranslations(Import run, List<ConfigurationDtoAvailableLanguage> languages) {
		for (ConfigurationDtoAvailableLanguage language : languages) {
			for (ConfigurationDtoTranslationsType dto : language.getTranslationsTypes()) {
				TranslationType type = dto.getTranslationType();
				// The DTO's translation type picks the audit kind. Any type other than SYSTEM and
				// CUSTOM is handled as configuration-element translations, both here and when the
				// import service is chosen below.
				ElementType element = type == TranslationType.SYSTEM ? ElementType.SYSTEM_TRANSLATIONS
						: type == TranslationType.CUSTOM ? ElementType.CUSTOM_TRANSLATIONS : ElementType.CONFIG_TRANSLATIONS;
				// The element's name is the type and the language, such as "CUSTOM en".
				keep(run, element, "translations", type + " " + language.getLanguage(), session -> {
					// The value is JSON text. A parse error leaves json unchecked and is caught by
					// keep, refusing only this language and type.
					JsonNode translations = json(dto.getValue());
					ImportTranslationsResult result = type == TranslationType.SYSTEM
							? importSystemTranslationsService.importTranslationsFromJson(translations)
							: type == TranslationType.CUSTOM ? importCustomTranslationsService.importTranslationsFromJson(translations)
							: importConfigElementTranslationsService.importTranslationsFromJson(translations);
					// Counted as imported when at least one entry was added or modified. For
					// example, 0 added and 0 modified is reported as a skip with the "stands
					// already" warning.
					return result.getAddedCount() + result.getModifiedCount() > 0;
				});
			}
		}
	}

	@SneakyThrows
	private static JsonNode json(String value) {
		// @SneakyThrows lets Jackson's checked IOException leave this method without being
		// declared, so the method can be called inside the transaction callable.
		return JSON.readTree(value);
	}

	/** A view's calendar on the view of its name, the owner's where the owner has one. */
	private void viewCalendar(ConfigurationDtoViewCalendar dto, ViewCalendar calendar) {
		// Searches every user search view for the view's name. When several match, min over a
		// boolean prefers one owned by the calendar's owner, because false sorts first.
		UserSearchViewTable view = new DBManagement().GetAllUserSearchViews().stream()
				.filter(standing -> Objects.equals(standing.getViewName(), dto.getView()))
				.min(Comparator.comparing(standing -> !Objects.equals(standing.getUserName(), dto.getOwner()))).orElse(null);
		// A calendar that names no view gets a null view. A view that is named but absent throws,
		// which refuses the calendar.
		if (dto.getView() != null && view == null) {
			throw new ServiceException("its view " + dto.getView() + " does not exist");
		}
		calendar.setView(view);
	}

	private static void processCalendar(ConfigurationDtoProcessCalendar dto, ProcessCalendar calendar) {
		// The creation type must be a ProcessCreateType name or null. The restriction is set only
		// when at least one kind of day is allowed, so all three false leaves the calendar's
		// current restriction as it was.
		calendar.setProcessCreateType(dto.getProcessCreateType() == null ? null : ProcessCreateType.valueOf(dto.getProcessCreateType()));
		if (dto.isAllowWorkdays() || dto.isAllowSaturdays() || dto.isAllowHolidays()) {
			calendar.setProcessCreateRestriction(new ProcessCreateRestriction(dto.isAllowWorkdays(), dto.isAllowSaturdays(), dto.isAllowHolidays()));
		}
		// Criteria are cleared and rebuilt, so in override mode the DTO's list replaces the
		// calendar's list. Each type and operator must be an enum name or null, or valueOf throws
		// and the calendar is refused.
		calendar.getCriteria().clear();
		for (ConfigurationDtoProcessCalendarCriteria criteria : dto.getCriteria().getList()) {
			calendar.getCriteria().add(ProcessCalendarCriteria.builder()
					.type(criteria.getType() == null ? null : ProcessCalendarCriteriaType.valueOf(criteria.getType()))
					.variableId(criteria.getVariableId())
					.operator(criteria.getOperator() == null ? null : ProcessCalendarCriteriaOperator.valueOf(criteria.getOperator()))
					.value(criteria.getValue()).build());
		}
	}

	/**
	 * The calendars of a kind, each of its owner, with its kind's details and, when it is made, its
	 * shares; one of a missing owner is refused.
	 */
	private <C extends Calendar, D extends ConfigurationDtoCalendar> void importCalendars(Import run, List<D> calendars, ElementType type,
			Class<C> calendarType, Supplier<C> made, Class<?> shareType, BiConsumer<D, C> details) {
		// Serves all four calendar kinds. The class drives the HQL query, the supplier makes a new
		// entity, the share class receives the shares through bean properties, and the consumer
		// sets the kind's own fields.
		for (D dto : calendars) {
			keep(run, type, "calendar", dto.getName() + " ( " + dto.getOwner() + " )", session -> {
				User owner = userService.getUser(dto.getOwner(), true);
				if (owner == null) {
					throw new ServiceException("its owner " + dto.getOwner() + " does not exist");
				}
				// A calendar is identified by name and owner's user name within its kind.
				// uniqueResult throws when two match, which refuses the calendar.
				C calendar = session.createQuery("from " + calendarType.getName() + " where name = :name and owner.userName = :owner",
						calendarType).setParameter("name", dto.getName()).setParameter("owner", dto.getOwner()).uniqueResult();
				if (calendar != null && !run.overrideMode) {
					return false;
				}
				boolean created = calendar == null;
				calendar = created ? made.get() : calendar;
				// owner and shares are excluded because the DTO holds them as names. The owner is
				// set below as an entity reference, and the shares are written as separate rows.
				BeanUtils.copyProperties(dto, calendar, "owner", "shares");
				calendar.setOwner(session.load(User.class, owner.getObjectId()));
				// The kind's details may throw, for example when a view calendar's view is
				// missing. That happens before the save, so nothing is written for the calendar.
				details.accept(dto, calendar);
				// Saved before the shares, so that a new calendar has the id the shares need.
				session.saveOrUpdate(calendar);
				// Shares are written only for a newly made calendar. In override mode a standing
				// calendar keeps the shares it has, so importing again does not duplicate them.
				for (ConfigurationDtoCalendarShare shareDto : created ? dto.getShares().getList() : List.<ConfigurationDtoCalendarShare>of()) {
					// BeanWrapperImpl builds the share with its no-argument constructor and sets
					// properties by name, so every share class needs calendarId, userName and
					// groupName properties, or setPropertyValue throws. permissionLevel is set
					// only where the class has a writable one.
					BeanWrapper share = new BeanWrapperImpl(shareType);
					share.setPropertyValue("calendarId", calendar.getId());
					share.setPropertyValue("userName", shareDto.getUser());
					share.setPropertyValue("groupName", shareDto.getGroup());
					if (share.isWritableProperty("permissionLevel")) {
						share.setPropertyValue("permissionLevel", shareDto.getPermissionLevel());
					}
					session.save(share.getWrappedInstance());
				}
				return true;
			});
		}
	}

	private void importUsers(Import run, List<ConfigurationDtoUser> users, String defaultPassword, String defaultGroup) {
		for (ConfigurationDtoUser dto : users) {
			String userName = dto.getUserName();
			try {
				// Every group the DTO names must already stand, groups imported above included.
				// Otherwise the user is refused, with all the missing names joined in one message.
				List<String> missing = dto.getGroups().stream().filter(group -> userService.getGroup(group) == null)
						.collect(Collectors.toList());
				if (!missing.isEmpty()) {
					run.refused(ConfigurationTransferValidationErrorType.USERS_GROUP_NOT_EXIST,
							"User " + userName + ": group " + String.join(", ", missing) + " does not exist");
					continue;
				}
				// A LinkedHashSet keeps the DTO's order and drops duplicates, so a default group
				// that is already listed is not added twice.
				Set<String> groups = new LinkedHashSet<>(dto.getGroups());
				if (StringUtils.isNotBlank(defaultGroup)) {
					groups.add(defaultGroup);
				}
				User user = userService.getUser(userName, true);
				// The skip comes after the group check, so a standing user with a missing group is
				// refused rather than skipped.
				if (user != null && !run.overrideMode) {
					run.skipped("user", userName);
					continue;
				}
				// This refusal is reached only when the DTO lists no group and no default group is
				// given.
				if (groups.isEmpty()) {
					run.refused(ConfigurationTransferValidationErrorType.USER_NO_GROUP, "User " + userName + " has no group");
					continue;
				}
				if (user == null) {
					// A missing default password throws a ServiceException, which the catch below
					// rethrows. That ends the whole run at the first new user, instead of refusing
					// one user.
					if (StringUtils.isBlank(defaultPassword)) {
						throw new ServiceException("A default password is needed for the imported users");
					}
					// Every new user gets the default password. Positions are added later in
					// joinPositions.
					user = new User(userName, defaultPassword);
					copy(dto, user);
					// getGroup cannot answer null here, because every listed group was checked
					// above and the default group was checked before users were imported.
					List<Long> groupIds = groups.stream().map(group -> userService.getGroup(group).getObjectId())
							.collect(Collectors.toList());
					userService.createUser(user, groupIds, Collections.emptyList());
				} else {
					// A standing user in override mode gets its name, e-mail, number and language
					// overwritten; no password is set on this path. Groups are added through
					// addUserToGroups, and the code does not remove any.
					copy(dto, user);
					userService.updateUser(user);
					userService.addUserToGroups(userName, new ArrayList<>(groups));
				}
				// Deactivation follows creation or update. An active DTO does not call anything
				// that reactivates a standing user.
				if (!dto.isActive()) {
					userService.deactivateUser(userName);
				}
				run.imported(ElementType.USERS, userName);
			} catch (ServiceException e) {
				// ServiceException escapes on purpose and aborts the run. Any other exception
				// refuses only this user.
				throw e;
			} catch (Exception e) {
				log.warn("User " + userName + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "User " + userName + ": " + e.getMessage());
			}
		}
	}

	private static void copy(ConfigurationDtoUser dto, User user) {
		// The fields shared by the create and the override paths. The user name and password are
		// not set here.
		user.setFirstName(dto.getFirstName());
		user.setLastName(dto.getLastName());
		user.setEmail(dto.getEmail());
		user.setNumber(dto.getNumber());
		user.setLanguage(dto.getLanguage());
	}

	/** Units after their higher units; a unit whose higher unit never stands is refused. */
	private void importOrgUnits(Import run, List<ConfigurationDtoOrgUnit> units) {
		List<ConfigurationDtoOrgUnit> pending = parentsFirst(units,
				ConfigurationDtoOrgUnit::getHigherOrgUnit, structureService::getOrganizationalUnit, (dto, higher) -> {
			try {
				// Units are matched by symbol. The name is set again after the constructor so that
				// the new path and the override path end in the same state.
				OrganizationalUnit unit = structureService.getOrganizationalUnit(dto.getSymbol());
				if (unit != null && !run.overrideMode) {
					run.skipped("unit", dto.getSymbol());
					return;
				}
				boolean created = unit == null;
				if (created) {
					unit = new OrganizationalUnit(dto.getName(), dto.getSymbol());
				}
				unit.setName(dto.getName());
				unit.setDescription(dto.getDescription());
				// The director is not set here, because the director's position may not exist yet.
				// joinDirectors sets it once positions are imported.
				unit.setHigherOrganizationalUnit(higher);
				if (created) {
					structureService.createOrganizationalUnit(unit);
				} else {
					structureService.updateOrganizationalUnit(unit);
				}
				run.imported(ElementType.ORG_UNITS, dto.getSymbol());
			} catch (Exception e) {
				log.warn("Unit " + dto.getSymbol() + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Unit " + dto.getSymbol() + ": " + e.getMessage());
			}
		});
		// A unit left pending names a higher unit that never stood. Its own children stay pending
		// as well and are refused the same way, each naming its direct higher unit.
		for (ConfigurationDtoOrgUnit dto : pending) {
			run.refused(ConfigurationTransferValidationErrorType.ORG_UNITS_HIGHER_ORG_UNIT_NOT_EXIST,
					"Unit " + dto.getSymbol() + ": higher unit " + dto.getHigherOrgUnit() + " does not exist");
		}
	}

	/** Positions after their higher positions, in their units. */
	private void importPositions(Import run, List<ConfigurationDtoPosition> positions) {
		List<ConfigurationDtoPosition> inUnits = new ArrayList<>();
		// Positions naming a unit that does not stand are refused before ordering, so they never
		// serve as higher positions. Their children are then refused as having no higher position.
		for (ConfigurationDtoPosition dto : positions) {
			if (dto.getOrgUnit() != null && structureService.getOrganizationalUnit(dto.getOrgUnit()) == null) {
				run.refused(ConfigurationTransferValidationErrorType.POSITIONS_ORG_UNIT_NOT_EXIST,
						"Position " + dto.getSymbol() + ": unit " + dto.getOrgUnit() + " does not exist");
			} else {
				inUnits.add(dto);
			}
		}
		List<ConfigurationDtoPosition> pending = parentsFirst(inUnits,
				ConfigurationDtoPosition::getHigherPosition, structureService::getPosition, (dto, higher) -> {
			try {
				Position position = structureService.getPosition(dto.getSymbol());
				if (position != null && !run.overrideMode) {
					run.skipped("position", dto.getSymbol());
					return;
				}
				boolean created = position == null;
				if (created) {
					position = new Position(dto.getName(), dto.getSymbol());
				}
				position.setName(dto.getName());
				position.setDescription(dto.getDescription());
				position.setHigherPosition(higher);
				// The unit is looked up again by symbol. It stood at the check above, and a null
				// unit symbol gives no unit.
				position.setOrganizationalUnit(dto.getOrgUnit() == null ? null : structureService.getOrganizationalUnit(dto.getOrgUnit()));
				if (created) {
					structureService.createPosition(position);
				} else {
					structureService.updatePosition(position);
				}
				run.imported(ElementType.POSITIONS, dto.getSymbol());
			} catch (Exception e) {
				log.warn("Position " + dto.getSymbol() + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Position " + dto.getSymbol() + ": " + e.getMessage());
			}
		});
		for (ConfigurationDtoPosition dto : pending) {
			run.refused(ConfigurationTransferValidationErrorType.POSITIONS_HIGHER_POS_NOT_EXIST,
					"Position " + dto.getSymbol() + ": higher position " + dto.getHigherPosition() + " does not exist");
		}
	}

	private void joinDirectors(Import run, List<ConfigurationDtoOrgUnit> units) {
		for (ConfigurationDtoOrgUnit dto : units) {
			// Only units this run imported, according to the audit, get a director, so a standing
			// unit that was skipped keeps its own. A unit without a director symbol is passed
			// over.
			if (dto.getDirectorPosition() == null || !run.audit.getElement(ElementType.ORG_UNITS).contains(dto.getSymbol())) {
				continue;
			}
			// The director is found by symbol among all positions, whether they stood before or
			// were imported above.
			Position director = structureService.getPosition(dto.getDirectorPosition());
			if (director == null) {
				run.refused(ConfigurationTransferValidationErrorType.ORG_UNITS_DIR_POS_NOT_EXIST,
						"Unit " + dto.getSymbol() + ": director's position " + dto.getDirectorPosition() + " does not exist");
				continue;
			}
			// The unit is loaded fresh and updated after the director is set. It stands because
			// the audit recorded it as imported.
			OrganizationalUnit unit = structureService.getOrganizationalUnit(dto.getSymbol());
			unit.setDirectorPosition(director);
			structureService.updateOrganizationalUnit(unit);
		}
	}

	private void joinPositions(Import run, List<ConfigurationDtoUser> users) {
		// Only users this run imported get positions, and positions are only added. A missing
		// symbol is refused by itself while the user's other positions are still added.
		Set<String> imported = run.audit.getElement(ElementType.USERS);
		for (ConfigurationDtoUser dto : users) {
			if (!imported.contains(dto.getUserName())) {
				continue;
			}
			for (String symbol : dto.getPositions()) {
				Position position = structureService.getPosition(symbol);
				if (position == null) {
					run.refused(ConfigurationTransferValidationErrorType.USERS_POSITION_NOT_EXIST,
							"User " + dto.getUserName() + ": position " + symbol + " does not exist");
				} else {
					structureService.addPositionToUser(dto.getUserName(), position.getId());
				}
			}
		}
	}

	private void importDevices(Import run, List<ConfigurationDtoDevice> devices) {
		for (ConfigurationDtoDevice dto : devices) {
			try {
				// Devices are matched by name. In override mode the standing device gets the DTO's
				// size and path.
				Device device = archiveStorageService.getDevice(dto.getDeviceName());
				if (device != null && !run.overrideMode) {
					run.skipped("device", dto.getDeviceName());
					continue;
				}
				boolean created = device == null;
				if (created) {
					// The name is set only on a new device. Size and path are written in both
					// cases.
					device = new Device();
					device.setDeviceName(dto.getDeviceName());
				}
				device.setDeviceSize(dto.getDeviceSize());
				// The path DTO wraps its value, and a missing path stores null.
				device.setDevicePath(dto.getDevicePath() == null ? null : dto.getDevicePath().getValue());
				if (created) {
					archiveStorageService.addDevice(device);
				} else {
					archiveStorageService.updateDevice(device);
				}
				run.imported(ElementType.DEVICES, dto.getDeviceName());
			} catch (Exception e) {
				log.warn("Device " + dto.getDeviceName() + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Device " + dto.getDeviceName() + ": " + e.getMessage());
			}
		}
	}

	/** Directories after their root directories, on their devices. */
	private void importDirectories(Import run, List<ConfigurationDtoDirectory> directories) {
		List<ConfigurationDtoDirectory> onDevices = new ArrayList<>();
		for (ConfigurationDtoDirectory dto : directories) {
			// A directory must name a device that stands. One without any device is refused too,
			// with null shown as the device's name.
			if (dto.getDevice() == null || archiveStorageService.getDevice(dto.getDevice().getDeviceName()) == null) {
				run.refused(ConfigurationTransferValidationErrorType.DIRECTORY_DEVICE_NOT_EXIST, "Directory " + dto.getDirectoryName()
						+ ": device " + (dto.getDevice() == null ? null : dto.getDevice().getDeviceName()) + " does not exist");
			} else {
				onDevices.add(dto);
			}
		}
		// The root directory's name is the parent key, and it is null for a top directory. The
		// root found by name is handed to the importer.
		List<ConfigurationDtoDirectory> pending = parentsFirst(onDevices,
				dto -> dto.getRootDir() == null ? null : dto.getRootDir().getDirectoryName(), archiveStorageService::getDirectory, (dto, root) -> {
			try {
				Directory directory = archiveStorageService.getDirectory(dto.getDirectoryName());
				if (directory != null && !run.overrideMode) {
					run.skipped("directory", dto.getDirectoryName());
					return;
				}
				// In override mode only the threshold of a standing directory changes. Its size,
				// device and root stay as they are.
				if (directory != null) {
					directory.setDirectoryThreshold(dto.getDirectoryThreshold());
					archiveStorageService.updateDirectory(directory);
				} else {
					directory = new Directory();
					directory.setDirectoryName(dto.getDirectoryName());
					directory.setDirectorySize(dto.getDirectorySize());
					directory.setDirectoryThreshold(dto.getDirectoryThreshold());
					// The device is looked up again by name. It stood at the filter above.
					directory.setDevice(archiveStorageService.getDevice(dto.getDevice().getDeviceName()));
					directory.setRootDir(root);
					archiveStorageService.addDirectory(directory);
				}
				run.imported(ElementType.DIRECTORIES, dto.getDirectoryName());
			} catch (Exception e) {
				log.warn("Directory " + dto.getDirectoryName() + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Directory " + dto.getDirectoryName() + ": " + e.getMessage());
			}
		});
		// Every pending directory has a root name, because a null root makes a directory ready at
		// once, so getRootDir is not null here.
		for (ConfigurationDtoDirectory dto : pending) {
			run.refused(ConfigurationTransferValidationErrorType.DIRECTORY_ROOT_DIR_NOT_EXIST, "Directory " + dto.getDirectoryName()
					+ ": root directory " + dto.getRootDir().getDirectoryName() + " does not exist");
		}
	}

	private void importDocumentClasses(Import run, List<ConfigurationDtoDocumentClass> documentClasses) {
		for (ConfigurationDtoDocumentClass dto : documentClasses) {
			try {
				// A class's directory must stand. This is checked before the class is looked up,
				// so even a standing class is refused without it.
				Directory directory = dto.getDocClassDirectory() == null ? null
						: archiveStorageService.getDirectory(dto.getDocClassDirectory().getDirectoryName());
				if (directory == null) {
					run.refused(ConfigurationTransferValidationErrorType.DOC_CLASS_DIRECTORY_NOT_EXIST, "Document class " + dto.getName()
							+ ": directory " + (dto.getDocClassDirectory() == null ? null : dto.getDocClassDirectory().getDirectoryName())
							+ " does not exist");
					continue;
				}
				// Loaded with its indexes, so that their names can be compared below.
				DocumentClass documentClass = documentClassService.getDocumentClass(dto.getName(), "indexes");
				if (documentClass != null && !run.overrideMode) {
					run.skipped("document class", dto.getName());
					continue;
				}
				boolean created = documentClass == null;
				if (created) {
					documentClass = new DocumentClass();
					documentClass.setName(dto.getName());
				}
				documentClass.setDescription(dto.getDescription());
				documentClass.setExpiration(dto.getExpiration());
				documentClass.setExpirationType(dto.getExpirationType());
				documentClass.setEncoding(dto.isEncoding());
				documentClass.setCompressing(dto.isCompressing());
				documentClass.setShowByLink(dto.isShowByLink());
				documentClass.setIndexing(dto.isIndexing());
				documentClass.setMaxFileSize(dto.getMaxFileSize());
				// A null logical connection keeps the class's current value. The other fields are
				// overwritten, including with null.
				if (dto.getLogicalConnection() != null) {
					documentClass.setLogicalConnection(dto.getLogicalConnection());
				}
				documentClass.setAllowedExtensions(dto.getAllowedExtensions());
				documentClass.setBlockedExtensions(dto.getBlockedExtensions());
				documentClass.setDirectory(directory);
				// The icon and its colour are enum names. An unknown name throws before the class
				// is saved, which refuses it.
				if (dto.getIcon() != null) {
					documentClass.setIconName(DivanteIcon.valueOf(dto.getIcon().getName()));
					documentClass.setIconColor(DivanteColor.valueOf(dto.getIcon().getColor()));
				}
				// Holds the index names of a standing class. New indexes are added only for names
				// it lacks, and standing indexes are left alone here; their patterns are set in
				// importDocumentClassDetails.
				Set<String> indexes = new HashSet<>();
				if (created) {
					documentClassService.createDocumentClass(documentClass);
				} else {
					documentClassService.updateDocumentClass(documentClass);
					documentClass.getIndexes().forEach(index -> indexes.add(index.getName()));
				}
				for (ConfigurationDtoDocumentClassIndex indexDto : dto.getIndexes().getList()) {
					if (indexes.contains(indexDto.getName())) {
						continue;
					}
					DocumentClassIndex index = new DocumentClassIndex(indexDto.getName(), IndexType.getType(indexDto.getType()));
					index.setDescription(indexDto.getDescription());
					index.setValues(indexDto.getValues());
					documentClassService.createDocumentClassIndex(documentClass.getId(), index);
				}
				run.imported(ElementType.DOC_CLASSES, dto.getName());
			} catch (Exception e) {
				log.warn("Document class " + dto.getName() + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Document class " + dto.getName() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The imported classes' file name templates, indexes' patterns, actions (the ids of the class's
	 * indexes an action's value2 maps, as "id=name&...", rewritten to the imported indexes'),
	 * rights, logical connections and conditions
	 * (their index columns rewritten likewise), then the associations, once every class stands.
	 */
	private void importDocumentClassDetails(Import run, List<ConfigurationDtoDocumentClass> documentClasses) {
		// Works only on classes this run imported. It runs after importDocumentClasses has handled
		// every class, so an association may name a class that comes later in the list.
		Set<String> imported = run.audit.getElement(ElementType.DOC_CLASSES);
		for (ConfigurationDtoDocumentClass dto : documentClasses) {
			if (!imported.contains(dto.getName())) {
				continue;
			}
			DocumentClass documentClass = documentClassService.getDocumentClass(dto.getName(), "indexes", "actions");
			// Maps each index id of the exporting system to the id of the index with the same name
			// here, and it drives the rewriting of actions and conditions below. For example,
			// exported index 17 named Amount with local id 42 gives 17 → 42. An index whose name
			// is absent here gets no entry.
			Map<Long, Long> indexIds = new HashMap<>();
			for (ConfigurationDtoDocumentClassIndex indexDto : dto.getIndexes().getList()) {
				documentClass.getIndexes().stream().filter(index -> index.getName().equals(indexDto.getName())).findFirst()
						.ifPresent(index -> indexIds.put(indexDto.getId(), index.getId()));
			}
			if (dto.getFileNameTemplate() != null) {
				// The template is saved only when the DTO has one. An absent template leaves the
				// class's own as it is.
				fileNameService.saveTemplate(documentClass.getId(), dto.getFileNameTemplate().getTemplate());
			}
			for (ConfigurationDtoDocumentClassIndex indexDto : dto.getIndexes().getList()) {
				// Only indexes that carry patterns are rewritten, and only when an index of that
				// name stands here. The index is rebuilt from the DTO with its patterns and
				// written over the local id.
				if (!indexDto.getPatterns().getList().isEmpty() && indexIds.containsKey(indexDto.getId())) {
					DocumentClassIndex index = new DocumentClassIndex(indexDto.getName(), IndexType.getType(indexDto.getType()));
					index.setDescription(indexDto.getDescription());
					index.setValues(indexDto.getValues());
					index.setPatterns(indexDto.getPatterns().getList().stream().map(pattern -> IndexPattern.builder()
							.pattern(pattern.getPattern()).replacement(pattern.getReplacement()).isRegex(pattern.getIsRegex()).build())
							.collect(Collectors.toList()));
					documentClassService.updateIndexInDocumentClass(indexIds.get(indexDto.getId()), index);
				}
			}
			for (ConfigurationDtoDocumentClassAction actionDto : dto.getActions().getList()) {
				String name = "Document class " + dto.getName() + ", action " + actionDto.getName();
				String value2 = actionDto.getValue2();
				// value2 is read as an index map only when it has the form id=word joined by &,
				// such as "17=amount&18=date". Any other text is copied unchanged.
				if (value2 != null && value2.matches("\\d+=\\w+(&\\d+=\\w+)*")) {
					// Every id before an = must have a local counterpart. If one lacks it, the
					// whole action is refused and left as it stands.
					List<String> missing = Pattern.compile("(\\d+)=").matcher(value2).results().map(match -> match.group(1))
							.filter(id -> !indexIds.containsKey(Long.valueOf(id))).collect(Collectors.toList());
					if (!missing.isEmpty()) {
						run.refused(ConfigurationTransferValidationErrorType.DOC_CLASS_ACTION_INDEX_NOT_EXIST,
								name + ": index " + String.join(", ", missing) + " does not exist");
						continue;
					}
					// Rewrites each id to its local one. For example, "17=amount" with 17 → 42
					// becomes "42=amount".
					value2 = Pattern.compile("(\\d+)=").matcher(value2)
							.replaceAll(match -> indexIds.get(Long.valueOf(match.group(1))) + "=");
				}
				// Actions are matched by name. A standing one is updated in place, and a new one
				// is added to the class.
				DocumentClassAction action = documentClass.getActions().stream()
						.filter(existing -> existing.getName().equals(actionDto.getName())).findFirst().orElse(null);
				boolean created = action == null;
				if (created) {
					action = new DocumentClassAction();
					action.setName(actionDto.getName());
				}
				action.setSource(actionDto.getSource());
				action.setType(actionDto.getType());
				action.setValue(actionDto.getValue());
				action.setValue2(value2);
				action.setInvokeForNewVersion(actionDto.getInvokeForNewVersion());
				// A null includeClosed counts as false.
				action.setIncludeClosed(Boolean.TRUE.equals(actionDto.getIncludeClosed()));
				if (created) {
					documentClassService.addActionToDocumentClass(documentClass.getId(), action);
				} else {
					documentClassService.updateDocumentClassAction(action);
				}
			}
			// Rights sit on levels that carry the class id. movedTo swaps the exported id for this
			// class's id before the rights are stored.
			importRights(run, "Document class " + dto.getName(), dto.getRights().getList(),
					level -> movedTo(level, ConfigurationExportServiceImpl.DOC_CLASS_LEVEL, documentClass.getId()));
			for (ConfigurationDtoDocumentClassProtection protectionDto : dto.getProtections().getList()) {
				// A class protection is keyed by class, resource id and group flag. A standing one
				// gets only its logical connection updated.
				DocumentClassProtection protection = documentProtectionService.getDocumentClassProtection(protectionDto.getResourceId(),
						protectionDto.isGroup(), documentClass.getId());
				if (protection == null) {
					documentProtectionService.createDocumentClassProtection(new DocumentClassProtection(new DocumentClassProtectionPk(
							documentClass.getId(), protectionDto.isGroup(), protectionDto.getResourceId()), protectionDto.getLogicalConnection()));
				} else {
					protection.setLogicalConnection(protectionDto.getLogicalConnection());
					documentProtectionService.updateDocumentClassProtection(protection);
				}
			}
			// The class's condition protections are read once, before the loop, and each new one
			// is compared against that list.
			List<DocumentProtection> conditions = documentProtectionService.getDocumentProtection(documentClass.getId());
			for (ConfigurationDtoDocumentClassConditionProtection conditionDto : dto.getConditionProtections().getList()) {
				// Conditions name index columns as idx000 followed by the index id. Each id that
				// has a local counterpart is rewritten, and the others stay as they are. For
				// example, "idx00017 > 5" with 17 → 42 becomes "idx00042 > 5".
				String condition = conditionDto.getCondition() == null ? null : Pattern.compile("idx000(\\d+)").matcher(conditionDto.getCondition())
						.replaceAll(match -> "idx000" + indexIds.getOrDefault(Long.valueOf(match.group(1)), Long.valueOf(match.group(1))));
				DocumentProtection protection = DocumentProtection.builder().documentClass(documentClass).userId(conditionDto.getUserId())
						.isGroup(conditionDto.isGroup()).condition(condition).conditionType(conditionDto.getConditionType())
						.protector(conditionDto.getProtector()).build();
				// A protection equal to a standing one, by the protection's equals, is not created
				// again.
				if (!conditions.contains(protection)) {
					documentProtectionService.createDocumentProtection(protection);
				}
			}
		}
		// Associations are made in a second pass, after every imported class has its details.
		for (ConfigurationDtoDocumentClass dto : documentClasses) {
			if (imported.contains(dto.getName())) {
				dto.getAssociations().getList().forEach(association -> importAssociation(run, dto.getName(), association));
			}
		}
	}

	/** The association of the class with its child class, their indexes by name; one standing already is kept. */
	private void importAssociation(Import run, String parentName, ConfigurationDtoDocumentClassAssociation dto) {
		String name = "Association of " + parentName + " with " + dto.getChildClassName();
		// The parent is a class this run imported, so it stands. Only the child may be missing.
		DocumentClass parent = documentClassService.getDocumentClass(parentName, "indexes");
		DocumentClass child = documentClassService.getDocumentClass(dto.getChildClassName(), "indexes");
		if (child == null) {
			run.refused(ConfigurationTransferValidationErrorType.DOC_CLASS_ASSOCIATION_DOC_CLASS_NOT_EXIST,
					name + ": document class " + dto.getChildClassName() + " does not exist");
			return;
		}
		// An association with the same child is skipped whatever the mode. Its indexes and
		// separator are not compared.
		if (documentClassAssociationService.getDocClassAssociationsForParentDocClass(parent.getId()).stream()
				.anyMatch(association -> association.getChildClass().getId().equals(child.getId()))) {
			run.skipped("association", parentName + " - " + dto.getChildClassName());
			return;
		}
		// Indexes are keyed by name, and with duplicate names the first is kept.
		Map<String, DocumentClassIndex> parentIndexes = parent.getIndexes().stream()
				.collect(Collectors.toMap(DocumentClassIndex::getName, Function.identity(), (a, b) -> a));
		Map<String, DocumentClassIndex> childIndexes = child.getIndexes().stream()
				.collect(Collectors.toMap(DocumentClassIndex::getName, Function.identity(), (a, b) -> a));
		List<String> missing = new ArrayList<>();
		List<AssociatedIndexes> associatedIndexes = new ArrayList<>();
		for (ConfigurationDtoDocumentClassAssociationIndex indexDto : dto.getAssociatedIndexes().getList()) {
			// Every missing index is collected, from both the index pairs and the displayed
			// indexes, so one refusal lists them all and no association is created.
			if (!parentIndexes.containsKey(indexDto.getParentIndexName()) || !childIndexes.containsKey(indexDto.getChildIndexName())) {
				missing.add(indexDto.getParentIndexName() + " - " + indexDto.getChildIndexName());
			} else {
				associatedIndexes.add(AssociatedIndexes.builder().parentIndex(parentIndexes.get(indexDto.getParentIndexName()))
						.childIndex(childIndexes.get(indexDto.getChildIndexName())).build());
			}
		}
		List<DisplayedIndex> displayedIndexes = new ArrayList<>();
		for (ConfigurationDtoDocumentClassAssociationDisplayedChildIndex indexDto : dto.getDisplayedChildIndexes().getList()) {
			if (!childIndexes.containsKey(indexDto.getIndexName())) {
				missing.add(indexDto.getIndexName());
			} else {
				displayedIndexes.add(DisplayedIndex.builder().index(childIndexes.get(indexDto.getIndexName()))
						.ordinalNumber(indexDto.getOrdinalNumber()).build());
			}
		}
		if (!missing.isEmpty()) {
			run.refused(ConfigurationTransferValidationErrorType.DOC_CLASS_ASSOCIATION_DOC_CLASS_INDEX_NOT_EXIST,
					name + ": index " + String.join(", ", missing) + " does not exist");
			return;
		}
		documentClassAssociationService.createDocumentClassAssociation(DocumentClassAssociation.builder().parentClass(parent)
				.childClass(child).separator(dto.getSeparator()).associateOnEmptyValues(dto.isAssociateOnEmptyValues())
				.associatedIndexes(associatedIndexes).displayedChildIndexes(displayedIndexes).build());
	}

	/**
	 * The element's rights at their levels as given (moved to its id here); a right of a user or
	 * group standing nowhere is refused.
	 */
	private void importRights(Import run, String element, List<ConfigurationDtoRight> rights, UnaryOperator<String> levels) {
		for (ConfigurationDtoRight right : rights) {
			// The isGroup flag decides whether the holder is looked up as a group or as a user.
			// Either way, the holder must stand.
			boolean exists = right.isGroup() ? userService.getGroup(right.getResourceId()) != null
					: userService.getUser(right.getResourceId(), true) != null;
			if (!exists) {
				run.refused(ConfigurationTransferValidationErrorType.OTHER, element + ": the right " + right.getLevel() + " of "
						+ right.getResourceId() + ", who does not exist");
				continue;
			}
			// The level is moved to the local id before it is stored. Processes pass the identity
			// operator, so their levels are kept as exported.
			String level = levels.apply(right.getLevel());
			// The last argument is true when the right's type is null or FULL, and false for any
			// other type.
			Authorization.AddRight(level, right.getResourceId(), right.isGroup(),
					right.getType() == null || right.getType() == Right.FULL);
			// Each right is recorded on its own, as holder and level.
			run.imported(ElementType.RIGHTS, right.getResourceId() + ": " + level);
		}
	}

	/** The level of an element's right (the prefix, then the element's id) with the id given. */
	private static String movedTo(String level, String prefix, long id) {
		// Replaces only a leading prefix followed by digits, and Pattern.quote makes the prefix
		// literal. A level made of the prefix, 17 and a suffix becomes the prefix, 42 and the same
		// suffix for id 42. A level that does not start with the prefix is returned unchanged.
		return level.replaceFirst("^" + Pattern.quote(prefix) + "\\d+", prefix + id);
	}

	/**
	 * The processes' settings, document classes (one standing nowhere is refused), document
	 * templates, document views, notifications, fields (by activity; kept when the process has its
	 * own but in override mode), header fields and rights; the process definitions need not be
	 * loaded, but for the replacement variables (of the variables a loaded definition has).
	 */
	private void importProcesses(Import run, List<ConfigurationDtoProcess> processes) {
		for (ConfigurationDtoProcess dto : processes) {
			String processDefId = dto.getProcessDefId();
			try {
				// Settings are saved by process, task type and field name, with no check for
				// standing ones. Each is recorded by process and field name.
				for (ConfigurationDtoProcessSetting setting : dto.getSettings().getList()) {
					processDataService.saveProcessData(processDefId, setting.getTaskTypeName(), setting.getProcessFieldName(),
							setting.getProcessFieldValue());
					run.imported(ElementType.PROCESSES_SETTINGS, processDefId + ": " + setting.getProcessFieldName());
				}
				// Holds the names of the classes already attached. Set.add both checks and records
				// a name, so a class listed twice is attached once.
				Set<String> attached = processService.getProcessDefDocumentClasses(processDefId).stream()
						.map(documentClass -> documentClass.getDocclass().getName()).collect(Collectors.toSet());
				for (ConfigurationDtoDocumentClass documentClassDto : dto.getDocClasses().getList()) {
					DocumentClass documentClass = documentClassService.getDocumentClass(documentClassDto.getName());
					if (documentClass == null) {
						run.refused(ConfigurationTransferValidationErrorType.PROCESS_DOC_CLASS_NOT_EXIST, "Process " + processDefId
								+ ": document class " + documentClassDto.getName() + " does not exist");
					} else if (attached.add(documentClass.getName())) {
						processService.addDocClassToProcess(processDefId, documentClass);
					}
				}
				for (ConfigurationDtoProcessDocumentTemplate templateDto : dto.getTemplates().getList()) {
					// Templates are matched by name within the process and are never overwritten,
					// even in override mode.
					if (documentTemplateService.getByNameAndProcess(templateDto.getTemplateName(), processDefId) != null) {
						run.skipped("document template", processDefId + ": " + templateDto.getTemplateName());
						continue;
					}
					DocumentTemplateTable template = new DocumentTemplateTable();
					template.setTemplateName(templateDto.getTemplateName());
					template.setTemplatePath(templateDto.getTemplatePath() == null ? null : templateDto.getTemplatePath().getValue());
					template.setProcessId(processDefId);
					documentTemplateService.addDocumentTemplate(template);
					run.imported(ElementType.PROCESSES_TEMPLATES, processDefId + ": " + templateDto.getTemplateName());
				}
				importDocumentViews(run, processDefId, dto.getDocumentViews().getList());
				importNotifications(run, processDefId, dto.getNotifications().getList());
				for (ConfigurationDtoProcessReplacement replacementDto : dto.getReplacements().getList()) {
					NewReplacementDto replacement = new NewReplacementDto();
					replacement.setProcessDefId(processDefId);
					replacement.setVariableId(replacementDto.getVariableId());
					replacement.setType(replacementDto.getType());
					// The service's IllegalArgumentException refuses only this replacement. Any
					// other exception falls to the outer catch and stops the rest of this process.
					try {
						replacementService.saveReplacement(replacement);
						run.imported(ElementType.PROCESSES_REPLACEMENTS, processDefId + ": " + replacementDto.getVariableId());
					} catch (IllegalArgumentException e) {
						run.refused(ConfigurationTransferValidationErrorType.OTHER, "Process " + processDefId + ", replacement of "
								+ replacementDto.getVariableId() + ": " + e.getMessage());
					}
				}
				// Fields are grouped by activity id, keeping their order. A null activity becomes
				// the empty key and turns back into null when the fields are saved.
				Map<String, List<ConfigurationDtoProcessField>> fields = new LinkedHashMap<>();
				dto.getFields().getList().forEach(field -> fields.computeIfAbsent(Objects.toString(field.getActivityDefId(), ""),
						activity -> new ArrayList<>()).add(field));
				fields.forEach((activity, activityFields) -> {
					String activityDefId = activity.isEmpty() ? null : activity;
					// A group is skipped when the process already has fields for that activity. In
					// override mode the whole list for the activity is saved.
					if (!run.overrideMode && !processFieldService.getProcessFields(processDefId, activityDefId).isEmpty()) {
						run.skipped("fields of process", processDefId + " " + activity);
					} else {
						processFieldService.saveProcessFields(activityFields.stream()
								.map(field -> ProcessField.builder().variableId(field.getVariableId()).position(field.getPosition()).build())
								.collect(Collectors.toList()), processDefId, activityDefId);
						run.imported(ElementType.PROCESSES_FIELDS, processDefId + " " + activity);
					}
				});
				// An empty list of header fields leaves the standing ones untouched, in either
				// mode.
				if (!dto.getHeaderFields().getList().isEmpty()) {
					if (!run.overrideMode && !processHeaderFieldService.getProcessHeaderFields(processDefId).isEmpty()) {
						run.skipped("header fields of process", processDefId);
					} else {
						processHeaderFieldService.saveProcessHeaderFields(dto.getHeaderFields().getList().stream()
								.map(field -> ProcessHeaderField.builder().type(field.getType()).position(field.getPosition()).build())
								.collect(Collectors.toList()), processDefId);
						run.imported(ElementType.PROCESSES_HEADER_FIELDS, processDefId);
					}
				}
				importRights(run, "Process " + processDefId, dto.getRights().getList(), UnaryOperator.identity());
			} catch (Exception e) {
				log.warn("Process " + processDefId + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Process " + processDefId + ": " + e.getMessage());
			}
		}
	}

	/** The process's document views, their user's and class's names standing here; one of its name standing already is kept. */
	private void importDocumentViews(Import run, String processDefId, List<ConfigurationDtoDocumentView> views) {
		// The process's standing view names. add also marks each imported name as taken, so a
		// second DTO with the same name is skipped too.
		Set<String> standing = documentViewsService.getDocumentViewsByProcessDefId(processDefId).stream()
				.map(DocumentViewsTable::getDocument_view_name).collect(Collectors.toSet());
		for (ConfigurationDtoDocumentView dto : views) {
			String name = "Process " + processDefId + ", document view " + dto.getDocumentViewName();
			// The class is looked up once, before the checks, so the check and the new row use the
			// same result.
			DocumentClass documentClass = dto.getDocClass() == null ? null : documentClassService.getDocumentClass(dto.getDocClass());
			if (!standing.add(dto.getDocumentViewName())) {
				run.skipped("document view", processDefId + ": " + dto.getDocumentViewName());
			} else if (dto.getUserId() != null && userService.getUser(dto.getUserId(), true) == null) {
				run.refused(ConfigurationTransferValidationErrorType.PROCESS_VIEW_USER_NOT_EXIST, name + ": user " + dto.getUserId()
						+ " does not exist");
			} else if (dto.getDocClass() != null && documentClass == null) {
				run.refused(ConfigurationTransferValidationErrorType.PROCESS_VIEW_DOC_CLASS_NOT_EXIST, name + ": document class "
						+ dto.getDocClass() + " does not exist");
			} else {
				DocumentViewsTable view = new DocumentViewsTable();
				view.setDocument_view_name(dto.getDocumentViewName());
				view.setDocument_view_desc(dto.getDocumentViewDesc());
				view.setProc_def_id(processDefId);
				view.setTask_def_id(dto.getTaskDefId());
				view.setUser_id(dto.getUserId());
				view.setDoc_class_id(documentClass == null ? null : documentClass.getId());
				view.setIs_descending(dto.isDescending());
				view.setAmount(dto.getAmount());
				view.setRegex(dto.getRegex());
				// showOn must be a DocumentViewDisplayLocation name. An unknown name throws and
				// ends this process's import in the caller's catch.
				if (dto.getShowOn() != null) {
					view.setShowOn(DocumentViewDisplayLocation.valueOf(dto.getShowOn()));
				}
				view.setDisplayByOffice365(dto.isDisplayByOffice365());
				view.setDisplayByGoogleDocs(dto.isDisplayByGoogleDocs());
				documentViewsService.addDocumentView(view);
				run.imported(ElementType.PROCESSES_DOCUMENT_VIEWS, processDefId + ": " + dto.getDocumentViewName());
			}
		}
	}

	/**
	 * The process's notifications with their activities (the process alone without any) and
	 * recipients; one of its name standing for the process already is kept.
	 */
	private void importNotifications(Import run, String processDefId, List<ConfigurationDtoProcessNotification> notifications) {
		// One DBManagement serves the whole list. Names are checked against the process's standing
		// notifications and against those imported earlier in the list.
		DBManagement dbm = new DBManagement();
		Set<String> standing = dbm.getNotificationDefByProcessDefId(processDefId).stream().map(NotificationDefTable::getName)
				.collect(Collectors.toSet());
		for (ConfigurationDtoProcessNotification dto : notifications) {
			if (!standing.add(dto.getName())) {
				run.skipped("notification", processDefId + ": " + dto.getName());
				continue;
			}
			NotificationDefTable definition = new NotificationDefTable(dto.getName(), dto.getSubject(),
					dto.getTemplatePath() == null ? null : dto.getTemplatePath().getValue(), dto.getConditionType(),
					dto.getConditionVarName(), dto.getConditionVal());
			// Null flags count as false.
			definition.setRecipientPerformer(Boolean.TRUE.equals(dto.getRecipientPerformer()));
			definition.setDontSendOnWeekends(Boolean.TRUE.equals(dto.getDontSendOnWeekends()));
			definition.setDontSendOnHolidaysAndDaysOff(Boolean.TRUE.equals(dto.getDontSendOnHolidaysAndDaysOff()));
			// The new definition's id, as text, ties its activities and recipients to it.
			String id = String.valueOf(dbm.addNotificationDef(definition));
			// A notification without activities is linked to the process with a null activity.
			// Otherwise there is one link row per activity.
			if (dto.getActivities().getList().isEmpty()) {
				dbm.addNotificationProcAct(new NotificationProcActTable(id, processDefId, null));
			}
			dto.getActivities().getList().forEach(activity -> dbm.addNotificationProcAct(
					new NotificationProcActTable(id, processDefId, activity.getActivityDefId())));
			dto.getRecipients().getList().forEach(recipient -> dbm.addNotificationRecipient(new NotificationRecipientTable(id,
					recipient.getRecipientType(), recipient.getRecipientVal(), recipient.getRecipientExcluded())));
			run.imported(ElementType.PROCESSES_NOTIFICATIONS, processDefId + ": " + dto.getName());
		}
	}

	/** The links with their indexes, connections to the classes' indexes (by names) and rights. */
	private void importLinks(Import run, List<ConfigurationDtoLink> links) {
		for (ConfigurationDtoLink dto : links) {
			try {
				// Links are matched by name. In override mode a standing link gets its description
				// and icon replaced, and its indexes, connections and rights are added to.
				Link link = linkService.getByName(dto.getName());
				if (link != null && !run.overrideMode) {
					run.skipped("link", dto.getName());
					continue;
				}
				boolean created = link == null;
				if (created) {
					link = new Link();
					link.setName(dto.getName());
				}
				link.setDescription(dto.getDescription());
				// A link without an icon gets FOLDERS in BLUE. An unknown icon or colour name
				// throws and refuses the link.
				link.setIconName(dto.getIcon() == null ? DivanteIcon.FOLDERS : DivanteIcon.valueOf(dto.getIcon().getName()));
				link.setIconColor(dto.getIcon() == null ? DivanteColor.BLUE : DivanteColor.valueOf(dto.getIcon().getColor()));
				// Both branches answer the link's id, which is used for indexes, connections and
				// rights.
				long linkId = created ? linkService.addLink(link) : linkService.changeLink(link);
				// Standing indexes keyed by name. A new index is added and put in the map, so the
				// connections below can use it. Standing indexes are not changed.
				Map<String, LinkIndex> indexes = linkService.getLinkIndicesForLink(linkId).stream()
						.collect(Collectors.toMap(LinkIndex::getName, Function.identity(), (a, b) -> a));
				for (ConfigurationDtoLinkIndex indexDto : dto.getIndexes().getList()) {
					if (!indexes.containsKey(indexDto.getName())) {
						LinkIndex index = LinkIndex.builder().link(linkService.getLink(linkId)).name(indexDto.getName())
								.description(indexDto.getDescription()).type(indexDto.getType()).values(indexDto.getValues())
								.order(indexDto.getOrder()).build();
						index.setId(linkService.addLinkIndex(index));
						indexes.put(index.getName(), index);
					}
				}
				// Standing connections keyed by link index, class and class index names, such as
				// "Amount/Invoice/Total", so a connection that stands is not added again.
				Set<String> connections = linkService.getLinkConnectionsForLink(linkId, LinkConnection.JOIN_LINK_INDICES,
						LinkConnection.JOIN_DOCUMENT_CLASSES, LinkConnection.JOIN_DOCUMENT_CLASS_INDICES).stream()
						.map(connection -> connection.getLinkIndex().getName() + "/" + connection.getDocumentClass().getName() + "/"
								+ connection.getDocumentClassIndex().getName())
						.collect(Collectors.toSet());
				for (ConfigurationDtoLinkConnection connectionDto : dto.getConnections().getList()) {
					String name = "Link " + dto.getName() + ", connection " + connectionDto.getMetadata().getDisplayValue();
					DocumentClass documentClass = documentClassService.getDocumentClass(connectionDto.getDocumentClassName(), "indexes");
					DocumentClassIndex classIndex = documentClass == null ? null : documentClass.getIndexes().stream()
							.filter(index -> index.getName().equals(connectionDto.getDocumentClassIndexName())).findFirst().orElse(null);
					// Checks run in order: the class, then its index, then the link index. Each
					// failure refuses only that connection.
					if (documentClass == null) {
						run.refused(ConfigurationTransferValidationErrorType.LINK_CONNECTION_DOC_CLASS_NOT_EXIST, name
								+ ": document class " + connectionDto.getDocumentClassName() + " does not exist");
					} else if (classIndex == null) {
						run.refused(ConfigurationTransferValidationErrorType.LINK_CONNECTION_DOC_CLASS_INDEX_NOT_EXIST, name
								+ ": index " + connectionDto.getDocumentClassIndexName() + " does not exist");
					} else if (!indexes.containsKey(connectionDto.getLinkIndexName())) {
						run.refused(ConfigurationTransferValidationErrorType.LINK_CONNECTION_INDEX_NOT_EXIST, name
								+ ": link index " + connectionDto.getLinkIndexName() + " does not exist");
					} else if (!connections.contains(connectionDto.getLinkIndexName() + "/" + documentClass.getName() + "/"
							+ classIndex.getName())) {
						linkService.addLinkConnection(linkId, indexes.get(connectionDto.getLinkIndexName()).getId(), documentClass.getId(),
								classIndex.getId());
					}
				}
				importRights(run, "Link " + dto.getName(), dto.getRights().getList(),
						level -> movedTo(level, ConfigurationExportServiceImpl.LINK_LEVEL, linkId));
				// The link counts as imported even when some of its connections or rights were
				// refused.
				run.imported(ElementType.LINKS, dto.getName());
			} catch (Exception e) {
				log.warn("Link " + dto.getName() + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Link " + dto.getName() + ": " + e.getMessage());
			}
		}
	}

	private void importViews(Import run, List<ConfigurationDtoView> views, ElementType type) {
		// One DBManagement serves every view in the list.
		DBManagement dbm = new DBManagement();
		for (ConfigurationDtoView dto : views) {
			String name = dto.getViewName() + " ( " + dto.getUserName() + " )";
			try {
				// A view with no user name is not checked. Only a view naming a missing user is
				// refused.
				if (dto.getUserName() != null && userService.getUser(dto.getUserName(), true) == null) {
					run.refused(ConfigurationTransferValidationErrorType.PRIVATE_VIEWS_USER_NOT_EXIST,
							"View " + name + ": user " + dto.getUserName() + " does not exist");
					continue;
				}
				// Views match by name, user name and access level, with the level compared
				// ignoring case. All views are read again for each DTO.
				UserSearchViewTable view = dbm.GetAllUserSearchViews().stream()
						.filter(existing -> Objects.equals(existing.getViewName(), dto.getViewName())
								&& Objects.equals(existing.getUserName(), dto.getUserName())
								&& StringUtils.equalsIgnoreCase(existing.getAccessLevel(), dto.getAccessLevel()))
						.findFirst().orElse(null);
				if (view != null && !run.overrideMode) {
					run.skipped("view", name);
					continue;
				}
				if (view == null) {
					// The access level must be a ViewAccessLevel name. The constructor fixes name,
					// user and level, which the override path leaves as they are.
					view = new UserSearchViewTable(dto.getViewName(), dto.getViewDescr(), ViewAccessLevel.valueOf(dto.getAccessLevel()),
							dto.getSource(), dto.getUserName(), dto.getValues());
				}
				view.setViewDescr(dto.getViewDescr());
				view.setSource(dto.getSource());
				view.setValues(dto.getValues());
				view.setSearchFormModel(dto.getSearchFormModel());
				view.setShowFormOnResult(dto.getShowFormOnResult());
				view.setAcceptManyTasks(dto.getAcceptManyTasks());
				view.setAcceptFromAllPages(dto.getAcceptFromAllPages());
				view.setShowSearchResultOnResult(dto.getShowSearchResultOnResult());
				view.setShowOnlyLatestActivityDetails(dto.isShowOnlyLatestActivityDetails());
				// A view without an id is new and is added, and a standing one is changed. Both
				// calls answer the id used for the details.
				long id = view.getId() == null ? dbm.addUserSearchView(view) : dbm.changeUserSearchView(view);
				// Details run after the view row stands, since they are keyed by its id.
				importViewDetails(run, dto, id);
				run.imported(type, name);
			} catch (Exception e) {
				log.warn("View " + name + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "View " + name + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The view's variables and distinctions in place of its own, and its shares with the users and
	 * groups that stand (one with a user or group standing nowhere is refused).
	 */
	private void importViewDetails(Import run, ConfigurationDtoView dto, long viewId) {
		DBManagement dbm = new DBManagement();
		// The DTO's variables are passed as a list to replaceAdvanceSearchVariablesInView, keyed
		// by the view id as text. searchMode must be a SearchMode name or null.
		dbm.replaceAdvanceSearchVariablesInView(String.valueOf(viewId), dto.getVariables().getList().stream().map(variableDto -> {
			AdvanceSearchVariableTable variable = new AdvanceSearchVariableTable();
			variable.setName(variableDto.getName());
			variable.setValue(variableDto.getValue());
			variable.setValue2(variableDto.getValue2());
			variable.setSortType(variableDto.getSortType());
			variable.setPosition(variableDto.getPosition());
			variable.setActive(variableDto.getActive());
			variable.setUppercase(variableDto.getUppercase());
			variable.setSearchMode(variableDto.getSearchMode() == null ? null : SearchMode.valueOf(variableDto.getSearchMode()));
			variable.setShowFilter(variableDto.getShowFilter());
			variable.setDisableFilter(variableDto.getDisableFilter());
			return variable;
		}).collect(Collectors.toList()));
		// Distinctions are built from the DTO with the view's id. DistinctionMapper turns each
		// value text into conditions, and the view type and format must be enum names or null.
		variableDistinguishService.replaceDistinctionsForView(viewId, dto.getVariableDistinguish().getList().stream()
				.map(distinction -> new Distinction(viewId, distinction.getVariableId(), distinction.getVariableName(),
						DistinctionMapper.conditions(distinction.getVariableValue()),
						distinction.getVariableViewType() == null ? null : VariableDistinguishDisplayType.valueOf(distinction.getVariableViewType()),
						distinction.getVariableFormat() == null ? null : VariableDistinguishDisplayFormat.valueOf(distinction.getVariableFormat()),
						distinction.getColor(), distinction.getBackgroundColor(),
						distinction.getIcon()))
				.collect(Collectors.toList()));
		for (ConfigurationDtoViewProtection share : dto.getProtections().getList()) {
			// Boolean.parseBoolean gives true only for the text "true", in any case. Anything
			// else, null included, means a user.
			boolean group = Boolean.parseBoolean(share.getIsGroup());
			if (group ? userService.getGroup(share.getShareUserId()) == null : userService.getUser(share.getShareUserId(), true) == null) {
				// A missing user gets its own error type, while a missing group is reported as
				// OTHER.
				run.refused(group ? ConfigurationTransferValidationErrorType.OTHER : ConfigurationTransferValidationErrorType.PRIVATE_VIEWS_USER_NOT_EXIST,
						"View " + dto.getViewName() + ": the share with " + share.getShareUserId() + ", who does not exist");
			} else if (!dbm.isSearchViewShareExists(String.valueOf(viewId), share.getShareUserId(), share.getIsGroup())) {
				UserSearchViewProtectionTable protection = new UserSearchViewProtectionTable(String.valueOf(viewId),
						share.getShareUserId(), share.getIsGroup());
				if (share.getPermissionLevel() != null) {
					protection.setPermissionLevel(UserViewSharePermissionLevel.valueOf(share.getPermissionLevel()));
				}
				dbm.addUserSearchViewProtection(protection);
			}
		}
	}

	/**
	 * The dashboards of the users that stand (one of its owner's name stands already: skipped, or
	 * made again in override mode), with their gadgets, their shares and defaults with the users
	 * and groups that stand.
	 */
	private void importDashboards(Import run, List<ConfigurationDtoDashboard> dashboards) {
		for (ConfigurationDtoDashboard dto : dashboards) {
			String name = dto.getName() + " ( " + dto.getOwner() + " )";
			try {
				User owner = userService.getUser(dto.getOwner(), true);
				if (owner == null) {
					run.refused(ConfigurationTransferValidationErrorType.OTHER, "Dashboard " + name + ": user " + dto.getOwner()
							+ " does not exist");
					continue;
				}
				// The id of the owner's dashboard of that name is read in its own transaction.
				// uniqueResult throws when two match, which refuses the dashboard.
				Long existing = TransactionWrapper.get().doInHibernateTransaction((TransactionWrapper.HibernateCallable<Long>) session -> session
						.createQuery("select id from " + UserDashboard.class.getName() + " where owner.objectId = :owner and name = :name", Long.class)
						.setParameter("owner", owner.getObjectId()).setParameter("name", dto.getName()).uniqueResult());
				if (existing != null && !run.overrideMode) {
					run.skipped("dashboard", name);
					continue;
				}
				// Override mode deletes the standing dashboard and creates a new one through the
				// dashboard service, so the dashboard gets a new id.
				if (existing != null) {
					dashboardService.deleteDashboard(existing);
				}
				UserDashboard dashboard = (UserDashboard) dashboardService.createDashboard(owner, DashboardProperties.builder().name(dto.getName())
						.description(dto.getDescription()).abbreviation(dto.getAbbreviation()).color(dto.getColor())
						.hideCopyButton(dto.isHideCopyButton()).build());
				// Gadgets are added in a second transaction to the dashboard as loaded there by
				// id, and each gadget points back at it. A gadget's layout is copied only when the
				// DTO gives one.
				TransactionWrapper.get().doInHibernateTransaction(session -> {
					UserDashboard stored = session.get(UserDashboard.class, dashboard.getId());
					for (ConfigurationDtoDashboardGadget gadgetDto : dto.getGadgets().getList()) {
						DashboardGadget gadget = new DashboardGadget();
						gadget.setKey(gadgetDto.getKey());
						gadget.setName(gadgetDto.getName());
						gadget.setDescription(gadgetDto.getDescription());
						if (gadgetDto.getLayout() != null) {
							gadget.getLayout().setPositionX(gadgetDto.getLayout().getPositionX());
							gadget.getLayout().setPositionY(gadgetDto.getLayout().getPositionY());
							gadget.getLayout().setWidth(gadgetDto.getLayout().getWidth());
							gadget.getLayout().setHeight(gadgetDto.getLayout().getHeight());
							gadget.getLayout().setCollapsed(gadgetDto.getLayout().isCollapsed());
						}
						gadgetDto.getProperties().getList().forEach(property -> gadget.setProperty(property.getName(), property.getType(),
								property.getValue()));
						gadget.setDashboard(stored);
						stored.getGadgetList().add(gadget);
					}
				});
				for (ConfigurationDtoDashboardShare share : dto.getShares().getList()) {
					// The share type decides the lookup: USER by user name, GROUP by group name,
					// and ALL shares with everyone. Any other type, or a user or group that is
					// missing, is refused.
					User user = "USER".equals(share.getType()) ? userService.getUser(share.getResource(), true) : null;
					UserGroup group = "GROUP".equals(share.getType()) ? userService.getGroup(share.getResource()) : null;
					if (user != null) {
						dashboardSharingService.shareToUser(user, dashboard);
					} else if (group != null) {
						dashboardSharingService.shareToGroup(group, dashboard);
					} else if ("ALL".equals(share.getType())) {
						dashboardSharingService.shareToEveryone(dashboard);
					} else {
						run.refused(ConfigurationTransferValidationErrorType.OTHER, "Dashboard " + name + ": the share with "
								+ share.getResource() + ", who does not exist");
					}
				}
				for (ConfigurationDtoDefaultDashboard defaultDto : dto.getDefaults().getList()) {
					// A default names a user or a group. When both stand, the user wins and the
					// group is ignored.
					User user = defaultDto.getUser() == null ? null : userService.getUser(defaultDto.getUser(), true);
					UserGroup group = defaultDto.getGroup() == null ? null : userService.getGroup(defaultDto.getGroup());
					if (user != null) {
						dashboardService.setUserDefaultDashboard(user, dashboard);
					} else if (group != null) {
						dashboardService.setGroupDefaultDashboard(group, dashboard);
					} else {
						run.refused(ConfigurationTransferValidationErrorType.OTHER, "Dashboard " + name + ": the default of "
								+ Objects.toString(defaultDto.getUser(), defaultDto.getGroup()) + ", who does not exist");
					}
				}
				// The dashboard is recorded even when some of its shares or defaults were refused.
				run.imported(ElementType.DASHBOARDS, name);
			} catch (Exception e) {
				log.warn("Dashboard " + name + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Dashboard " + name + ": " + e.getMessage());
			}
		}
	}

	/** A task stands already when one has its static id; it is kept inactive when asked. */
	private void importScheduledTasks(Import run, List<ConfigurationDtoScheduledTaskCategory> categories,
			boolean deactivateScheduledTasks) {
		for (ConfigurationDtoScheduledTaskCategory categoryDto : categories) {
			for (ConfigurationDtoScheduledTask dto : categoryDto.getList()) {
				try {
					// The task is built in one transaction that answers its id, or null to mean
					// skipped.
					Long id = TransactionWrapper.get().doInHibernateTransaction(session -> {
						// Tasks are matched by static id. A task without one never matches, so it
						// is always created new.
						ScheduledTasksTable task = dto.getStaticId() == null ? null : session
								.createQuery("from " + ScheduledTasksTable.class.getName() + " where staticId = :staticId", ScheduledTasksTable.class)
								.setParameter("staticId", dto.getStaticId()).uniqueResult();
						if (task != null && !run.overrideMode) {
							return null;
						}
						boolean created = task == null;
						if (created) {
							task = new ScheduledTasksTable();
							if (dto.getStaticId() != null) {
								task.setStaticId(dto.getStaticId());
							}
						}
						ScheduledTaskCategory category = null;
						// A category is found by name or created. A category DTO without a name
						// leaves its tasks without a category.
						if (categoryDto.getName() != null) {
							category = session.createQuery("from " + ScheduledTaskCategory.class.getName() + " where name = :name",
									ScheduledTaskCategory.class).setParameter("name", categoryDto.getName()).uniqueResult();
							if (category == null) {
								category = new ScheduledTaskCategory(categoryDto.getName());
								session.save(category);
							}
						}
						task.setName(dto.getName());
						task.setDescription(dto.getDescription());
						// Active only when not deactivating and when the DTO's active value parses
						// as true. For example, active "true" is active with
						// deactivateScheduledTasks false and inactive with it true, while a
						// missing value is always inactive.
						task.setIs_active(!deactivateScheduledTasks && dto.getActive() != null
								&& Boolean.parseBoolean(dto.getActive().getValue()));
						// Every imported task is stored as not processing.
						task.setIs_processing(false);
						task.setSaveHistory(dto.getSaveHistory());
						task.setPlanMode(dto.getPlanMode());
						task.setClass_name(dto.getClassName());
						task.setMethod_name(dto.getMethodName());
						task.setFirst_run(dto.getFirstRun());
						task.setNext_run(dto.getNextRun());
						task.setStartingHour(dto.getStartingHour());
						task.setEndingHour(dto.getEndingHour());
						task.setMaxWorkingMinutes(dto.getMaxWorkingMinutes());
						task.setPeriodValue(dto.getPeriodValue());
						task.setPeriodUnit(dto.getPeriodUnit() == null ? null : PeriodUnit.valueOf(dto.getPeriodUnit()));
						task.setTargetHour(dto.getTargetHour());
						task.setTargetMinute(dto.getTargetMinute());
						task.setDaysFromMonthEnd(dto.getDaysFromMonthEnd());
						task.setCronExpression(dto.getCronExpression());
						task.setCategory(category);
						// Parameters, user notifications and e-mail notifications are cleared and
						// rebuilt, so in override mode the DTO's lists replace the task's lists.
						task.getScheduled_tasks_parameters().clear();
						for (ConfigurationDtoScheduledTaskParameter parameter : dto.getScheduledTaskParameters().getList()) {
							task.getScheduled_tasks_parameters().add(new ScheduledTasksParametersTable(task, parameter.getParameterType(),
									parameter.getParameterValue(), parameter.getParameterPosition()));
						}
						task.getUserNotifications().clear();
						for (ConfigurationDtoScheduledTaskUserNotification notification : dto.getUserNameNotifications().getList()) {
							User user = userService.getUser(notification.getUserName(), true);
							if (user == null) {
								// A missing notified user throws, which refuses the whole task.
								throw new ServiceException("the user " + notification.getUserName() + " it notifies does not exist");
							}
							task.getUserNotifications().add(new ScheduledTaskUserNotification(null, task, session.load(User.class, user.getObjectId())));
						}
						task.getEmailNotifications().clear();
						for (ConfigurationDtoScheduledTaskEmailNotification notification : dto.getEmailNotifications().getList()) {
							task.getEmailNotifications().add(new ScheduledTaskEmailNotification(null, task, notification.getEmail()));
						}
						if (created) {
							// New tasks go through the scheduled task service in this session, and
							// standing ones are updated.
							scheduledTaskService.addScheduledTask(session, task);
						} else {
							session.update(task);
						}
						return task.getId();
					});
					if (id == null) {
						run.skipped("scheduled task", dto.getName());
						continue;
					}
					// The task is read again after its transaction to decide whether to schedule
					// it. Only active tasks are scheduled.
					ScheduledTasksTable kept = com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO.get(id);
					if (Boolean.TRUE.equals(kept.getIs_active())) {
						scheduledTaskService.schedule(id);
					}
					run.imported(ElementType.SCHEDULED_TASKS, dto.getName());
				} catch (Exception e) {
					log.warn("Scheduled task " + dto.getName() + " not imported", e);
					run.refused(ConfigurationTransferValidationErrorType.OTHER, "Scheduled task " + dto.getName() + ": " + e.getMessage());
				}
			}
		}
	}

	/** Each plugin's configuration through its provider, after the plugins it names. */
	private void importPlugins(Import run, List<PluginConfigurationDtoRoot> plugins) {
		// Providers keyed by plugin id. Definitions without a provider are left out, and for a
		// duplicate id the first one wins.
		Map<String, PluginConfigurationProvider> providers = pluginConfigurationService.getAllPluginTransferDefinitions().stream()
				.filter(definition -> definition.getConfigurationProvider() != null)
				.collect(Collectors.toMap(PluginConfigurationTransferDefinition::getPluginId,
						PluginConfigurationTransferDefinition::getConfigurationProvider, (a, b) -> a));
		List<PluginConfigurationDtoRoot> pending = new ArrayList<>();
		for (PluginConfigurationDtoRoot plugin : plugins) {
			if (providers.containsKey(plugin.getPluginId())) {
				pending.add(plugin);
			} else {
				// A plugin with no provider here is refused as not installed. It never enters the
				// ordering below.
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Plugin " + plugin.getPluginId() + " is not installed");
			}
		}
		// Holds the ids still waiting. A plugin waits only for plugins in this import that are not
		// yet done, so a dependency that is absent from the import does not block it.
		Set<String> waiting = pending.stream().map(PluginConfigurationDtoRoot::getPluginId).collect(Collectors.toSet());
		boolean progress = true;
		while (!pending.isEmpty() && progress) {
			progress = false;
			for (PluginConfigurationDtoRoot plugin : new ArrayList<>(pending)) {
				PluginConfigurationProvider provider = providers.get(plugin.getPluginId());
				// The provider is asked on every pass, with the plugin's own DTO. A plugin that
				// names itself is not held back.
				Set<String> after = provider.importMeAfterPluginsIds(plugin);
				if (after != null && after.stream().anyMatch(id -> !id.equals(plugin.getPluginId()) && waiting.contains(id))) {
					continue;
				}
				// The plugin leaves waiting before its import runs, so plugins that follow it may
				// go ahead even if its import fails.
				pending.remove(plugin);
				waiting.remove(plugin.getPluginId());
				progress = true;
				try {
					// The provider receives the run's audit and records its own elements there.
					// This method records only the plugin id under PLUGINS in the result.
					provider.importConfig(plugin, run.audit);
					run.result.getImported().computeIfAbsent("PLUGINS", key -> new ArrayList<>()).add(plugin.getPluginId());
				} catch (Exception e) {
					log.warn("Plugin " + plugin.getPluginId() + " not imported", e);
					run.refused(ConfigurationTransferValidationErrorType.OTHER, "Plugin " + plugin.getPluginId() + ": " + e.getMessage());
				}
			}
		}
		// The plugins left wait on each other in a cycle, for example A after B and B after A.
		// Each is refused.
		for (PluginConfigurationDtoRoot plugin : pending) {
			run.refused(ConfigurationTransferValidationErrorType.OTHER,
					"Plugin " + plugin.getPluginId() + ": the plugins it follows wait for each other");
		}
	}
}
