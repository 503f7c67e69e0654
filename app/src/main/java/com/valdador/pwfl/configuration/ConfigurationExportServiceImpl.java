package com.valdador.pwfl.configuration;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitDao;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionDao;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserDao;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupDao;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.DeviceDao;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DirectoryDao;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassDao;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoContainer;
import com.valdador.pwfl.configuration.dto.ConfigurationDtoEditableProperty;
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
import com.valdador.pwfl.configuration.plugins.PluginConfigurationService;
import com.valdador.pwfl.plugin.modules.configurationTransfer.PluginConfigurationTransferDefinition;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.view.ViewAccessLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads the program's configuration into the transfer's DTOs: users (with their groups' names and
 * positions' symbols), groups, the structure (positions and units by symbol), the archive's devices,
 * directories and document classes with their indexes, the private and public search views, the
 * scheduled tasks by category and the plugins' configurations. The other kinds are not read yet and
 * stay empty.
 */
@Service
public class ConfigurationExportServiceImpl implements ConfigurationExportService {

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

	@Override
	@Transactional(readOnly = true)
	public ConfigurationDtoRoot getBaseConfiguration() {
		ConfigurationDtoRoot root = new ConfigurationDtoRoot();
		root.getGroups().getList().addAll(groups());
		root.getUsers().getList().addAll(users());
		root.getStructure().getOrgunits().getList().addAll(orgUnits());
		root.getStructure().getPositions().getList().addAll(positions());
		root.getArchive().getDevices().getList().addAll(devices());
		root.getArchive().getDirectories().getList().addAll(directories());
		root.getArchive().getDocClasses().getList().addAll(documentClasses());
		root.getViews().getPrivateViews().getList().addAll(views(ViewAccessLevel.PRIVATE));
		root.getViews().getPublicViews().getList().addAll(views(ViewAccessLevel.PUBLIC));
		root.getScheduledTasks().getList().addAll(scheduledTasks());
		root.getPlugins().getList().addAll(plugins());
		return root;
	}

	@Override
	@Transactional(readOnly = true)
	public List<?> exportConfiguration(ConfigurationTypes whatToExport) {
		switch (whatToExport) {
		case GROUPS:
			return groups();
		case USERS:
			return users();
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
		case PRIVATEVIEWS:
			return views(ViewAccessLevel.PRIVATE);
		case PUBLICVIEWS:
			return views(ViewAccessLevel.PUBLIC);
		case SCHEDULEDTASKS:
			return scheduledTasks();
		case PLUGINS:
			return plugins();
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
		keepSelected(configuration.getGroups());
		keepSelected(configuration.getUsers());
		keepSelected(configuration.getStructure().getOrgunits());
		keepSelected(configuration.getStructure().getPositions());
		keepSelected(configuration.getArchive().getDevices());
		keepSelected(configuration.getArchive().getDirectories());
		keepSelected(configuration.getArchive().getDocClasses());
		keepSelected(configuration.getViews().getPrivateViews());
		keepSelected(configuration.getViews().getPublicViews());
		keepSelected(configuration.getScheduledTasks());
		configuration.getScheduledTasks().getList().forEach(this::keepSelected);
		keepSelected(configuration.getPlugins());

		List<String> warnings = new ArrayList<>();
		Set<String> groups = names(configuration.getGroups(), ConfigurationDtoGroup::getName);
		for (ConfigurationDtoUser user : configuration.getUsers().getList()) {
			for (String group : user.getGroups()) {
				if (!groups.contains(group)) {
					warnings.add("User " + user.getUserName() + " belongs to group " + group + ", which is not exported");
				}
			}
		}
		Set<String> units = names(configuration.getStructure().getOrgunits(), ConfigurationDtoOrgUnit::getSymbol);
		for (ConfigurationDtoPosition position : configuration.getStructure().getPositions().getList()) {
			if (position.getOrgUnit() != null && !units.contains(position.getOrgUnit())) {
				warnings.add("Position " + position.getSymbol() + " belongs to unit " + position.getOrgUnit() + ", which is not exported");
			}
		}
		Set<String> directories = names(configuration.getArchive().getDirectories(), ConfigurationDtoDirectory::getDirectoryName);
		for (ConfigurationDtoDocumentClass documentClass : configuration.getArchive().getDocClasses().getList()) {
			if (documentClass.getDocClassDirectory() != null
					&& !directories.contains(documentClass.getDocClassDirectory().getDirectoryName())) {
				warnings.add("Document class " + documentClass.getName() + " is kept in directory "
						+ documentClass.getDocClassDirectory().getDirectoryName() + ", which is not exported");
			}
		}
		return warnings;
	}

	/** Refuses a configuration that names an element of a kind twice. */
	@Override
	public ConfigurationDtoRoot validConfig(ConfigurationDtoRoot configuration) {
		List<String> duplicates = new ArrayList<>();
		duplicates(duplicates, "group", configuration.getGroups(), ConfigurationDtoGroup::getName);
		duplicates(duplicates, "user", configuration.getUsers(), ConfigurationDtoUser::getUserName);
		duplicates(duplicates, "unit", configuration.getStructure().getOrgunits(), ConfigurationDtoOrgUnit::getSymbol);
		duplicates(duplicates, "position", configuration.getStructure().getPositions(), ConfigurationDtoPosition::getSymbol);
		duplicates(duplicates, "device", configuration.getArchive().getDevices(), ConfigurationDtoDevice::getDeviceName);
		duplicates(duplicates, "directory", configuration.getArchive().getDirectories(), ConfigurationDtoDirectory::getDirectoryName);
		duplicates(duplicates, "document class", configuration.getArchive().getDocClasses(), ConfigurationDtoDocumentClass::getName);
		if (!duplicates.isEmpty()) {
			throw new ServiceException(String.join("; ", duplicates));
		}
		return configuration;
	}

	private <T extends ConfigurationDtoConfigObject> void keepSelected(ConfigurationDtoContainer<T> container) {
		if (!container.getMetadata().isSelected()) {
			container.getList().clear();
		} else {
			container.setList(container.getOnlySelectedElements());
		}
	}

	private static <T extends ConfigurationDtoConfigObject> Set<String> names(ConfigurationDtoContainer<T> container,
			Function<T, String> name) {
		return container.getList().stream().map(name).collect(Collectors.toSet());
	}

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

	private List<ConfigurationDtoGroup> groups() {
		return userGroupDao.getAll().stream().sorted(Comparator.comparing(UserGroup::getName)).map(group -> {
			ConfigurationDtoGroup dto = new ConfigurationDtoGroup(group.getName());
			dto.setName(group.getName());
			dto.setDescription(group.getDescription());
			return dto;
		}).collect(Collectors.toList());
	}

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

	private List<ConfigurationDtoOrgUnit> orgUnits() {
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
		return deviceDao.getAll().stream().sorted(Comparator.comparing(Device::getDeviceName)).map(this::device)
				.collect(Collectors.toList());
	}

	private ConfigurationDtoDevice device(Device device) {
		ConfigurationDtoDevice dto = new ConfigurationDtoDevice(device.getDeviceName());
		dto.setDeviceSize(device.getDeviceSize());
		dto.setDevicePath(new ConfigurationDtoEditableProperty(device.getDevicePath()));
		return dto;
	}

	private List<ConfigurationDtoDirectory> directories() {
		return directoryDao.getAll().stream().sorted(Comparator.comparing(Directory::getDirectoryName)).map(this::directory)
				.collect(Collectors.toList());
	}

	private ConfigurationDtoDirectory directory(Directory directory) {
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
					List<DocumentClassIndex> indexes = new ArrayList<>(
							documentClass.getIndexes() == null ? Collections.emptySet() : documentClass.getIndexes());
					indexes.sort(Comparator.comparing(DocumentClassIndex::getOrderId, Comparator.nullsLast(Comparator.naturalOrder()))
							.thenComparing(DocumentClassIndex::getId));
					for (DocumentClassIndex index : indexes) {
						ConfigurationDtoDocumentClassIndex indexDto = new ConfigurationDtoDocumentClassIndex(index.getId(), index.getName());
						indexDto.setDescription(index.getDescription());
						indexDto.setType(index.getType() == null ? null : index.getType().toString());
						indexDto.setValues(index.getValues());
						indexDto.setOrderId(index.getOrderId());
						dto.getIndexes().getList().add(indexDto);
					}
					return dto;
				}).collect(Collectors.toList());
	}

	private List<ConfigurationDtoView> views(ViewAccessLevel accessLevel) {
		List<ConfigurationDtoView> views = new ArrayList<>();
		for (UserSearchViewTable view : new DBManagement().GetAllUserSearchViews()) {
			if (!accessLevel.name().equalsIgnoreCase(view.getAccessLevel())) {
				continue;
			}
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
			views.add(dto);
		}
		return views;
	}

	/** The tasks by category; the tasks without one stand in a category without a name. */
	@SuppressWarnings("unchecked")
	private List<ConfigurationDtoScheduledTaskCategory> scheduledTasks() {
		List<ScheduledTasksTable> tasks = sessionFactory.getCurrentSession()
				.createQuery("from " + ScheduledTasksTable.class.getName() + " order by name, id").list();
		Map<String, ConfigurationDtoScheduledTaskCategory> categories = new LinkedHashMap<>();
		for (ScheduledTasksTable task : tasks) {
			ScheduledTaskCategory category = task.getCategory();
			String categoryName = category == null ? null : category.getName();
			ConfigurationDtoScheduledTaskCategory categoryDto = categories.computeIfAbsent(Objects.toString(categoryName, ""), key -> {
				ConfigurationDtoScheduledTaskCategory dto = new ConfigurationDtoScheduledTaskCategory(categoryName);
				dto.setDefaultSystemCategory(categoryName == null);
				return dto;
			});
			ConfigurationDtoScheduledTask dto = new ConfigurationDtoScheduledTask(task.getName());
			dto.setDescription(task.getDescription());
			dto.setStaticId(task.getStaticId());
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
			dto.setCanBeExported(true);
			for (ScheduledTasksParametersTable parameter : task.getScheduled_tasks_parameters()) {
				dto.getScheduledTaskParameters().getList().add(ConfigurationDtoScheduledTaskParameter.builder()
						.parameterType(parameter.getParameter_type())
						.parameterValue(parameter.getParameter_value())
						.parameterPosition(parameter.getParameter_position())
						.build());
			}
			categoryDto.getList().add(dto);
		}
		return new ArrayList<>(categories.values());
	}

	private List<PluginConfigurationDtoRoot> plugins() {
		List<PluginConfigurationDtoRoot> plugins = new ArrayList<>();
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
