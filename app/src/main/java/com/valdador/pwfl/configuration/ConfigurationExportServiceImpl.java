/*
 * Turns the program's stored configuration into the transfer's DTO tree, and prepares a tree the
 * user has marked for transfer. getBaseConfiguration fills a new ConfigurationDtoRoot by calling
 * one private reader per kind, and exportConfiguration returns a single kind's list from the same
 * readers. Both run in one read-only transaction, so the readers' HQL on the current Hibernate
 * session and their walks through lazy associations share one session. Readers name the elements
 * they reference, such as a user's groups or a directory's device, by name or symbol, and many
 * sort their results so repeated exports list elements in the same order.
 * removeUnnecessaryElements trims the top-level containers, then the nested parts of the elements
 * still present, and only then checks cross-references, so its warnings describe the trimmed tree;
 * validConfig separately throws when a kind repeats a key.
 */
package com.valdador.pwfl.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.database.NotificationProcActTable;
import com.talrarex.database.NotificationRecipientTable;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.authorization.Right;
import com.talrarex.database.documentViews.DocumentViewsTable;
import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.DocClassProtectorUtils;
import com.valdador.plugin.dashboard.gadget.Layout;
import com.valdador.pwfl.administration.archive.AssociatedIndexes;
import com.valdador.pwfl.administration.archive.DisplayedIndex;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.administration.processField.ProcessField;
import com.valdador.pwfl.administration.processField.ProcessFieldService;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderField;
import com.valdador.pwfl.administration.processHeaderField.ProcessHeaderFieldService;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitDao;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionDao;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.calendar.Calendar;
import com.valdador.pwfl.calendar.CalendarType;
import com.valdador.pwfl.calendar.ExternalCalendar;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarId;
import com.valdador.pwfl.calendar.calendarSet.domain.CalendarSet;
import com.valdador.pwfl.calendar.ProcessCalendar;
import com.valdador.pwfl.calendar.ViewCalendar;
import com.valdador.pwfl.calendar.UserCalendar;
import com.valdador.pwfl.calendar.external.ExternalCalendarShare;
import com.valdador.pwfl.calendar.process.ProcessCalendarShare;
import com.valdador.pwfl.calendar.resource.CalendarResourceGroupDto;
import com.valdador.pwfl.calendar.resource.CalendarResourceGroupFacade;
import com.valdador.pwfl.calendar.resource.CalendarResourceService;
import com.valdador.pwfl.calendar.user.UserCalendarShare;
import com.valdador.pwfl.calendar.view.ViewCalendarShare;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserDao;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupDao;
import com.valdador.pwfl.administration.user.security.PasswordPolicyProfile;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.DeviceDao;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DirectoryDao;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentClassDao;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassProtection;
import com.valdador.pwfl.archive.DocumentClassProtectionDao;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.archive.LinkDao;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.fileName.FileNameService;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoEditableProperty;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoRoot;
import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendar;
import com.valdador.pwfl.configuration.dto.calendar.ConfigurationDtoCalendarShare;
import com.valdador.pwfl.configuration.dto.calendar.calendarSet.ConfigurationDtoCalendarSet;
import com.valdador.pwfl.configuration.dto.calendar.calendarSet.ConfigurationDtoCalendarSetCalendar;
import com.valdador.pwfl.configuration.dto.calendar.externalcalendar.ConfigurationDtoExternalCalendar;
import com.valdador.pwfl.configuration.dto.calendar.processcalendar.ConfigurationDtoProcessCalendar;
import com.valdador.pwfl.configuration.dto.calendar.processcalendar.ConfigurationDtoProcessCalendarCriteria;
import com.valdador.pwfl.configuration.dto.calendar.viewcalendar.ConfigurationDtoViewCalendar;
import com.valdador.pwfl.configuration.dto.calendar.resources.ConfigurationDtoCalendarResource;
import com.valdador.pwfl.configuration.dto.calendar.resources.ConfigurationDtoCalendarResourceGroup;
import com.valdador.pwfl.configuration.dto.calendar.usercalendar.ConfigurationDtoUserCalendar;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDevice;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDirectory;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClass;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassAction;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassAssociation;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassAssociationDisplayedChildIndex;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassAssociationIndex;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassConditionProtection;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassIndex;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassIndexPattern;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassProtection;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoFileNameTemplate;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoIcon;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoLink;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoLinkConnection;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoLinkIndex;
import com.valdador.pwfl.configuration.dto.common.right.ConfigurationDtoRight;
import com.valdador.pwfl.configuration.dto.dashboards.ConfigurationDtoDashboard;
import com.valdador.pwfl.configuration.dto.favourites.ConfigurationDtoElement;
import com.valdador.pwfl.configuration.dto.favourites.ConfigurationDtoSet;
import com.valdador.pwfl.configuration.dto.dashboards.ConfigurationDtoDashboardShare;
import com.valdador.pwfl.configuration.dto.dashboards.ConfigurationDtoDefaultDashboard;
import com.valdador.pwfl.configuration.dto.dashboards.gadgets.ConfigurationDtoDashboardGadget;
import com.valdador.pwfl.configuration.dto.dashboards.gadgets.ConfigurationDtoDashboardGadgetProperty;
import com.valdador.pwfl.configuration.dto.dashboards.gadgets.ConfigurationDtoGadgetLayout;
import com.valdador.pwfl.configuration.dto.plugins.PluginConfigurationDtoRoot;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTask;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskCategory;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskEmailNotification;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskParameter;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskUserNotification;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoOrgUnit;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoPosition;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoRole;
import com.valdador.pwfl.configuration.dto.translations.ConfigurationDtoAvailableLanguage;
import com.valdador.pwfl.configuration.dto.translations.ConfigurationDtoTranslationsType;
import com.valdador.pwfl.configuration.dto.translations.TranslationType;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoDomain;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoGlobalPasswordPolicy;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoPasswordPolicy;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoPasswordPolicyAssignment;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoGroup;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoUser;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoView;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoViewProtection;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoViewVariable;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoViewVariableDistinguish;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoDocumentView;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcess;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessDocumentTemplate;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessField;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessHeaderField;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessNotification;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessNotificationActivity;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessNotificationRecipient;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessReplacement;
import com.valdador.pwfl.configuration.dto.workflow.process.ConfigurationDtoProcessSetting;
import com.valdador.pwfl.configuration.dto.workflow.subsitution.ConfigurationDtoSubstitution;
import com.valdador.pwfl.configuration.plugins.PluginConfigurationService;
import com.valdador.pwfl.dashboard.internal.DashboardGadget;
import com.valdador.pwfl.dashboard.internal.DefaultDashboard;
import com.valdador.pwfl.dashboard.internal.UserDashboard;
import com.valdador.pwfl.dashboard.internal.sharing.DashboardShare;
import com.valdador.pwfl.dashboard.internal.sharing.GroupShare;
import com.valdador.pwfl.dashboard.internal.sharing.UserShare;
import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.VariableDistinguishTable;
import com.valdador.pwfl.favourites.FavouriteElement;
import com.valdador.pwfl.favourites.FavouritesSet;
import com.valdador.pwfl.plugin.modules.configurationTransfer.PluginConfigurationTransferDefinition;
import com.valdador.pwfl.translation.ConfigElementTranslationProvider;
import com.valdador.pwfl.translation.CustomTranslationProvider;
import com.valdador.pwfl.translation.ImportConfigElementTranslationsService;
import com.valdador.pwfl.translation.SystemTranslationProvider;
import com.valdador.pwfl.translation.SystemTranslationService;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewAccessLevel;
import com.valdador.pwfl.workflow.activity.transfer.replacement.domain.Replacement;
import com.valdador.pwfl.workflow.activity.transfer.replacement.service.ReplacementService;
import com.valdador.pwfl.workflow.process.ProcessData;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import com.valdador.pwfl.workflow.process.ProcessDocumentClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.DiscriminatorValue;

