package com.valdador.pwfl.configuration;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.scheduledTasks.PeriodUnit;
import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.IndexType;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.configuration.audit.ConfigurationTransferAudit;
import com.valdador.pwfl.configuration.audit.ConfigurationTransferAudit.ElementType;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoRoot;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDevice;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDirectory;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClass;
import com.valdador.pwfl.configuration.dto.archive.ConfigurationDtoDocumentClassIndex;
import com.valdador.pwfl.configuration.dto.plugins.PluginConfigurationDtoRoot;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTask;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskCategory;
import com.valdador.pwfl.configuration.dto.scheduledTasks.ConfigurationDtoScheduledTaskParameter;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoOrgUnit;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoPosition;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoGroup;
import com.valdador.pwfl.configuration.dto.user.ConfigurationDtoUser;
import com.valdador.pwfl.configuration.dto.view.ConfigurationDtoView;
import com.valdador.pwfl.configuration.plugins.PluginConfigurationProvider;
import com.valdador.pwfl.configuration.plugins.PluginConfigurationService;
import com.valdador.pwfl.configuration.validators.ConfigurationElementTransferValidatorResult;
import com.valdador.pwfl.configuration.validators.ConfigurationTransferValidationErrorType;
import com.valdador.pwfl.plugin.modules.configurationTransfer.PluginConfigurationTransferDefinition;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewAccessLevel;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Creates the elements of a transferred configuration through the program's own services, each kind
 * after the kinds it names (groups, users, units and positions, devices, directories, document
 * classes with their indexes, views, scheduled tasks, the plugins' configurations). An element that
 * stands already is skipped with a warning, or changed in override mode; one that names an element
 * standing neither in the configuration nor in the program is refused and reported. Imported users
 * get the default password and join the default group besides their own; imported scheduled tasks
 * stay inactive when asked. Each element is kept in a transaction of its own.
 */
@Slf4j
@Service
public class ConfigurationImportServiceImpl implements ConfigurationImportService {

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

	@Override
	public List<String> removeUnnecessaryElements(ConfigurationDtoRoot configuration) {
		return configurationExportService.removeUnnecessaryElements(configuration);
	}

	@Override
	public void importConfiguration(ConfigurationDtoRoot configuration, String defaultPassword, String defaultGroup) {
		importConfigurationWithResults(configuration, defaultPassword, defaultGroup);
	}

	@Override
	public ConfigurationTransferResult importConfigurationWithResults(ConfigurationDtoRoot configuration, String defaultPassword,
			String defaultGroup) {
		return importConfigurationWithResults(configuration, defaultPassword, defaultGroup, true, false);
	}

	@Override
	public void importConfiguration(ConfigurationDtoRoot configuration, String defaultPassword, String defaultGroup,
			boolean overwrite) {
		importConfigurationWithResults(configuration, defaultPassword, defaultGroup, true, overwrite);
	}

	@Override
	public ConfigurationTransferResult importConfigurationWithResults(ConfigurationDtoRoot configuration, String defaultPassword,
			String defaultGroup, boolean deactivateScheduledTasks, boolean overrideMode) {
		Import run = new Import(overrideMode);
		run.result.getWarnings().addAll(removeUnnecessaryElements(configuration));

		importGroups(run, configuration.getGroups().getList());
		if (StringUtils.isNotBlank(defaultGroup) && userService.getGroup(defaultGroup) == null) {
			throw new ServiceException("The default group " + defaultGroup + " does not exist");
		}
		importUsers(run, configuration.getUsers().getList(), defaultPassword, defaultGroup);
		importOrgUnits(run, configuration.getStructure().getOrgunits().getList());
		importPositions(run, configuration.getStructure().getPositions().getList());
		joinDirectors(run, configuration.getStructure().getOrgunits().getList());
		joinPositions(run, configuration.getUsers().getList());
		importDevices(run, configuration.getArchive().getDevices().getList());
		importDirectories(run, configuration.getArchive().getDirectories().getList());
		importDocumentClasses(run, configuration.getArchive().getDocClasses().getList());
		importViews(run, configuration.getViews().getPrivateViews().getList(), ElementType.VIEWS_PRIVATE);
		importViews(run, configuration.getViews().getPublicViews().getList(), ElementType.VIEWS_PUBLIC);
		importScheduledTasks(run, configuration.getScheduledTasks().getList(), deactivateScheduledTasks);
		importPlugins(run, configuration.getPlugins().getList());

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
		final boolean overrideMode;
		final ConfigurationTransferAudit audit = new ConfigurationTransferAudit();
		final ConfigurationTransferResult result = new ConfigurationTransferResult();

		Import(boolean overrideMode) {
			this.overrideMode = overrideMode;
		}

		void imported(ElementType type, String name) {
			audit.addElement(type, name);
			result.getImported().computeIfAbsent(type.name(), key -> new ArrayList<>()).add(name);
		}

		void skipped(String kind, String name) {
			result.getWarnings().add("The " + kind + " " + name + " stands already: skipped");
		}

		void refused(ConfigurationTransferValidationErrorType type, String message) {
			result.getRefused().add(ConfigurationElementTransferValidatorResult.error(type, message));
		}
	}

	private void importGroups(Import run, List<ConfigurationDtoGroup> groups) {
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

	private void importUsers(Import run, List<ConfigurationDtoUser> users, String defaultPassword, String defaultGroup) {
		for (ConfigurationDtoUser dto : users) {
			String userName = dto.getUserName();
			try {
				List<String> missing = dto.getGroups().stream().filter(group -> userService.getGroup(group) == null)
						.collect(Collectors.toList());
				if (!missing.isEmpty()) {
					run.refused(ConfigurationTransferValidationErrorType.USERS_GROUP_NOT_EXIST,
							"User " + userName + ": group " + String.join(", ", missing) + " does not exist");
					continue;
				}
				Set<String> groups = new LinkedHashSet<>(dto.getGroups());
				if (StringUtils.isNotBlank(defaultGroup)) {
					groups.add(defaultGroup);
				}
				User user = userService.getUser(userName, true);
				if (user != null && !run.overrideMode) {
					run.skipped("user", userName);
					continue;
				}
				if (groups.isEmpty()) {
					run.refused(ConfigurationTransferValidationErrorType.USER_NO_GROUP, "User " + userName + " has no group");
					continue;
				}
				if (user == null) {
					if (StringUtils.isBlank(defaultPassword)) {
						throw new ServiceException("A default password is needed for the imported users");
					}
					user = new User(userName, defaultPassword);
					copy(dto, user);
					List<Long> groupIds = groups.stream().map(group -> userService.getGroup(group).getObjectId())
							.collect(Collectors.toList());
					userService.createUser(user, groupIds, Collections.emptyList());
				} else {
					copy(dto, user);
					userService.updateUser(user);
					userService.addUserToGroups(userName, new ArrayList<>(groups));
				}
				if (!dto.isActive()) {
					userService.deactivateUser(userName);
				}
				run.imported(ElementType.USERS, userName);
			} catch (ServiceException e) {
				throw e;
			} catch (Exception e) {
				log.warn("User " + userName + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "User " + userName + ": " + e.getMessage());
			}
		}
	}

	private static void copy(ConfigurationDtoUser dto, User user) {
		user.setFirstName(dto.getFirstName());
		user.setLastName(dto.getLastName());
		user.setEmail(dto.getEmail());
		user.setNumber(dto.getNumber());
		user.setLanguage(dto.getLanguage());
	}

	/** Units after their higher units; a unit whose higher unit never stands is refused. */
	private void importOrgUnits(Import run, List<ConfigurationDtoOrgUnit> units) {
		List<ConfigurationDtoOrgUnit> pending = new ArrayList<>(units);
		boolean progress = true;
		while (!pending.isEmpty() && progress) {
			progress = false;
			for (ConfigurationDtoOrgUnit dto : new ArrayList<>(pending)) {
				OrganizationalUnit higher = dto.getHigherOrgUnit() == null ? null
						: structureService.getOrganizationalUnit(dto.getHigherOrgUnit());
				if (dto.getHigherOrgUnit() != null && higher == null) {
					continue;
				}
				pending.remove(dto);
				progress = true;
				try {
					OrganizationalUnit unit = structureService.getOrganizationalUnit(dto.getSymbol());
					if (unit != null && !run.overrideMode) {
						run.skipped("unit", dto.getSymbol());
						continue;
					}
					boolean created = unit == null;
					if (created) {
						unit = new OrganizationalUnit(dto.getName(), dto.getSymbol());
					}
					unit.setName(dto.getName());
					unit.setDescription(dto.getDescription());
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
			}
		}
		for (ConfigurationDtoOrgUnit dto : pending) {
			run.refused(ConfigurationTransferValidationErrorType.ORG_UNITS_HIGHER_ORG_UNIT_NOT_EXIST,
					"Unit " + dto.getSymbol() + ": higher unit " + dto.getHigherOrgUnit() + " does not exist");
		}
	}

	/** Positions after their higher positions, in their units. */
	private void importPositions(Import run, List<ConfigurationDtoPosition> positions) {
		List<ConfigurationDtoPosition> pending = new ArrayList<>();
		for (ConfigurationDtoPosition dto : positions) {
			if (dto.getOrgUnit() != null && structureService.getOrganizationalUnit(dto.getOrgUnit()) == null) {
				run.refused(ConfigurationTransferValidationErrorType.POSITIONS_ORG_UNIT_NOT_EXIST,
						"Position " + dto.getSymbol() + ": unit " + dto.getOrgUnit() + " does not exist");
			} else {
				pending.add(dto);
			}
		}
		boolean progress = true;
		while (!pending.isEmpty() && progress) {
			progress = false;
			for (ConfigurationDtoPosition dto : new ArrayList<>(pending)) {
				Position higher = dto.getHigherPosition() == null ? null : structureService.getPosition(dto.getHigherPosition());
				if (dto.getHigherPosition() != null && higher == null) {
					continue;
				}
				pending.remove(dto);
				progress = true;
				try {
					Position position = structureService.getPosition(dto.getSymbol());
					if (position != null && !run.overrideMode) {
						run.skipped("position", dto.getSymbol());
						continue;
					}
					boolean created = position == null;
					if (created) {
						position = new Position(dto.getName(), dto.getSymbol());
					}
					position.setName(dto.getName());
					position.setDescription(dto.getDescription());
					position.setHigherPosition(higher);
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
			}
		}
		for (ConfigurationDtoPosition dto : pending) {
			run.refused(ConfigurationTransferValidationErrorType.POSITIONS_HIGHER_POS_NOT_EXIST,
					"Position " + dto.getSymbol() + ": higher position " + dto.getHigherPosition() + " does not exist");
		}
	}

	private void joinDirectors(Import run, List<ConfigurationDtoOrgUnit> units) {
		for (ConfigurationDtoOrgUnit dto : units) {
			if (dto.getDirectorPosition() == null || !run.audit.getElement(ElementType.ORG_UNITS).contains(dto.getSymbol())) {
				continue;
			}
			Position director = structureService.getPosition(dto.getDirectorPosition());
			if (director == null) {
				run.refused(ConfigurationTransferValidationErrorType.ORG_UNITS_DIR_POS_NOT_EXIST,
						"Unit " + dto.getSymbol() + ": director's position " + dto.getDirectorPosition() + " does not exist");
				continue;
			}
			OrganizationalUnit unit = structureService.getOrganizationalUnit(dto.getSymbol());
			unit.setDirectorPosition(director);
			structureService.updateOrganizationalUnit(unit);
		}
	}

	private void joinPositions(Import run, List<ConfigurationDtoUser> users) {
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
				Device device = archiveStorageService.getDevice(dto.getDeviceName());
				if (device != null && !run.overrideMode) {
					run.skipped("device", dto.getDeviceName());
					continue;
				}
				boolean created = device == null;
				if (created) {
					device = new Device();
					device.setDeviceName(dto.getDeviceName());
				}
				device.setDeviceSize(dto.getDeviceSize());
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
		List<ConfigurationDtoDirectory> pending = new ArrayList<>();
		for (ConfigurationDtoDirectory dto : directories) {
			if (dto.getDevice() == null || archiveStorageService.getDevice(dto.getDevice().getDeviceName()) == null) {
				run.refused(ConfigurationTransferValidationErrorType.DIRECTORY_DEVICE_NOT_EXIST, "Directory " + dto.getDirectoryName()
						+ ": device " + (dto.getDevice() == null ? null : dto.getDevice().getDeviceName()) + " does not exist");
			} else {
				pending.add(dto);
			}
		}
		boolean progress = true;
		while (!pending.isEmpty() && progress) {
			progress = false;
			for (ConfigurationDtoDirectory dto : new ArrayList<>(pending)) {
				Directory root = dto.getRootDir() == null ? null : archiveStorageService.getDirectory(dto.getRootDir().getDirectoryName());
				if (dto.getRootDir() != null && root == null) {
					continue;
				}
				pending.remove(dto);
				progress = true;
				try {
					Directory directory = archiveStorageService.getDirectory(dto.getDirectoryName());
					if (directory != null && !run.overrideMode) {
						run.skipped("directory", dto.getDirectoryName());
						continue;
					}
					if (directory != null) {
						directory.setDirectoryThreshold(dto.getDirectoryThreshold());
						archiveStorageService.updateDirectory(directory);
					} else {
						directory = new Directory();
						directory.setDirectoryName(dto.getDirectoryName());
						directory.setDirectorySize(dto.getDirectorySize());
						directory.setDirectoryThreshold(dto.getDirectoryThreshold());
						directory.setDevice(archiveStorageService.getDevice(dto.getDevice().getDeviceName()));
						directory.setRootDir(root);
						archiveStorageService.addDirectory(directory);
					}
					run.imported(ElementType.DIRECTORIES, dto.getDirectoryName());
				} catch (Exception e) {
					log.warn("Directory " + dto.getDirectoryName() + " not imported", e);
					run.refused(ConfigurationTransferValidationErrorType.OTHER, "Directory " + dto.getDirectoryName() + ": " + e.getMessage());
				}
			}
		}
		for (ConfigurationDtoDirectory dto : pending) {
			run.refused(ConfigurationTransferValidationErrorType.DIRECTORY_ROOT_DIR_NOT_EXIST, "Directory " + dto.getDirectoryName()
					+ ": root directory " + dto.getRootDir().getDirectoryName() + " does not exist");
		}
	}

	private void importDocumentClasses(Import run, List<ConfigurationDtoDocumentClass> documentClasses) {
		for (ConfigurationDtoDocumentClass dto : documentClasses) {
			try {
				Directory directory = dto.getDocClassDirectory() == null ? null
						: archiveStorageService.getDirectory(dto.getDocClassDirectory().getDirectoryName());
				if (directory == null) {
					run.refused(ConfigurationTransferValidationErrorType.DOC_CLASS_DIRECTORY_NOT_EXIST, "Document class " + dto.getName()
							+ ": directory " + (dto.getDocClassDirectory() == null ? null : dto.getDocClassDirectory().getDirectoryName())
							+ " does not exist");
					continue;
				}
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
				if (dto.getLogicalConnection() != null) {
					documentClass.setLogicalConnection(dto.getLogicalConnection());
				}
				documentClass.setAllowedExtensions(dto.getAllowedExtensions());
				documentClass.setBlockedExtensions(dto.getBlockedExtensions());
				documentClass.setDirectory(directory);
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

	private void importViews(Import run, List<ConfigurationDtoView> views, ElementType type) {
		DBManagement dbm = new DBManagement();
		for (ConfigurationDtoView dto : views) {
			String name = dto.getViewName() + " ( " + dto.getUserName() + " )";
			try {
				if (dto.getUserName() != null && userService.getUser(dto.getUserName(), true) == null) {
					run.refused(ConfigurationTransferValidationErrorType.PRIVATE_VIEWS_USER_NOT_EXIST,
							"View " + name + ": user " + dto.getUserName() + " does not exist");
					continue;
				}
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
				if (view.getId() == null) {
					dbm.addUserSearchView(view);
				} else {
					dbm.changeUserSearchView(view);
				}
				run.imported(type, name);
			} catch (Exception e) {
				log.warn("View " + name + " not imported", e);
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "View " + name + ": " + e.getMessage());
			}
		}
	}

	/** A task stands already when one has its static id; it is kept inactive when asked. */
	private void importScheduledTasks(Import run, List<ConfigurationDtoScheduledTaskCategory> categories,
			boolean deactivateScheduledTasks) {
		for (ConfigurationDtoScheduledTaskCategory categoryDto : categories) {
			for (ConfigurationDtoScheduledTask dto : categoryDto.getList()) {
				try {
					Long id = TransactionWrapper.get().doInHibernateTransaction(session -> {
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
						task.setIs_active(!deactivateScheduledTasks && dto.getActive() != null
								&& Boolean.parseBoolean(dto.getActive().getValue()));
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
						task.getScheduled_tasks_parameters().clear();
						for (ConfigurationDtoScheduledTaskParameter parameter : dto.getScheduledTaskParameters().getList()) {
							task.getScheduled_tasks_parameters().add(new ScheduledTasksParametersTable(task, parameter.getParameterType(),
									parameter.getParameterValue(), parameter.getParameterPosition()));
						}
						if (created) {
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
		Map<String, PluginConfigurationProvider> providers = pluginConfigurationService.getAllPluginTransferDefinitions().stream()
				.filter(definition -> definition.getConfigurationProvider() != null)
				.collect(Collectors.toMap(PluginConfigurationTransferDefinition::getPluginId,
						PluginConfigurationTransferDefinition::getConfigurationProvider, (a, b) -> a));
		List<PluginConfigurationDtoRoot> pending = new ArrayList<>();
		for (PluginConfigurationDtoRoot plugin : plugins) {
			if (providers.containsKey(plugin.getPluginId())) {
				pending.add(plugin);
			} else {
				run.refused(ConfigurationTransferValidationErrorType.OTHER, "Plugin " + plugin.getPluginId() + " is not installed");
			}
		}
		Set<String> waiting = pending.stream().map(PluginConfigurationDtoRoot::getPluginId).collect(Collectors.toSet());
		boolean progress = true;
		while (!pending.isEmpty() && progress) {
			progress = false;
			for (PluginConfigurationDtoRoot plugin : new ArrayList<>(pending)) {
				PluginConfigurationProvider provider = providers.get(plugin.getPluginId());
				Set<String> after = provider.importMeAfterPluginsIds(plugin);
				if (after != null && after.stream().anyMatch(id -> !id.equals(plugin.getPluginId()) && waiting.contains(id))) {
					continue;
				}
				pending.remove(plugin);
				waiting.remove(plugin.getPluginId());
				progress = true;
				try {
					provider.importConfig(plugin, run.audit);
					run.result.getImported().computeIfAbsent("PLUGINS", key -> new ArrayList<>()).add(plugin.getPluginId());
				} catch (Exception e) {
					log.warn("Plugin " + plugin.getPluginId() + " not imported", e);
					run.refused(ConfigurationTransferValidationErrorType.OTHER, "Plugin " + plugin.getPluginId() + ": " + e.getMessage());
				}
			}
		}
		for (PluginConfigurationDtoRoot plugin : pending) {
			run.refused(ConfigurationTransferValidationErrorType.OTHER,
					"Plugin " + plugin.getPluginId() + ": the plugins it follows wait for each other");
		}
	}
}