import org.hibernate.SessionFactory;
import org.joda.time.LocalDateTime;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads the program's configuration into the transfer's DTOs: users (with their groups' names and
 * positions' symbols), groups, domains, password policies, substitutions, calendar resources, user,
 * external, view and process calendars, calendar sets, the structure (positions
 * and units by symbol), the archive's devices,
 * directories, document classes with their indexes, actions, rights, protections and associations,
 * and links, the processes' settings, document classes and rights, the private and public search
 * views with their variables, shares and distinctions, the users' dashboards and favourites sets, the scheduled tasks by
 * category, the plugins' configurations and the translations kept in each language. The other kinds are not read yet and stay empty.
 */
@Service
public class ConfigurationExportServiceImpl implements ConfigurationExportService {

	/**
	 * Only translations() uses it, and only to create empty ArrayNode trees; an ObjectMapper may
	 * be shared across threads once configured, so one static instance serves every call.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * The element DAOs below supply getAll lists that the readers sort themselves, so the order a
	 * DAO returns does not reach the export.
	 */
	@Autowired
	private UserDao userDao;
	@Autowired
	private UserGroupDao userGroupDao;
	@Autowired
	private PositionDao positionDao;
	@Autowired
	private OrganizationalUnitDao organizationalUnitDao;
	@Autowired
	private DeviceDao deviceDao;
	@Autowired
	private DirectoryDao directoryDao;
	@Autowired
	private DocumentClassDao documentClassDao;
	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private PluginConfigurationService pluginConfigurationService;
	/**
	 * Its getAll is read again for each exported document class and filtered by that class's id in
	 * documentClassDetails.
	 */
	@Autowired
	private DocumentClassProtectionDao documentClassProtectionDao;
	/**
	 * Supplies the condition-based protections of one class, looked up by the class's id.
	 */
	@Autowired
	private DocumentProtectionService documentProtectionService;
	/**
	 * Returns the associations in which a given class is the parent; the child side appears only
	 * through the child class's name.
	 */
	@Autowired
	private DocumentClassAssociationService documentClassAssociationService;
	@Autowired
	private LinkDao linkDao;
	@Autowired
	private VariableDistinguishService variableDistinguishService;
	@Autowired
	private ProcessDataService processDataService;
	/**
	 * Replacement variables of all processes; each is filed under its process definition id.
	 */
	@Autowired
	private ReplacementService replacementService;
	@Autowired
	private ProcessHeaderFieldService processHeaderFieldService;
	@Autowired
	private ProcessFieldService processFieldService;
	/**
	 * Gives a class's file name template text; a null result is exported as no template at all.
	 */
	@Autowired
	private FileNameService fileNameService;
	@Autowired
	private DomainService domainService;
	@Autowired
	private SubstitutionService substitutionService;
	@Autowired
	private CalendarResourceService calendarResourceService;
	/**
	 * Turns a resource's group id into the group's name and lists all groups for the parent
	 * lookup.
	 */
	@Autowired
	private CalendarResourceGroupFacade calendarResourceGroupFacade;
	/**
	 * The locales this service returns decide which languages translations() exports; the
	 * providers after it supply each language's texts, and the import service builds the
	 * configuration elements' keys.
	 */
	@Autowired
	private SystemTranslationService systemTranslationService;
	@Autowired
	private SystemTranslationProvider systemTranslationProvider;
	@Autowired
	private CustomTranslationProvider customTranslationProvider;
	@Autowired
	private ConfigElementTranslationProvider configElementTranslationProvider;
	@Autowired
	private ImportConfigElementTranslationsService importConfigElementTranslationsService;

	/** The rights' levels of a document class and of a link: the prefix, then the element's id. */
	static final String DOC_CLASS_LEVEL = "system.archive.docclasses.";
	/**
	 * With a link of id 7 the rights' level is system.archive.links.7; rights() also keeps levels
	 * under it, those that continue that text with a dot.
	 */
	static final String LINK_LEVEL = "system.archive.links.";
	/** The processes' rights: the prefix, the right, then the process definition. */
	static final String PROCESS_LEVEL = "system.workflow.processes.";

	/**
	 * Each reader queries its kind on its own and returns a new list that is appended to the
	 * matching container of the root. The readers share the transaction's session, so an entity
	 * one reader loads may be served from the session's cache to the next.
	 */
	@Override
	@Transactional(readOnly = true)
	public ConfigurationDtoRoot getBaseConfiguration() {
		// A new root for each call, so nothing from an earlier export carries over.
		ConfigurationDtoRoot root = new ConfigurationDtoRoot();
		root.getGroups().getList().addAll(groups());
		root.getUsers().getList().addAll(users());
		root.getDomains().getList().addAll(domains());
		// The password policy profiles are queried three times: once for the definitions, once for
		// the globally assigned ones and once for the group assignments.
		root.getPasswordPolicy().getPasswordPoliciesDefinitions().getList().addAll(passwordPolicies());
		root.getPasswordPolicy().getGlobalPasswordPolicy().getList().addAll(globalPasswordPolicy());
		root.getPasswordPolicy().getAssignedPasswordProfiles().getList().addAll(assignedPasswordProfiles());
		root.getWorkflow().getSubstitutions().getList().addAll(substitutions());
		root.getCalendars().getCalendarResources().getList().addAll(calendarResources());
		root.getCalendars().getCalendarResourceGroups().getList().addAll(calendarResourceGroups());
		root.getCalendars().getUserCalendars().getList().addAll(userCalendars());
		root.getCalendars().getExternalCalendars().getList().addAll(externalCalendars());
		root.getCalendars().getViewCalendars().getList().addAll(viewCalendars());
		root.getCalendars().getProcessCalendars().getList().addAll(processCalendars());
		root.getCalendars().getCalendarSets().getList().addAll(calendarSets());
		root.getStructure().getOrgunits().getList().addAll(orgUnits());
		root.getStructure().getPositions().getList().addAll(positions());
		root.getArchive().getDevices().getList().addAll(devices());
		root.getArchive().getDirectories().getList().addAll(directories());
		root.getArchive().getDocClasses().getList().addAll(documentClasses());
		root.getArchive().getLinks().getList().addAll(links());
		root.getWorkflow().getProcesses().getList().addAll(processes());
		// The search views are read in full for each access level and filtered by it, so a view
		// whose level is neither PRIVATE nor PUBLIC, ignoring case, lands in neither list.
		root.getViews().getPrivateViews().getList().addAll(views(ViewAccessLevel.PRIVATE));
		root.getViews().getPublicViews().getList().addAll(views(ViewAccessLevel.PUBLIC));
		root.getDashboards().getList().addAll(dashboards());
		root.getFavourites().getList().addAll(favourites());
		root.getTranslations().getList().addAll(translations());
		// Scheduled tasks come as categories, each holding its own tasks, rather than as one flat
		// list.
		root.getScheduledTasks().getList().addAll(scheduledTasks());
		// Plugins export their own roots through their providers; a plugin without a provider, or
		// whose provider returns null, adds nothing.
		root.getPlugins().getList().addAll(plugins());
		return root;
	}

	/**
	 * Serves one kind through the same reader that getBaseConfiguration uses; PRIVATEVIEWS and
	 * PUBLICVIEWS differ only in the access level passed to views().
	 */
	@Override
	@Transactional(readOnly = true)
	public List<?> exportConfiguration(ConfigurationTypes whatToExport) {
		// Switching on a null argument throws NullPointerException before any case is tried.
		switch (whatToExport) {
		case GROUPS:
			return groups();
		case USERS:
			return users();
		case DOMAINS:
			return domains();
		case PASSWORDPOLICIESDEFINITIONS:
			return passwordPolicies();
		case GLOBALPASSWORDPOLICY:
			return globalPasswordPolicy();
		case ASSIGNEDPASSWORDPROFILES:
			return assignedPasswordProfiles();
		case SUBSTITUTIONS:
			return substitutions();
		case CALENDARRESOURCES:
			return calendarResources();
		case CALENDARRESOURCEGROUPS:
			return calendarResourceGroups();
		case USERCALENDARS:
			return userCalendars();
		case EXTERNALCALENDARS:
			return externalCalendars();
		case VIEWCALENDARS:
			return viewCalendars();
		case PROCESSCALENDARS:
			return processCalendars();
		case CALENDARSETS:
			return calendarSets();
		case POSITIONS:
			return positions();
		case ORGUNITS:
			return orgUnits();
		case DEVICES:
			return devices();
		case DIRECTORIES:
			return directories();
		case DOCCLASSES:
			return documentClasses();
		case LINKS:
			return links();
		case PROCESSES:
			return processes();
		case PRIVATEVIEWS:
			return views(ViewAccessLevel.PRIVATE);
		case PUBLICVIEWS:
			return views(ViewAccessLevel.PUBLIC);
		case DASHBOARDS:
			return dashboards();
		case FAVOURITES:
			return favourites();
		case TRANSLATIONS:
			return translations();
		case SCHEDULEDTASKS:
			return scheduledTasks();
		case PLUGINS:
			return plugins();
		// A ConfigurationTypes constant without a case above ends in a ServiceException that names
		// it.
		default:
			throw new ServiceException("The export of " + whatToExport + " is not supported");
		}
	}

	/**
	 * Drops the elements the user left unselected and warns of a selected element that names one
	 * which does not travel with it (a user's group, a position's unit, a class's directory).
	 */
	@Override
	public List<String> removeUnnecessaryElements(ConfigurationDtoRoot configuration) {
		// Works on the given root in place: each top-level container is emptied when unselected,
		// or reduced to its selected elements when selected.
		keepSelected(configuration.getGroups());
		keepSelected(configuration.getUsers());
		keepSelected(configuration.getDomains());
		keepSelected(configuration.getPasswordPolicy().getPasswordPoliciesDefinitions());
		keepSelected(configuration.getPasswordPolicy().getGlobalPasswordPolicy());
		keepSelected(configuration.getPasswordPolicy().getAssignedPasswordProfiles());
		keepSelected(configuration.getWorkflow().getSubstitutions());
		keepSelected(configuration.getCalendars().getCalendarResources());
		keepSelected(configuration.getCalendars().getCalendarResourceGroups());
		keepSelected(configuration.getCalendars().getUserCalendars());
		keepSelected(configuration.getCalendars().getExternalCalendars());
		keepSelected(configuration.getCalendars().getViewCalendars());
		keepSelected(configuration.getCalendars().getProcessCalendars());
		keepSelected(configuration.getCalendars().getCalendarSets());
		keepSelected(configuration.getStructure().getOrgunits());
		keepSelected(configuration.getStructure().getPositions());
		keepSelected(configuration.getArchive().getDevices());
		keepSelected(configuration.getArchive().getDirectories());
		keepSelected(configuration.getArchive().getDocClasses());
		keepSelected(configuration.getArchive().getLinks());
		keepSelected(configuration.getWorkflow().getProcesses());
		keepSelected(configuration.getViews().getPrivateViews());
		keepSelected(configuration.getViews().getPublicViews());
		keepSelected(configuration.getDashboards());
		keepSelected(configuration.getFavourites());
		keepSelected(configuration.getTranslations());
		keepSelected(configuration.getScheduledTasks());
		// The categories are themselves containers of tasks. The call above keeps the selected
		// categories, then each remaining category's own task list is trimmed by the same rule, so
		// tasks are trimmed only inside the categories that remain.
		configuration.getScheduledTasks().getList().forEach(this::keepSelected);
		keepSelected(configuration.getPlugins());
		// Runs after the top-level trimming, so only the parts of elements that remain are
		// visited.
		keepSelectedParts(configuration);

		// The checks below read the trimmed containers, so a reference counts as exported only
		// when its target survived the trimming.
		List<String> warnings = new ArrayList<>();
		// If the groups container was unselected its list is now empty, and every group of every
		// kept user yields a warning. For example, user u1 in groups g1 and g2, with only g1 kept,
		// gives one warning, for g2.
		Set<String> groups = names(configuration.getGroups(), ConfigurationDtoGroup::getName);
		for (ConfigurationDtoUser user : configuration.getUsers().getList()) {
			for (String group : user.getGroups()) {
				if (!groups.contains(group)) {
					warnings.add("User " + user.getUserName() + " belongs to group " + group + ", which is not exported");
				}
			}
		}
		// Units are matched by symbol, the same value positions() writes as a position's unit.
		Set<String> units = names(configuration.getStructure().getOrgunits(), ConfigurationDtoOrgUnit::getSymbol);
		for (ConfigurationDtoPosition position : configuration.getStructure().getPositions().getList()) {
			// A position with no unit has nothing to check.
			if (position.getOrgUnit() != null && !units.contains(position.getOrgUnit())) {
				warnings.add("Position " + position.getSymbol() + " belongs to unit " + position.getOrgUnit() + ", which is not exported");
			}
		}
		// A class's directory DTO carries only the name, so directories are compared by name.
		Set<String> directories = names(configuration.getArchive().getDirectories(), ConfigurationDtoDirectory::getDirectoryName);
		for (ConfigurationDtoDocumentClass documentClass : configuration.getArchive().getDocClasses().getList()) {
			if (documentClass.getDocClassDirectory() != null
					&& !directories.contains(documentClass.getDocClassDirectory().getDirectoryName())) {
				warnings.add("Document class " + documentClass.getName() + " is kept in directory "
						+ documentClass.getDocClassDirectory().getDirectoryName() + ", which is not exported");
			}
		}
		// Document-class references of associations, links and processes are checked last, against
		// the trimmed class list.
		classWarnings(configuration, warnings);
		return warnings;
	}

	/** Warns of an association, a link or a process that names a document class which does not travel with it. */
	private static void classWarnings(ConfigurationDtoRoot configuration, List<String> warnings) {
		// An association's parent is the class that holds it, so only the child's name needs
		// checking against this set.
		Set<String> classes = names(configuration.getArchive().getDocClasses(), ConfigurationDtoDocumentClass::getName);
		// Shared by the three checks below: the first argument opens the warning and the second is
		// the class name looked up. Each absent name adds one warning per occurrence, e.g. "Link
		// L1 names document class C9, which is not exported".
		BiConsumer<String, String> named = (element, documentClass) -> {
			if (!classes.contains(documentClass)) {
				warnings.add(element + " names document class " + documentClass + ", which is not exported");
			}
		};
		for (ConfigurationDtoDocumentClass documentClass : configuration.getArchive().getDocClasses().getList()) {
			documentClass.getAssociations().getList().forEach(association -> named.accept("Document class "
					+ documentClass.getName() + "'s association", association.getChildClassName()));
		}
		// Every connection of a link is checked, so a link with two connections to the same
		// missing class warns twice.
		for (ConfigurationDtoLink link : configuration.getArchive().getLinks().getList()) {
			link.getConnections().getList().forEach(connection -> named.accept("Link " + link.getName(), connection.getDocumentClassName()));
		}
		for (ConfigurationDtoProcess process : configuration.getWorkflow().getProcesses().getList()) {
			process.getDocClasses().getList().forEach(documentClass -> named.accept("Process " + process.getProcessDefId(),
					documentClass.getName()));
			// A document view without a class is skipped; processes() leaves docClass null when
			// the view has no class id.
			process.getDocumentViews().getList().stream().filter(view -> view.getDocClass() != null)
					.forEach(view -> named.accept("Process " + process.getProcessDefId() + "'s document view", view.getDocClass()));
		}
	}

	/** The unselected parts of the document classes, links, processes, views and dashboards go too. */
	private void keepSelectedParts(ConfigurationDtoRoot configuration) {
		// Gathers the nested containers first and trims them in one pass at the end. Nested
		// containers not gathered here, such as a calendar's shares, an index's patterns or a
		// notification's recipients, keep all their elements.
		List<ConfigurationDtoContainer<?>> parts = new ArrayList<>();
		for (ConfigurationDtoDocumentClass documentClass : configuration.getArchive().getDocClasses().getList()) {
			parts.addAll(List.of(documentClass.getIndexes(), documentClass.getActions(), documentClass.getRights(),
					documentClass.getProtections(), documentClass.getConditionProtections(), documentClass.getAssociations()));
		}
		for (ConfigurationDtoLink link : configuration.getArchive().getLinks().getList()) {
			parts.addAll(List.of(link.getIndexes(), link.getConnections(), link.getRights()));
		}
		for (ConfigurationDtoProcess process : configuration.getWorkflow().getProcesses().getList()) {
			parts.addAll(List.of(process.getSettings(), process.getNotifications(), process.getTemplates(), process.getDocumentViews(),
					process.getDocClasses(), process.getReplacements(), process.getRights(), process.getFields(), process.getHeaderFields()));
		}
		// Only the views getSelectedViews returns have their variables and protections trimmed;
		// their distinctions are not gathered here.
		for (ConfigurationDtoView view : configuration.getSelectedViews()) {
			parts.addAll(List.of(view.getVariables(), view.getProtections()));
		}
		for (ConfigurationDtoDashboard dashboard : configuration.getDashboards().getList()) {
			parts.addAll(List.of(dashboard.getDefaults(), dashboard.getGadgets(), dashboard.getShares()));
		}
		// A favourites set contributes only its elements container.
		configuration.getFavourites().getList().forEach(set -> parts.add(set.getElements()));
		parts.forEach(this::keepSelected);
	}

	/** Refuses a configuration that names an element of a kind twice. */
	@Override
	public ConfigurationDtoRoot validConfig(ConfigurationDtoRoot configuration) {
		// Keys are compared exactly, so User and user count as different. Users u1, u2, u1 give
		// "The user u1 stands twice", and the same key three times gives two messages. Only the
		// kinds listed below are checked.
		List<String> duplicates = new ArrayList<>();
		duplicates(duplicates, "group", configuration.getGroups(), ConfigurationDtoGroup::getName);
		duplicates(duplicates, "user", configuration.getUsers(), ConfigurationDtoUser::getUserName);
		duplicates(duplicates, "domain", configuration.getDomains(), ConfigurationDtoDomain::getDomainName);
		duplicates(duplicates, "password policy", configuration.getPasswordPolicy().getPasswordPoliciesDefinitions(),
				ConfigurationDtoPasswordPolicy::getProfileKey);
		duplicates(duplicates, "unit", configuration.getStructure().getOrgunits(), ConfigurationDtoOrgUnit::getSymbol);
		duplicates(duplicates, "position", configuration.getStructure().getPositions(), ConfigurationDtoPosition::getSymbol);
		duplicates(duplicates, "device", configuration.getArchive().getDevices(), ConfigurationDtoDevice::getDeviceName);
		duplicates(duplicates, "directory", configuration.getArchive().getDirectories(), ConfigurationDtoDirectory::getDirectoryName);
		duplicates(duplicates, "document class", configuration.getArchive().getDocClasses(), ConfigurationDtoDocumentClass::getName);
		duplicates(duplicates, "link", configuration.getArchive().getLinks(), ConfigurationDtoLink::getName);
		// processes() merges definition ids that differ only in case, while this check compares
		// them exactly, so such a pair in an edited configuration passes here.
		duplicates(duplicates, "process", configuration.getWorkflow().getProcesses(), ConfigurationDtoProcess::getProcessDefId);
		// All messages are collected before throwing and joined with "; " into one
		// ServiceException; with none, the same root object is returned unchanged.
		if (!duplicates.isEmpty()) {
			throw new ServiceException(String.join("; ", duplicates));
		}
		return configuration;
	}

	/**
	 * An unselected container keeps its list object but empties it; a selected one gets the list
	 * that getOnlySelectedElements returns in place of its own.
	 */
	private <T extends ConfigurationDtoConfigObject> void keepSelected(ConfigurationDtoContainer<T> container) {
		if (!container.getMetadata().isSelected()) {
			container.getList().clear();
		} else {
			container.setList(container.getOnlySelectedElements());
		}
	}

	/**
	 * Collected into a set, so duplicate names collapse; a null name goes in as null and then
	 * matches a null reference.
	 */
	private static <T extends ConfigurationDtoConfigObject> Set<String> names(ConfigurationDtoContainer<T> container,
			Function<T, String> name) {
		return container.getList().stream().map(name).collect(Collectors.toSet());
	}

	/**
	 * Reports every repeat after the first occurrence; the seen set holds each key once, null
	 * included.
	 */
	private static <T extends ConfigurationDtoConfigObject> void duplicates(List<String> duplicates, String kind,
			ConfigurationDtoContainer<T> container, Function<T, String> name) {
		Set<String> seen = new HashSet<>();
		for (T element : container.getList()) {
			String value = name.apply(element);
			if (!seen.add(value)) {
				duplicates.add("The " + kind + " " + value + " stands twice");
			}
		}
	}

	/**
	 * Sorted by name so repeated exports list groups in the same order; a null name would make the
	 * comparator throw NullPointerException during the sort.
	 */
	private List<ConfigurationDtoGroup> groups() {
		return userGroupDao.getAll().stream().sorted(Comparator.comparing(UserGroup::getName)).map(group -> {
			ConfigurationDtoGroup dto = new ConfigurationDtoGroup(group.getName());
			dto.setName(group.getName());
			dto.setDescription(group.getDescription());
			return dto;
		}).collect(Collectors.toList());
	}

	/**
	 * Users are sorted by user name. Their group names and position symbols are sorted too, so
	 * that order does not depend on how the user's collections iterate.
	 */
	private List<ConfigurationDtoUser> users() {
		return userDao.getAll().stream().sorted(Comparator.comparing(User::getUserName)).map(user -> {
			ConfigurationDtoUser dto = new ConfigurationDtoUser(user.getUserName());
			dto.setUserName(user.getUserName());
			dto.setFirstName(user.getFirstName());
			dto.setLastName(user.getLastName());
			dto.setEmail(user.getEmail());
			dto.setNumber(user.getNumber());
			dto.setLanguage(user.getLanguage());
			dto.setActive(user.isActive());
			dto.setGroups(user.getGroups().stream().map(UserGroup::getName).sorted().collect(Collectors.toList()));
			dto.setPositions(user.getPositions().stream().map(Position::getSymbol).sorted().collect(Collectors.toList()));
			return dto;
		}).collect(Collectors.toList());
	}

	/** A domain with its server's password as the program keeps it, encrypted. */
	private List<ConfigurationDtoDomain> domains() {
		// copyProperties copies every property that is readable on the domain and writable on the
		// DTO under the same name. The server address is named differently on the two sides, so it
		// is set by hand after the copy.
		return domainService.getDomainList().stream().map(domain -> {
			ConfigurationDtoDomain dto = new ConfigurationDtoDomain(domain.getDomainName());
			BeanUtils.copyProperties(domain, dto);
			dto.setDomainServerAddress(domain.getDomainServerAdres());
			return dto;
		}).collect(Collectors.toList());
	}

	/**
	 * HQL names the entity by its fully qualified class name; the profiles come ordered by key,
	 * and that order carries into all three profile readers.
	 */
	private List<PasswordPolicyProfile> passwordPolicyProfiles() {
		return sessionFactory.getCurrentSession()
				.createQuery("from " + PasswordPolicyProfile.class.getName() + " order by profileKey", PasswordPolicyProfile.class).list();
	}

	private List<ConfigurationDtoPasswordPolicy> passwordPolicies() {
		// The profile's key goes to the constructor, and copyProperties then fills the DTO's
		// same-named properties.
		return passwordPolicyProfiles().stream().map(profile -> {
			ConfigurationDtoPasswordPolicy dto = new ConfigurationDtoPasswordPolicy(profile.getProfileKey());
			BeanUtils.copyProperties(profile, dto);
			return dto;
		}).collect(Collectors.toList());
	}

	/** The profiles assigned to every user. */
	private List<ConfigurationDtoGlobalPasswordPolicy> globalPasswordPolicy() {
		// Each globally assigned profile becomes one element whose display value and user profile
		// key are both the profile's key.
		return passwordPolicyProfiles().stream().filter(PasswordPolicyProfile::isAssignedGlobally).map(profile -> {
			ConfigurationDtoGlobalPasswordPolicy dto = new ConfigurationDtoGlobalPasswordPolicy();
			dto.getMetadata().setDisplayValue(profile.getProfileKey());
			dto.setUserProfileKey(profile.getProfileKey());
			return dto;
		}).collect(Collectors.toList());
	}

	/** The profiles assigned to groups, one element a group. */
	private List<ConfigurationDtoPasswordPolicyAssignment> assignedPasswordProfiles() {
		// One element per profile and group pair. Profile P with groups b and a gives "P ( a )"
		// then "P ( b )": profiles come in key order from the query, and groups are sorted by name
		// within each.
		List<ConfigurationDtoPasswordPolicyAssignment> assignments = new ArrayList<>();
		for (PasswordPolicyProfile profile : passwordPolicyProfiles()) {
			profile.getGroups().stream().map(UserGroup::getName).sorted().forEach(group -> {
				ConfigurationDtoPasswordPolicyAssignment dto = new ConfigurationDtoPasswordPolicyAssignment();
				dto.getMetadata().setDisplayValue(profile.getProfileKey() + " ( " + group + " )");
				dto.setUserProfileKey(profile.getProfileKey());
				dto.setGroupName(group);
				assignments.add(dto);
			});
		}
		return assignments;
	}

	/** The users by name, the role by its ids in its package, the dates as the root's formatter writes them. */
	private List<ConfigurationDtoSubstitution> substitutions() {
		return substitutionService.getSubstitutions().stream().map(substitution -> {
			ConfigurationDtoSubstitution dto = new ConfigurationDtoSubstitution();
			dto.setProcessDefId(substitution.getProcessDefId());
			dto.setSubstituted(substitution.getSubstituted().getUserName());
			dto.setSubstitute(substitution.getSubstitute().getUserName());
			dto.setStartDate(print(substitution.getStartDate()));
			dto.setFinishDate(print(substitution.getFinishDate()));
			Role role = substitution.getRole();
			// A substitution without a role leaves the DTO's role unset.
			if (role != null) {
				dto.setRole(new ConfigurationDtoRole(role.getRoleName()));
				dto.getRole().setRoleId(role.getRoleId());
				dto.getRole().setPackageId(role.getPackageId());
				dto.getRole().setProcessDefId(role.getProcessDefId());
			}
			// The display value is taken last, from toString, so it reflects every field set
			// above.
			dto.getMetadata().setDisplayValue(dto.toString());
			return dto;
		}).collect(Collectors.toList());
	}

	/**
	 * A null date stays null rather than reaching the formatter.
	 */
	private static String print(LocalDateTime date) {
		return date == null ? null : ConfigurationDtoRoot.DATE_TIME_FORMATTER.print(date);
	}

	private List<ConfigurationDtoCalendarResource> calendarResources() {
		return calendarResourceService.getCalendarResources().stream().map(resource -> {
			ConfigurationDtoCalendarResource dto = new ConfigurationDtoCalendarResource();
			dto.getMetadata().setDisplayValue(resource.getName());
			BeanUtils.copyProperties(resource, dto);
			// The resource's group id is turned into the group's name. With no id, or an id for
			// which the facade finds no group, the group stays null.
			dto.setResourceGroup(resource.getResourceGroupId() == null ? null : calendarResourceGroupFacade
					.getCalendarResourceGroup(resource.getResourceGroupId()).map(CalendarResourceGroupDto::name).orElse(null));
			// Objects.toString with a null default keeps a missing flag null instead of the text
			// "null".
			dto.setAllowOverlappingEvents(Objects.toString(resource.getAllowOverlappingEvents(), null));
			return dto;
		}).collect(Collectors.toList());
	}

	/** Each group with its parent group's name. */
	private List<ConfigurationDtoCalendarResourceGroup> calendarResourceGroups() {
		// All groups are read once and indexed from id to name, so each group's parent is named
		// without a further lookup. A root group's null parent id finds nothing in the map and
		// gives a null parent; toMap throws IllegalStateException if two groups share an id.
		List<CalendarResourceGroupDto> groups = calendarResourceGroupFacade.getAllCalendarResourceGroups();
		Map<Long, String> names = groups.stream().collect(Collectors.toMap(CalendarResourceGroupDto::id, CalendarResourceGroupDto::name));
		return groups.stream().map(group -> {
			ConfigurationDtoCalendarResourceGroup dto = new ConfigurationDtoCalendarResourceGroup();
			dto.getMetadata().setDisplayValue(group.name());
			dto.setName(group.name());
			dto.setDescription(group.description());
			dto.setParentResourceGroup(names.get(group.parentResourceGroupId()));
			return dto;
		}).collect(Collectors.toList());
	}

	private List<ConfigurationDtoUserCalendar> userCalendars() {
		// User calendars need no details beyond the ones calendars() fills for every kind, hence
		// the empty consumer.
		return calendars(UserCalendar.class, UserCalendarShare.class, ConfigurationDtoUserCalendar::new, (calendar, dto) -> {
		});
	}

	/** A view's calendar names its view. */
	private List<ConfigurationDtoViewCalendar> viewCalendars() {
		// A calendar without a view gets a null view name.
		return calendars(ViewCalendar.class, ViewCalendarShare.class, ConfigurationDtoViewCalendar::new,
				(calendar, dto) -> dto.setView(calendar.getView() == null ? null : calendar.getView().getViewName()));
	}

	/** A process's calendar with the days it may start processes on and its criteria. */
	private List<ConfigurationDtoProcessCalendar> processCalendars() {
		return calendars(ProcessCalendar.class, ProcessCalendarShare.class, ConfigurationDtoProcessCalendar::new, (calendar, dto) -> {
			// The create type and the criteria's enums are written in their string form, null
			// staying null; without a restriction, the three allow flags keep the DTO's defaults.
			dto.setProcessCreateType(Objects.toString(calendar.getProcessCreateType(), null));
			if (calendar.getProcessCreateRestriction() != null) {
				dto.setAllowWorkdays(calendar.getProcessCreateRestriction().allowWorkdays());
				dto.setAllowSaturdays(calendar.getProcessCreateRestriction().allowSaturdays());
				dto.setAllowHolidays(calendar.getProcessCreateRestriction().allowHolidays());
			}
			// Criteria are appended in the order the calendar's collection yields them.
			calendar.getCriteria().forEach(criteria -> {
				ConfigurationDtoProcessCalendarCriteria criteriaDto = new ConfigurationDtoProcessCalendarCriteria();
				criteriaDto.setType(Objects.toString(criteria.getType(), null));
				criteriaDto.setVariableId(criteria.getVariableId());
				criteriaDto.setOperator(Objects.toString(criteria.getOperator(), null));
				criteriaDto.setValue(criteria.getValue());
				dto.getCriteria().getList().add(criteriaDto);
			});
		});
	}

	private List<ConfigurationDtoExternalCalendar> externalCalendars() {
		return calendars(ExternalCalendar.class, ExternalCalendarShare.class, ConfigurationDtoExternalCalendar::new, (calendar, dto) -> {
		});
	}

	/** A set of calendars names each by its kind and name (the owner's default calendar by its kind only). */
	private List<ConfigurationDtoCalendarSet> calendarSets() {
		// Sets come ordered by name, then id; a set without an owner gets a null owner name.
		List<ConfigurationDtoCalendarSet> sets = new ArrayList<>();
		for (CalendarSet set : sessionFactory.getCurrentSession()
				.createQuery("from " + CalendarSet.class.getName() + " order by name, id", CalendarSet.class).list()) {
			ConfigurationDtoCalendarSet dto = new ConfigurationDtoCalendarSet(set.name().name(), set.owner() == null ? null : set.owner().getUserName());
			// Each member calendar is named by its kind. For every kind but DEFAULT, the calendar
			// entity is loaded by id from the session to read its name; DEFAULT is written by its
			// kind alone.
			for (CalendarId id : set.calendars().calendars()) {
				ConfigurationDtoCalendarSetCalendar calendar = new ConfigurationDtoCalendarSetCalendar();
				calendar.setType(id.calendarType().name());
				if (id.calendarType() != CalendarType.DEFAULT) {
					calendar.setName(sessionFactory.getCurrentSession().get(Calendar.class, id.id()).getName());
				}
				dto.getCalendars().getList().add(calendar);
			}
			sets.add(dto);
		}
		return sets;
	}

	/** The calendars of a kind with their owners' names, their shares (user, group, level) and their kind's details. */
	private <C extends Calendar, D extends ConfigurationDtoCalendar> List<D> calendars(Class<C> type, Class<?> shareType,
			BiFunction<String, String, D> element, BiConsumer<C, D> details) {
		// For each calendar of the type, ordered by name then id, the factory builds the DTO from
		// the name and the owner's user name, or from null when there is no owner.
		List<D> calendars = new ArrayList<>();
		for (C calendar : sessionFactory.getCurrentSession().createQuery("from " + type.getName() + " order by name, id", type).list()) {
			D dto = element.apply(calendar.getName(), calendar.getOwner() == null ? null : calendar.getOwner().getUserName());
			// name and owner are left out because the factory already received them, and the
			// entity's owner is a user object, whereas the factory was given the user's name.
			BeanUtils.copyProperties(calendar, dto, "name", "owner");
			details.accept(calendar, dto);
			// Shares are queried per calendar from the given share entity by calendarId. Those
			// entities have no common type here, so they are read through a BeanWrapper by
			// property name. userName and groupName must be readable on every share type passed
			// in, since getPropertyValue throws otherwise; permissionLevel is read only where it
			// exists, so shares without it keep a null level.
			for (Object share : sessionFactory.getCurrentSession().createQuery("from " + shareType.getName() + " where calendarId = :id")
					.setParameter("id", calendar.getId()).list()) {
				BeanWrapper properties = new BeanWrapperImpl(share);
				ConfigurationDtoCalendarShare shareDto = new ConfigurationDtoCalendarShare();
				shareDto.setUser((String) properties.getPropertyValue("userName"));
				shareDto.setGroup((String) properties.getPropertyValue("groupName"));
				if (properties.isReadableProperty("permissionLevel")) {
					shareDto.setPermissionLevel(Objects.toString(properties.getPropertyValue("permissionLevel"), null));
				}
				dto.getShares().getList().add(shareDto);
			}
			calendars.add(dto);
		}
		return calendars;
	}

	private List<ConfigurationDtoOrgUnit> orgUnits() {
		// Sorted by symbol; the higher unit and the director position are written by symbol and
		// stay unset when absent.
		return organizationalUnitDao.getAll().stream().sorted(Comparator.comparing(OrganizationalUnit::getSymbol)).map(unit -> {
			ConfigurationDtoOrgUnit dto = new ConfigurationDtoOrgUnit(unit.getName());
			dto.setName(unit.getName());
			dto.setSymbol(unit.getSymbol());
			dto.setDescription(unit.getDescription());
			if (unit.getHigherOrganizationalUnit() != null) {
				dto.setHigherOrgUnit(unit.getHigherOrganizationalUnit().getSymbol());
			}
			if (unit.getDirectorPosition() != null) {
				dto.setDirectorPosition(unit.getDirectorPosition().getSymbol());
			}
			return dto;
		}).collect(Collectors.toList());
	}

	private List<ConfigurationDtoPosition> positions() {
		// Sorted by symbol like the units; the higher position and the unit are also written by
		// symbol.
		return positionDao.getAll().stream().sorted(Comparator.comparing(Position::getSymbol)).map(position -> {
			ConfigurationDtoPosition dto = new ConfigurationDtoPosition(position.getName());
			dto.setName(position.getName());
			dto.setSymbol(position.getSymbol());
			dto.setDescription(position.getDescription());
			if (position.getHigherPosition() != null) {
				dto.setHigherPosition(position.getHigherPosition().getSymbol());
			}
			if (position.getOrganizationalUnit() != null) {
				dto.setOrgUnit(position.getOrganizationalUnit().getSymbol());
			}
			return dto;
		}).collect(Collectors.toList());
	}

	private List<ConfigurationDtoDevice> devices() {
		// Sorted by device name, the name the directories use to point at their device.
		return deviceDao.getAll().stream().sorted(Comparator.comparing(Device::getDeviceName)).map(this::device)
				.collect(Collectors.toList());
	}

	private ConfigurationDtoDevice device(Device device) {
		ConfigurationDtoDevice dto = new ConfigurationDtoDevice(device.getDeviceName());
		dto.setDeviceSize(device.getDeviceSize());
		// The path is wrapped in ConfigurationDtoEditableProperty, as are the template paths and a
		// task's active flag further down.
		dto.setDevicePath(new ConfigurationDtoEditableProperty(device.getDevicePath()));
		return dto;
	}

	private List<ConfigurationDtoDirectory> directories() {
		return directoryDao.getAll().stream().sorted(Comparator.comparing(Directory::getDirectoryName)).map(this::directory)
				.collect(Collectors.toList());
	}

	private ConfigurationDtoDirectory directory(Directory directory) {
		// The device and the root directory are written as new DTOs that carry only their names,
		// so a directory refers to them without copying their other fields.
		ConfigurationDtoDirectory dto = new ConfigurationDtoDirectory(directory.getDirectoryName());
		dto.setDirectorySize(directory.getDirectorySize());
		dto.setDirectoryThreshold(directory.getDirectoryThreshold());
		if (directory.getDevice() != null) {
			dto.setDevice(new ConfigurationDtoDevice(directory.getDevice().getDeviceName()));
		}
		if (directory.getRootDir() != null) {
			dto.setRootDir(new ConfigurationDtoDirectory(directory.getRootDir().getDirectoryName()));
		}
		return dto;
	}

	private List<ConfigurationDtoDocumentClass> documentClasses() {
		// Classes are ordered by orderId, with missing ones last and ties broken by name: orderIds
		// 2, none and 1 come out as 1, 2, then the one without.
		return documentClassDao.getAll().stream()
				.sorted(Comparator.comparing(DocumentClass::getOrderId, Comparator.nullsLast(Comparator.naturalOrder()))
						.thenComparing(DocumentClass::getName))
				.map(documentClass -> {
					ConfigurationDtoDocumentClass dto = new ConfigurationDtoDocumentClass(documentClass.getName());
					dto.setDescription(documentClass.getDescription());
					dto.setExpiration(documentClass.getExpiration());
					dto.setExpirationType(documentClass.getExpirationType());
					dto.setEncoding(documentClass.isEncoding());
					dto.setCompressing(documentClass.isCompressing());
					dto.setShowByLink(documentClass.isShowByLink());
					dto.setFtsServerId(documentClass.getFtsServerId());
					dto.setCipherAlgorithm(documentClass.getCipherAlgorithm());
					dto.setKeyLength(documentClass.getKeyLength());
					dto.setCipherMode(documentClass.getCipherMode() == null ? null : documentClass.getCipherMode().name());
					dto.setOrderId(documentClass.getOrderId());
					dto.setIndexing(documentClass.isIndexing());
					dto.setMaxFileSize(documentClass.getMaxFileSize());
					dto.setLogicalConnection(documentClass.getLogicalConnection());
					dto.setAllowedExtensions(documentClass.getAllowedExtensions());
					dto.setBlockedExtensions(documentClass.getBlockedExtensions());
					if (documentClass.getDirectory() != null) {
						dto.setDocClassDirectory(new ConfigurationDtoDirectory(documentClass.getDirectory().getDirectoryName()));
					}
					// The indexes are copied into a list so they can be sorted; a class without an
					// index collection counts as having none.
					List<DocumentClassIndex> indexes = new ArrayList<>(
							documentClass.getIndexes() == null ? Collections.emptySet() : documentClass.getIndexes());
					// Sorted by orderId, missing ones last, with ties broken by id, so the order
					// is fixed even when several indexes share an orderId.
					indexes.sort(Comparator.comparing(DocumentClassIndex::getOrderId, Comparator.nullsLast(Comparator.naturalOrder()))
							.thenComparing(DocumentClassIndex::getId));
					for (DocumentClassIndex index : indexes) {
						ConfigurationDtoDocumentClassIndex indexDto = new ConfigurationDtoDocumentClassIndex(index.getId(), index.getName());
						indexDto.setDescription(index.getDescription());
						// A null type stays null; otherwise its toString form is written.
						indexDto.setType(index.getType() == null ? null : index.getType().toString());
						indexDto.setValues(index.getValues());
						indexDto.setOrderId(index.getOrderId());
						dto.getIndexes().getList().add(indexDto);
					}
					// Must run after the index DTOs exist, since the details attach each index's
					// patterns to the DTO with the same id.
					documentClassDetails(documentClass, dto);
					return dto;
				}).collect(Collectors.toList());
	}

	/**
	 * The class's icon, file name template, its indexes' patterns, its actions, its rights (below its
	 * level), its resources' logical connections, its conditions, and the associations whose parent
	 * it is (the indexes by name).
	 */
	private void documentClassDetails(DocumentClass documentClass, ConfigurationDtoDocumentClass dto) {
		// The icon's colour and name are written by their enum names.
		dto.setIcon(new ConfigurationDtoIcon(documentClass.getIconColor().name(), documentClass.getIconName().name()));
		String template = fileNameService.getFileNameTemplateForDocumentClass(documentClass.getId());
		// A null template leaves no template DTO rather than an empty one.
		dto.setFileNameTemplate(template == null ? null : new ConfigurationDtoFileNameTemplate(template));
		for (ConfigurationDtoDocumentClassIndex indexDto : dto.getIndexes().getList()) {
			// For each index DTO, the class's indexes are searched for the same id; one without
			// patterns adds none.
			documentClass.getIndexes().stream().filter(index -> index.getId().equals(indexDto.getId()) && index.getPatterns() != null)
					.flatMap(index -> index.getPatterns().stream()).forEach(pattern -> {
						ConfigurationDtoDocumentClassIndexPattern patternDto = new ConfigurationDtoDocumentClassIndexPattern();
						patternDto.setPattern(pattern.getPattern());
						patternDto.setReplacement(pattern.getReplacement());
						patternDto.setIsRegex(pattern.getIsRegex());
						indexDto.getPatterns().getList().add(patternDto);
					});
		}
		// Actions are ordered by id, and each action's name goes to the constructor.
		documentClass.getActions().stream().sorted(Comparator.comparing(DocumentClassAction::getId)).forEach(action -> {
			ConfigurationDtoDocumentClassAction actionDto = new ConfigurationDtoDocumentClassAction(action.getName());
			actionDto.setSource(action.getSource());
			actionDto.setType(action.getType());
			actionDto.setValue(action.getValue());
			actionDto.setValue2(action.getValue2());
			actionDto.setInvokeForNewVersion(action.getInvokeForNewVersion());
			actionDto.setIncludeClosed(action.getIncludeClosed());
			dto.getActions().getList().add(actionDto);
		});
		// The rights at this class's level and below, e.g. system.archive.docclasses.12 and deeper
		// for class id 12.
		dto.getRights().getList().addAll(rights(DOC_CLASS_LEVEL, documentClass.getId()));
		for (DocumentClassProtection protection : documentClassProtectionDao.getAll()) {
			// Every class protection is read, and only those whose key names this class are kept.
			// The comparison starts from the class's id, so a key without a class id simply fails
			// to match.
			if (documentClass.getId().equals(protection.getPk().getDocClassId())) {
				ConfigurationDtoDocumentClassProtection protectionDto = new ConfigurationDtoDocumentClassProtection();
				protectionDto.setGroup(protection.getPk().getIsGroup());
				protectionDto.setResourceId(protection.getPk().getResourceId());
				protectionDto.setLogicalConnection(protection.getLogicalConnection());
				dto.getProtections().getList().add(protectionDto);
			}
		}
		for (DocumentProtection protection : documentProtectionService.getDocumentProtection(documentClass.getId())) {
			ConfigurationDtoDocumentClassConditionProtection conditionDto = new ConfigurationDtoDocumentClassConditionProtection();
			conditionDto.setUserId(protection.getUserId());
			conditionDto.setGroup(protection.getIsGroup());
			conditionDto.setCondition(protection.getCondition());
			conditionDto.setConditionType(protection.getConditionType());
			conditionDto.setProtector(protection.getProtector());
			dto.getConditionProtections().getList().add(conditionDto);
		}
		for (DocumentClassAssociation association : documentClassAssociationService.getDocClassAssociationsForParentDocClass(documentClass.getId())) {
			// The child class's name goes to the constructor and the parent is this class, so each
			// association travels with its parent; the joined indexes and the displayed child
			// indexes are written by index name.
			ConfigurationDtoDocumentClassAssociation associationDto = new ConfigurationDtoDocumentClassAssociation(association.getChildClass().getName());
			associationDto.setParentClassName(documentClass.getName());
			associationDto.setSeparator(association.getSeparator());
			associationDto.setAssociateOnEmptyValues(association.isAssociateOnEmptyValues());
			for (AssociatedIndexes indexes : association.getAssociatedIndexes()) {
				ConfigurationDtoDocumentClassAssociationIndex indexDto = new ConfigurationDtoDocumentClassAssociationIndex();
				indexDto.setParentIndexName(indexes.getParentIndex().getName());
				indexDto.setChildIndexName(indexes.getChildIndex().getName());
				associationDto.getAssociatedIndexes().getList().add(indexDto);
			}
			for (DisplayedIndex displayed : association.getDisplayedChildIndexes()) {
				ConfigurationDtoDocumentClassAssociationDisplayedChildIndex displayedDto = new ConfigurationDtoDocumentClassAssociationDisplayedChildIndex();
				displayedDto.setIndexName(displayed.getIndex().getName());
				displayedDto.setOrdinalNumber(displayed.getOrdinalNumber());
				associationDto.getDisplayedChildIndexes().getList().add(displayedDto);
			}
			dto.getAssociations().getList().add(associationDto);
		}
	}

	/** The full rights granted at the element's level (the prefix and its id) and below it. */
	private static List<ConfigurationDtoRight> rights(String prefix, long id) {
		// The level is the prefix plus the id, e.g. system.archive.docclasses.12. The filter keeps
		// that level and any level that continues it after a dot, and drops a level such as
		// system.archive.docclasses.120 that only shares the text.
		String level = prefix + id;
		return DocClassProtectorUtils.fullRightsBelow(level).stream()
				.filter(right -> right.getLevel().equals(level) || right.getLevel().startsWith(level + "."))
				.map(ConfigurationExportServiceImpl::right).collect(Collectors.toList());
	}

	/**
	 * The right's type is taken as its intValue.
	 */
	private static ConfigurationDtoRight right(Right right) {
		ConfigurationDtoRight dto = new ConfigurationDtoRight();
		dto.setGroup(right.isGroup());
		dto.setLevel(right.getLevel());
		dto.setResourceId(right.getResource());
		dto.setType(right.getType().intValue());
		return dto;
	}

	/** The archive's links with their icon, indexes, connections (by names) and rights. */
	private List<ConfigurationDtoLink> links() {
		// Links are sorted by name; their indexes go by order, with missing ones last and then by
		// id, and their connections go by id.
		return linkDao.getAll().stream().sorted(Comparator.comparing(Link::getName)).map(link -> {
			ConfigurationDtoLink dto = new ConfigurationDtoLink(link.getName());
			dto.setDescription(link.getDescription());
			dto.setIcon(new ConfigurationDtoIcon(link.getIconColor().name(), link.getIconName().name()));
			link.getIndexes().stream().sorted(Comparator.comparing(LinkIndex::getOrder, Comparator.nullsLast(Comparator.naturalOrder()))
					.thenComparing(LinkIndex::getId)).forEach(index -> {
						ConfigurationDtoLinkIndex indexDto = new ConfigurationDtoLinkIndex(index.getName());
						indexDto.setDescription(index.getDescription());
						indexDto.setType(index.getType());
						indexDto.setValues(index.getValues());
						indexDto.setOrder(index.getOrder());
						dto.getIndexes().getList().add(indexDto);
					});
			link.getConnections().stream().sorted(Comparator.comparing(LinkConnection::getId))
					.forEach(connection -> dto.getConnections().getList().add(new ConfigurationDtoLinkConnection(
							connection.getLinkIndex().getName(), connection.getDocumentClass().getName(),
							connection.getDocumentClassIndex().getName())));
			dto.getRights().getList().addAll(rights(LINK_LEVEL, link.getId()));
			return dto;
		}).collect(Collectors.toList());
	}

	/**
	 * The processes' settings (their process data), their document classes (by name), document
	 * templates, document views, notifications, replacement variables, fields, header fields and
	 * rights (System.Workflow.Processes.{right}.{definition}), by process definition.
	 */
	@SuppressWarnings("unchecked")
	private List<ConfigurationDtoProcess> processes() {
		// Keyed case-insensitively, so definition ids that differ only in case, such as Order and
		// order, share one DTO under the spelling seen first. The result comes out in
		// case-insensitive order.
		Map<String, ConfigurationDtoProcess> processes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// Creates a process DTO on the first mention of an id, so a process appears in the export
		// as soon as any of the sources below names it.
		Function<String, ConfigurationDtoProcess> process = id -> processes.computeIfAbsent(id, ConfigurationDtoProcess::new);
		// Each process data row becomes one setting, filed under its process type name.
		for (ProcessData data : processDataService.getAll()) {
			ConfigurationDtoProcessSetting setting = new ConfigurationDtoProcessSetting(data.getProcessFieldName());
			setting.setTaskTypeName(data.getTaskTypeName());
			setting.setProcessFieldName(data.getProcessFieldName());
			setting.setProcessFieldValue(data.getProcessFieldValue());
			process.apply(data.getProcessTypeName()).getSettings().getList().add(setting);
		}
		// The raw query needs the unchecked cast the method suppresses; the classes come in id
		// order and are written by name only.
		for (ProcessDocumentClass documentClass : (List<ProcessDocumentClass>) sessionFactory.getCurrentSession()
				.createQuery("from " + ProcessDocumentClass.class.getName() + " order by id").list()) {
			process.apply(documentClass.getProcessDefId()).getDocClasses().getList()
					.add(new ConfigurationDtoDocumentClass(documentClass.getDocclass().getName()));
		}
		// Only templates tied to a process are read.
		for (DocumentTemplateTable template : (List<DocumentTemplateTable>) sessionFactory.getCurrentSession()
				.createQuery("from " + DocumentTemplateTable.class.getName() + " where processId is not null order by id").list()) {
			ConfigurationDtoProcessDocumentTemplate dto = new ConfigurationDtoProcessDocumentTemplate(template.getTemplateName());
			dto.setTemplatePath(new ConfigurationDtoEditableProperty(template.getTemplatePath()));
			process.apply(template.getProcessId()).getTemplates().getList().add(dto);
		}
		// Only views with a process definition are read. A class id is turned into the class's
		// name through the DAO, and null flags become false through Boolean.TRUE.equals.
		for (DocumentViewsTable view : (List<DocumentViewsTable>) sessionFactory.getCurrentSession()
				.createQuery("from " + DocumentViewsTable.class.getName() + " where proc_def_id is not null order by id").list()) {
			ConfigurationDtoDocumentView dto = new ConfigurationDtoDocumentView(view.getDocument_view_name());
			dto.setDocumentViewDesc(view.getDocument_view_desc());
			dto.setTaskDefId(view.getTask_def_id());
			dto.setUserId(view.getUser_id());
			dto.setDocClass(view.getDoc_class_id() == null ? null : documentClassDao.get(view.getDoc_class_id()).getName());
			dto.setDescending(Boolean.TRUE.equals(view.getIs_descending()));
			dto.setAmount(view.getAmount());
			dto.setRegex(view.getRegex());
			dto.setShowOn(view.getShowOn() == null ? null : view.getShowOn().name());
			dto.setDisplayByOffice365(Boolean.TRUE.equals(view.getDisplayByOffice365()));
			dto.setDisplayByGoogleDocs(Boolean.TRUE.equals(view.getDisplayByGoogleDocs()));
			process.apply(view.getProc_def_id()).getDocumentViews().getList().add(dto);
		}
		// One DBManagement instance serves the whole notification loop.
		DBManagement dbm = new DBManagement();
		for (NotificationProcActTable procAct : (List<NotificationProcActTable>) sessionFactory.getCurrentSession()
				.createQuery("from " + NotificationProcActTable.class.getName() + " order by id").list()) {
			// Each row links a notification definition to a process and, optionally, to an
			// activity. The definition is built once per process: a later row for it finds the DTO
			// already in the process's list by comparing the DTO's id as text with the row's. Rows
			// (n5, P), (n5, P, A1) and (n5, P, A2) give one notification n5 in P with activities
			// A1 and A2; a definition used by two processes gives one DTO in each.
			ConfigurationDtoProcess processDto = process.apply(procAct.getProcessDefId());
			ConfigurationDtoProcessNotification notification = processDto.getNotifications().getList().stream()
					.filter(existing -> existing.getId().toString().equals(procAct.getNotificationDefId())).findFirst().orElse(null);
			if (notification == null) {
				NotificationDefTable definition = dbm.getNotificationDef(procAct.getNotificationDefId());
				// A row whose definition is not found adds nothing more, though the lookup above
				// has already created the process.
				if (definition == null) {
					continue;
				}
				notification = notification(definition, processDto);
			}
			// A row without an activity only attaches the notification.
			if (procAct.getActivityDefId() != null) {
				ConfigurationDtoProcessNotificationActivity activity = new ConfigurationDtoProcessNotificationActivity();
				activity.setNotificationDefId(procAct.getNotificationDefId());
				activity.setProcessDefId(procAct.getProcessDefId());
				activity.setActivityDefId(procAct.getActivityDefId());
				notification.getActivities().getList().add(activity);
			}
		}
		for (Replacement replacement : replacementService.getAll()) {
			// The replacement's type is written by its enum name, together with its variable id.
			process.apply(replacement.getProcessDefId()).getReplacements().getList()
					.add(new ConfigurationDtoProcessReplacement(replacement.getType().name(), replacement.getVariableId()));
		}
		for (ProcessField field : processFieldService.getAll()) {
			ConfigurationDtoProcessField dto = new ConfigurationDtoProcessField();
			dto.setActivityDefId(field.getActivityDefId());
			dto.setVariableId(field.getVariableId());
			dto.setPosition(field.getPosition());
			process.apply(field.getProcessDefId()).getFields().getList().add(dto);
		}
		for (ProcessHeaderField field : processHeaderFieldService.getAll()) {
			ConfigurationDtoProcessHeaderField dto = new ConfigurationDtoProcessHeaderField();
			dto.setType(field.getType());
			// A missing position is written as 0.
			dto.setPosition(field.getPosition() == null ? 0 : field.getPosition());
			process.apply(field.getProcessDefId()).getHeaderFields().getList().add(dto);
		}
		for (Right right : DocClassProtectorUtils.fullRightsBelow(PROCESS_LEVEL)) {
			// Each level below the prefix is split at its first dot into the right and the process
			// definition: system.workflow.processes.start.p1 gives start and p1. A definition with
			// further dots stays whole because of the limit 2, and a level with no dot after the
			// right yields one part and is skipped.
			String[] levels = right.getLevel().substring(PROCESS_LEVEL.length()).split("\\.", 2);
			if (levels.length == 2) {
				process.apply(levels[1]).getRights().getList().add(right(right));
			}
		}
		// The processes come out in the map's case-insensitive order.
		return new ArrayList<>(processes.values());
	}

	/** The notification with its recipients, added to the process's. */
	private static ConfigurationDtoProcessNotification notification(NotificationDefTable definition, ConfigurationDtoProcess process) {
		// Copies the definition's fields, wraps the template path like the other paths, and reads
		// the recipients by the definition's id as text.
		ConfigurationDtoProcessNotification dto = new ConfigurationDtoProcessNotification(definition.getName());
		dto.setId(definition.getId());
		dto.setSubject(definition.getSubject());
		dto.setTemplatePath(new ConfigurationDtoEditableProperty(definition.getTemplatePath()));
		dto.setConditionType(definition.getConditionType());
		dto.setConditionVarName(definition.getConditionVarName());
		dto.setConditionVal(definition.getConditionVal());
		dto.setRecipientPerformer(definition.isRecipientPerformer());
		dto.setDontSendOnWeekends(definition.isDontSendOnWeekends());
		dto.setDontSendOnHolidaysAndDaysOff(definition.isDontSendOnHolidaysAndDaysOff());
		for (NotificationRecipientTable recipient : new DBManagement().getNotificationRecipientByNotificationDefId(String.valueOf(definition.getId()))) {
			ConfigurationDtoProcessNotificationRecipient recipientDto = new ConfigurationDtoProcessNotificationRecipient();
			recipientDto.setNotificationdefid(recipient.getNotificationDefId());
			recipientDto.setRecipientType(recipient.getRecipientType());
			recipientDto.setRecipientVal(recipient.getRecipientVal());
			recipientDto.setRecipientExcluded(recipient.getExcluded());
			dto.getRecipients().getList().add(recipientDto);
		}
		// Added to the process's list before returning, so the caller's search finds it for the
		// definition's later rows.
		process.getNotifications().getList().add(dto);
		return dto;
	}

	private List<ConfigurationDtoView> views(ViewAccessLevel accessLevel) {
		// Every search view is read, and those of another access level are skipped, comparing the
		// level's name without regard to case.
		List<ConfigurationDtoView> views = new ArrayList<>();
		for (UserSearchViewTable view : new DBManagement().GetAllUserSearchViews()) {
			if (!accessLevel.name().equalsIgnoreCase(view.getAccessLevel())) {
				continue;
			}
			// The name, the access level and the owner's user name go to the constructor.
			ConfigurationDtoView dto = new ConfigurationDtoView(view.getViewName(), accessLevel, view.getUserName());
			dto.setViewDescr(view.getViewDescr());
			dto.setSource(view.getSource());
			dto.setValues(view.getValues());
			dto.setSearchFormModel(view.getSearchFormModel());
			dto.setShowFormOnResult(view.getShowFormOnResult());
			dto.setAcceptManyTasks(view.getAcceptManyTasks());
			dto.setAcceptFromAllPages(view.getAcceptFromAllPages());
			dto.setShowSearchResultOnResult(view.getShowSearchResultOnResult());
			dto.setShowOnlyLatestActivityDetails(view.isShowOnlyLatestActivityDetails());
			viewDetails(view, dto);
			views.add(dto);
		}
		return views;
	}

	/** The view's variables (pm_advancesearchvariables), shares and distinctions. */
	private void viewDetails(UserSearchViewTable view, ConfigurationDtoView dto) {
		// One DBManagement instance serves the variables and the shares, both looked up by the
		// view's id as text; the distinctions come from the service by the numeric id.
		DBManagement dbm = new DBManagement();
		for (AdvanceSearchVariableTable variable : dbm.GetAllAdvanceSearchVariableInView(String.valueOf(view.getId()))) {
			// A variable's search mode is written by its enum name, null staying null.
			dto.getVariables().getList().add(new ConfigurationDtoViewVariable(variable.getName(), variable.getValue(), variable.getValue2(),
					variable.getSortType(), variable.getPosition(), variable.getActive(), variable.getUppercase(),
					variable.getSearchMode() == null ? null : variable.getSearchMode().name(), variable.getShowFilter(),
					variable.getDisableFilter()));
		}
		for (UserSearchViewProtectionTable share : dbm.getUserSearchViewProtection(String.valueOf(view.getId()))) {
			// A share with no permission level gets a null level.
			dto.getProtections().getList().add(new ConfigurationDtoViewProtection(share.getShareUserId(), share.getIsGroup(),
					share.getPermissionLevel() == null ? null : share.getPermissionLevel().name()));
		}
		for (VariableDistinguishTable distinction : variableDistinguishService.getVariableDistinguishTablesForView(view.getId())) {
			ConfigurationDtoViewVariableDistinguish distinctionDto = new ConfigurationDtoViewVariableDistinguish();
			distinctionDto.setIcon(distinction.getIcon());
			distinctionDto.setColor(distinction.getColor());
			distinctionDto.setBackgroundColor(distinction.getBackgroundColor());
			distinctionDto.setVariableId(distinction.getVariableId());
			distinctionDto.setVariableName(distinction.getVariableName());
			distinctionDto.setVariableViewType(distinction.getVariableViewType() == null ? null : distinction.getVariableViewType().name());
			distinctionDto.setVariableFormat(distinction.getVariableFormat() == null ? null : distinction.getVariableFormat().name());
			distinctionDto.setVariableValue(distinction.getVariableValue());
			distinctionDto.setVariableValue2(distinction.getVariableValue2());
			dto.getVariableDistinguish().getList().add(distinctionDto);
		}
	}

	/** The users' dashboards with their gadgets, shares and the users and groups they are the default of. */
	@SuppressWarnings("unchecked")
	private List<ConfigurationDtoDashboard> dashboards() {
		// Dashboards come in id order; for each one, the users and groups it is the default of are
		// queried separately.
		List<ConfigurationDtoDashboard> dashboards = new ArrayList<>();
		for (UserDashboard dashboard : (List<UserDashboard>) sessionFactory.getCurrentSession()
				.createQuery("from " + UserDashboard.class.getName() + " order by id").list()) {
			List<ConfigurationDtoDefaultDashboard> defaults = new ArrayList<>();
			for (DefaultDashboard defaultDashboard : (List<DefaultDashboard>) sessionFactory.getCurrentSession()
					.createQuery("from " + DefaultDashboard.class.getName() + " where dashboard.id = :id order by id")
					.setParameter("id", dashboard.getId()).list()) {
				ConfigurationDtoDefaultDashboard defaultDto = new ConfigurationDtoDefaultDashboard();
				// A default names either a user or a group, and the side that is absent stays
				// null.
				defaultDto.setUser(defaultDashboard.getUser() == null ? null : defaultDashboard.getUser().getUserName());
				defaultDto.setGroup(defaultDashboard.getGroup() == null ? null : defaultDashboard.getGroup().getName());
				defaults.add(defaultDto);
			}
			List<ConfigurationDtoDashboardGadget> gadgets = new ArrayList<>();
			for (DashboardGadget gadget : dashboard.getGadgetList()) {
				ConfigurationDtoDashboardGadget gadgetDto = new ConfigurationDtoDashboardGadget(gadget.getName());
				gadgetDto.setKey(gadget.getKey());
				gadgetDto.setName(gadget.getName());
				gadgetDto.setDescription(gadget.getDescription());
				Layout layout = gadget.getLayout();
				// The layout's constructor takes positionY first and positionX fourth, with width
				// and height between them, then the collapsed flag.
				gadgetDto.setLayout(new ConfigurationDtoGadgetLayout(layout.getPositionY(), layout.getWidth(), layout.getHeight(),
						layout.getPositionX(), layout.isCollapsed()));
				// One property per entry of the gadget's type map, its value looked up under the
				// same name; a name without a value gets null.
				gadget.getTypes().forEach((name, type) -> {
					ConfigurationDtoDashboardGadgetProperty property = new ConfigurationDtoDashboardGadgetProperty(name);
					property.setName(name);
					property.setType(type);
					property.setValue(gadget.getValues().get(name));
					gadgetDto.getProperties().getList().add(property);
				});
				gadgets.add(gadgetDto);
			}
			List<ConfigurationDtoDashboardShare> shares = new ArrayList<>();
			for (DashboardShare share : dashboard.getDashboardShares()) {
				ConfigurationDtoDashboardShare shareDto = new ConfigurationDtoDashboardShare();
				// The share's type is the DiscriminatorValue declared on its runtime class. Its
				// resource is the user's name for a user share, the group's name for a group
				// share, or null for any other kind.
				shareDto.setType(share.getClass().getAnnotation(DiscriminatorValue.class).value());
				shareDto.setResource(share instanceof UserShare userShare ? userShare.getUser().getUserName()
						: share instanceof GroupShare groupShare ? groupShare.getGroup().getName() : null);
				shares.add(shareDto);
			}
			// The first constructor argument is the name followed by the owner in parentheses,
			// e.g. "Sales ( u1 )", so same-named dashboards of two users differ.
			String owner = dashboard.getOwner().getUserName();
			dashboards.add(new ConfigurationDtoDashboard(dashboard.getName() + " ( " + owner + " )", dashboard.getName(), owner,
					dashboard.getCreationDate(), dashboard.getDescription(), defaults, gadgets, shares, dashboard.getAbbreviation(),
					dashboard.getColor(), dashboard.isHideCopyButton()));
		}
		return dashboards;
	}

	/** The users' favourites sets with their elements in their order. */
	private List<ConfigurationDtoSet> favourites() {
		List<ConfigurationDtoSet> sets = new ArrayList<>();
		// Sets come in id order; like dashboards, each is labelled name ( owner ), the owner being
		// the set's user.
		for (FavouritesSet set : sessionFactory.getCurrentSession()
				.createQuery("from " + FavouritesSet.class.getName() + " order by id", FavouritesSet.class).list()) {
			ConfigurationDtoSet dto = new ConfigurationDtoSet(set.getName() + " ( " + set.getUser().getUserName() + " )");
			dto.setOwner(set.getUser().getUserName());
			dto.setName(set.getName());
			dto.setDescription(set.getDescription());
			for (FavouriteElement element : set.getElements()) {
				ConfigurationDtoElement elementDto = new ConfigurationDtoElement(element.getName());
				elementDto.setName(element.getName());
				elementDto.setType(element.getType());
				elementDto.setParameter(element.getParameter());
				elementDto.setCounted(element.isCounted());
				// The display name mode is written by its enum name, null staying null.
				elementDto.setDisplayNameMode(element.getDisplayNameMode() == null ? null : element.getDisplayNameMode().name());
				elementDto.setPosition(element.getPosition());
				elementDto.setNewWindow(element.isNewWindow());
				elementDto.setHasInputVariables(element.isHasInputVariables());
				elementDto.setInputVariables(element.getInputVariables());
				dto.getElements().getList().add(elementDto);
			}
			sets.add(dto);
		}
		return sets;
	}

	/**
	 * The languages the program supports, each with the translations an administrator keeps in it:
	 * the changed system texts, the configuration elements' texts and the custom texts, each type's
	 * as the translations' JSON export writes them (the language's value under value_&lt;language&gt;).
	 */
	private List<ConfigurationDtoAvailableLanguage> translations() {
		// Languages come as tags from the translation service. Each tag is turned into a Locale
		// for the providers and also names the value field: de gives value_de.
		List<ConfigurationDtoAvailableLanguage> languages = new ArrayList<>();
		for (String language : systemTranslationService.getLocales()) {
			Locale locale = Locale.forLanguageTag(language);
			String value = "value_" + language;
			ArrayNode system = JSON.createArrayNode();
			// A modified system text becomes an object with source, scope, key and the language's
			// value, with the scope written by enum name.
			systemTranslationProvider.getModifiedTranslations(locale).forEach(translation -> system.addObject()
					.put("source", translation.getSource()).put("scope", translation.getScope().name()).put("key", translation.getKey())
					.put(value, translation.getValue()));
			ArrayNode configElements = JSON.createArrayNode();
			// A configuration element's key is built by the import service, and its source and
			// field type are written by enum name.
			configElementTranslationProvider.getModifiedTranslations(locale).forEach(translation -> configElements.addObject()
					.put("source", translation.getSource().name())
					.put("key", importConfigElementTranslationsService.getConfigElementTranslationKey(translation))
					.put("translatedFieldType", translation.getTranslatedFieldType().name()).put(value, translation.getValue()));
			ArrayNode custom = JSON.createArrayNode();
			// Custom texts all carry the fixed source custom-messages beside their key and value.
			customTranslationProvider.getCustomTranslations(locale).forEach(translation -> custom.addObject()
					.put("source", "custom-messages").put("key", translation.getKey()).put(value, translation.getValue()));
			// Each language gets the three types in the order system, configuration element,
			// custom, even when a type's array is empty, which is then written as [].
			ConfigurationDtoAvailableLanguage dto = new ConfigurationDtoAvailableLanguage(language);
			dto.setLanguage(language);
			dto.getTranslationsTypes().add(translationsType(TranslationType.SYSTEM, system));
			dto.getTranslationsTypes().add(translationsType(TranslationType.CONFIG_ELEMENT, configElements));
			dto.getTranslationsTypes().add(translationsType(TranslationType.CUSTOM, custom));
			languages.add(dto);
		}
		return languages;
	}

	private static ConfigurationDtoTranslationsType translationsType(TranslationType type, ArrayNode translations) {
		// The array's JSON text becomes the type's value.
		ConfigurationDtoTranslationsType dto = new ConfigurationDtoTranslationsType(type);
		dto.setValue(translations.toString());
		return dto;
	}

	/** The tasks by category; the tasks without one stand in a category without a name. */
	@SuppressWarnings("unchecked")
	private List<ConfigurationDtoScheduledTaskCategory> scheduledTasks() {
		// Tasks come ordered by name, then id, and the categories keep the order in which their
		// first task appears: tasks A and C in category X and B in none give X holding A and C,
		// then the unnamed category holding B.
		List<ScheduledTasksTable> tasks = sessionFactory.getCurrentSession()
				.createQuery("from " + ScheduledTasksTable.class.getName() + " order by name, id").list();
		Map<String, ConfigurationDtoScheduledTaskCategory> categories = new LinkedHashMap<>();
		for (ScheduledTasksTable task : tasks) {
			ScheduledTaskCategory category = task.getCategory();
			String categoryName = category == null ? null : category.getName();
			// A null category name is stored under the empty text, so the tasks without a category
			// gather in one element. The factory runs only for a category's first task and marks
			// only the unnamed category as the default system one.
			ConfigurationDtoScheduledTaskCategory categoryDto = categories.computeIfAbsent(Objects.toString(categoryName, ""), key -> {
				ConfigurationDtoScheduledTaskCategory dto = new ConfigurationDtoScheduledTaskCategory(categoryName);
				dto.setDefaultSystemCategory(categoryName == null);
				return dto;
			});
			ConfigurationDtoScheduledTask dto = new ConfigurationDtoScheduledTask(task.getName());
			dto.setDescription(task.getDescription());
			dto.setStaticId(task.getStaticId());
			// The active flag is written as the text true or false, a null flag counting as false.
			dto.setActive(new ConfigurationDtoEditableProperty(String.valueOf(Boolean.TRUE.equals(task.getIs_active()))));
			dto.setSaveHistory(task.getSaveHistory());
			dto.setPlanMode(task.getPlanMode());
			dto.setClassName(task.getClass_name());
			dto.setMethodName(task.getMethod_name());
			dto.setFirstRun(task.getFirst_run());
			dto.setNextRun(task.getNext_run());
			dto.setStartingHour(task.getStartingHour());
			dto.setEndingHour(task.getEndingHour());
			dto.setMaxWorkingMinutes(task.getMaxWorkingMinutes());
			dto.setRunOnce(task.getRun_once());
			dto.setPeriodMilliseconds(task.getPeriod_miliseconds());
			dto.setPeriodValue(task.getPeriodValue());
			dto.setPeriodUnit(task.getPeriodUnit() == null ? null : task.getPeriodUnit().name());
			dto.setTargetHour(task.getTargetHour());
			dto.setTargetMinute(task.getTargetMinute());
			dto.setDaysFromMonthEnd(task.getDaysFromMonthEnd());
			dto.setCronExpression(task.getCronExpression());
			// Every task read here is marked as exportable.
			dto.setCanBeExported(true);
			for (ScheduledTasksParametersTable parameter : task.getScheduled_tasks_parameters()) {
				dto.getScheduledTaskParameters().getList().add(ConfigurationDtoScheduledTaskParameter.builder()
						.parameterType(parameter.getParameter_type())
						.parameterValue(parameter.getParameter_value())
						.parameterPosition(parameter.getParameter_position())
						.build());
			}
			// User notifications are written by user name, e-mail notifications by address.
			task.getUserNotifications().forEach(notification -> dto.getUserNameNotifications().getList()
					.add(new ConfigurationDtoScheduledTaskUserNotification(notification.getUser().getUserName())));
			task.getEmailNotifications().forEach(notification -> dto.getEmailNotifications().getList()
					.add(new ConfigurationDtoScheduledTaskEmailNotification(notification.getEmail())));
			categoryDto.getList().add(dto);
		}
		return new ArrayList<>(categories.values());
	}

	private List<PluginConfigurationDtoRoot> plugins() {
		List<PluginConfigurationDtoRoot> plugins = new ArrayList<>();
		// A definition without a provider is skipped, as is a provider that returns null;
		// otherwise the returned root is stamped with the definition's plugin id before it is
		// added.
		for (PluginConfigurationTransferDefinition definition : pluginConfigurationService.getAllPluginTransferDefinitions()) {
			if (definition.getConfigurationProvider() != null) {
				PluginConfigurationDtoRoot root = definition.getConfigurationProvider().exportConfig();
				if (root != null) {
					root.setPluginId(definition.getPluginId());
					plugins.add(root);
				}
			}
		}
		return plugins;
	}
}
