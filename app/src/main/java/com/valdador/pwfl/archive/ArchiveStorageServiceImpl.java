/*
 * Manages archive storage devices and the directories made on them through the device, directory
 * and document class DAOs. Space is booked in two places: creating a directory takes its size from
 * the device's free space, and deleting it or changing its size gives space back or takes more.
 * Used space is worked out either from the database, by summing file sizes grouped by their
 * document class's directory, or by measuring the folder on disk. Directory paths are built
 * recursively from the device path through parent directories. Normal deletes refuse a device that
 * has directories and a directory that has subdirectories or document classes, while
 * forceDeleteDeviceByName drops document class tables and then the device.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.exception.DeviceNotExistOnDiskException;
import com.valdador.pwfl.archive.exception.DeviceNotFoundException;
import com.valdador.pwfl.archive.exception.NotEnoughSpaceOnDeviceException;
import com.valdador.pwfl.archive.exception.RemovingDeviceWithDirException;
import com.valdador.pwfl.archive.exception.RemovingDirWithDocClassException;
import com.valdador.pwfl.archive.exception.RemovingRootDirectoryException;
import com.valdador.pwfl.i18n.MessageHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Devices (folders on disk, with a size) and the directories made on them (each with a size taken
 * from its device's free space, under the device or under a parent directory). Sizes are in MB; a
 * directory's used space is the size of the files of its document classes.
 */
@Service("archiveStorageService")
public class ArchiveStorageServiceImpl implements ArchiveStorageService {

	/**
	 * Byte totals are divided by this with integer division, so 1572864 bytes (1.5 MB) counts as
	 * 1.
	 */
	private static final long MB = 1024L * 1024L;

	@Autowired
	private DeviceDao deviceDao;

	@Autowired
	private DirectoryDao directoryDao;

	@Autowired
	private DocumentClassDao documentClassDao;

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	@Transactional
	public void createDevice(Device device) throws DeviceNotExistOnDiskException {
		// The path must be non-blank and an existing folder before anything is saved; a null path
		// counts as blank.
		checkOnDisk(device.getDevicePath());
		// A new device starts with all of its size free unless the caller gave a free space.
		if (device.getDeviceFreeSpace() == null) {
			device.setDeviceFreeSpace(device.getDeviceSize());
		}
		deviceDao.save(device);
	}

	private void checkOnDisk(String path) throws DeviceNotExistOnDiskException {
		if (StringUtils.isBlank(path) || !new File(path).isDirectory()) {
			throw new DeviceNotExistOnDiskException("Ścieżka urządzenia nie istnieje na dysku: " + path);
		}
	}

	@Override
	@Transactional
	public Long addDevice(Device device) throws DeviceNotExistOnDiskException {
		createDevice(device);
		// The id is the one set by the save inside createDevice.
		return device.getId();
	}

	/** The directory's size leaves its device's free space; its folder is made on disk. */
	@Override
	@Transactional
	public void createDirectory(Directory directory) throws DeviceNotFoundException, NotEnoughSpaceOnDeviceException {
		// The device is reloaded by id so that the stored device's free space is checked and
		// reduced, not the caller's copy; a missing device or device id throws
		// DeviceNotFoundException.
		Device device = directory.getDevice() == null || directory.getDevice().getId() == null ? null
				: deviceDao.get(directory.getDevice().getId());
		if (device == null) {
			throw new DeviceNotFoundException(MessageHelper.getMessage("Wybrane_urzadzenie_nie_istnieje_juz_w_systemie"));
		}
		// A null size counts as 0, so a directory without a size always fits.
		long size = directory.getDirectorySize() == null ? 0L : directory.getDirectorySize();
		// With 100 free, a size of 120 throws and a size of 100 passes, leaving the device at 0
		// free.
		if (device.getDeviceFreeSpace() == null || device.getDeviceFreeSpace() < size) {
			throw new NotEnoughSpaceOnDeviceException(MessageHelper.getMessage("Brak_miejsca_na_wskazanym_urzadzeniu"));
		}
		// The loaded device is set before the name check, because for a top-level directory that
		// check reads directory.getDevice().getId().
		directory.setDevice(device);
		if (directoryDao.directoryWithNameAlreadyExists(directory)) {
			throw new IllegalArgumentException(MessageHelper.getMessage("Katalog_o_podanej_nazwie_juz_istnieje_dla_wybranego_urzadzenia"));
		}
		// Free space is reduced only after every check has passed.
		device.setDeviceFreeSpace(device.getDeviceFreeSpace() - size);
		// A new directory starts with all of its size free unless the caller gave a free space.
		if (directory.getDirectoryFreeSpace() == null) {
			directory.setDirectoryFreeSpace(size);
		}
		directoryDao.save(directory);
		// The folder is made after the save, with mkdirs also creating any missing parent folders;
		// for a saved directory the path is rebuilt from the stored row.
		new File(getDirectoryPath(directory)).mkdirs();
	}

	@Override
	@Transactional
	public Long addDirectory(Directory directory) throws DeviceNotFoundException, NotEnoughSpaceOnDeviceException {
		createDirectory(directory);
		return directory.getId();
	}

	@Override
	@Transactional
	public void deleteDevice(String deviceName) throws RemovingDeviceWithDirException {
		// An unknown name gives null, which delete ignores without error.
		delete(getDevice(deviceName));
	}

	@Override
	@Transactional
	public void deleteDevice(Long id) throws RemovingDeviceWithDirException {
		delete(deviceDao.get(id));
	}

	/**
	 * A null device returns quietly, so deleting an unknown id or name does nothing.
	 */
	private void delete(Device device) throws RemovingDeviceWithDirException {
		if (device == null) {
			return;
		}
		// Any directory blocks the delete; forceDeleteDeviceByName removes a device that still has
		// directories.
		if (!device.getDirectories().isEmpty()) {
			throw new RemovingDeviceWithDirException("Urządzenie " + device.getDeviceName() + " posiada katalogi");
		}
		deviceDao.delete(device);
	}

	@Override
	@Transactional
	public void deleteDirectory(String dirName) throws RemovingRootDirectoryException, RemovingDirWithDocClassException {
		delete(getDirectory(dirName));
	}

	@Override
	@Transactional
	public void deleteDirectory(Long id) throws RemovingRootDirectoryException, RemovingDirWithDocClassException {
		delete(directoryDao.get(id));
	}

	/** A directory that is the parent of others, or holds document classes, stays. */
	private void delete(Directory dir) throws RemovingRootDirectoryException, RemovingDirWithDocClassException {
		if (dir == null) {
			return;
		}
		// isRootDirectory is true when the directory has child directories, so any parent is
		// refused.
		if (isRootDirectory(dir)) {
			throw new RemovingRootDirectoryException("Katalog " + dir.getDirectoryName() + " posiada podkatalogi");
		}
		if (dir.getDocClasses() != null && !dir.getDocClasses().isEmpty()) {
			throw new RemovingDirWithDocClassException("Katalog " + dir.getDirectoryName() + " posiada klasy dokumentów");
		}
		Device device = dir.getDevice();
		// The directory's size goes back to its device: with 20 free and a size of 30, the device
		// ends at 50. Nested directories also took their size from the device when created, so
		// they give it back there too.
		if (device != null && dir.getDirectorySize() != null) {
			device.setDeviceFreeSpace(device.getDeviceFreeSpace() + dir.getDirectorySize());
		}
		directoryDao.delete(dir);
	}

	@Override
	@Transactional(readOnly = true)
	public Device getDevice(String deviceName, String... fields) {
		return deviceDao.getByField("deviceName", deviceName, fields);
	}

	/** The device's path, or the parent directory's path, and the directory's name. */
	@Override
	@Transactional(readOnly = true)
	public String getDirectoryPath(Directory dir) {
		// A saved directory is read back from the DAO, so unsaved changes on the argument are
		// ignored. A device path /data, a parent a and a directory b give /data/a/b, joined with
		// the platform separator. A top-level directory needs its device set.
		Directory directory = dir.getId() == null ? dir : directoryDao.get(dir.getId());
		String parent = directory.getRootDir() != null ? getDirectoryPath(directory.getRootDir())
				: directory.getDevice().getDevicePath();
		return parent + File.separator + directory.getDirectoryName();
	}

	/** Where the file lies: its own path when it has one, else the directory's. */
	@Override
	@Transactional(readOnly = true)
	public String resolveDirectoryPath(Directory dir, WfFile file) {
		if (file != null && StringUtils.isNotBlank(file.getPath())) {
			return file.getPath();
		}
		return getDirectoryPath(dir);
	}

	@Override
	@Transactional(readOnly = true)
	public boolean isRootDirectory(Directory dir) {
		// Child directories are those whose rootDir is this directory's id.
		return !getChildDirectories(dir).isEmpty();
	}

	@Override
	@Transactional(readOnly = true)
	public List<Directory> getChildDirectories(Directory dir) {
		return getSubDirectories(dir.getId());
	}

	/** The device goes with its directories, their document classes and those classes' index tables. */
	@Override
	@Transactional
	public void forceDeleteDeviceByName(String name) {
		Device device = getDevice(name);
		if (device == null) {
			return;
		}
		// Every document class table under each of the device's directories is dropped before the
		// device row is deleted; no free space is recounted because the device itself goes.
		for (Directory dir : device.getDirectories()) {
			if (dir.getDocClasses() != null) {
				for (DocumentClass dc : dir.getDocClasses()) {
					documentClassDao.deleteDocClassTable(dc.getId());
				}
			}
		}
		deviceDao.delete(device);
	}

	@Override
	@Transactional(readOnly = true)
	public Directory getDirectory(String dirName, String... fields) {
		return directoryDao.getByField("directoryName", dirName, fields);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Device> getAllDevices(String... fields) {
		return deviceDao.getAll(fields);
	}

	@Override
	@Transactional(readOnly = true)
	public Device getDeviceById(Long id, String... fields) {
		return deviceDao.get(id, fields);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Directory> getAllDirectories(String... fields) {
		return directoryDao.getAll(fields);
	}

	@Override
	@Transactional
	public void updateDevice(Device device) {
		// The whole object goes to the DAO with no path check and no free space bookkeeping,
		// unlike the overload that takes an id.
		deviceDao.update(device);
	}

	/** A changed size changes the free space by as much. */
	@Override
	@Transactional
	public void updateDevice(Long id, Device device) throws DeviceNotExistOnDiskException {
		// The path is checked before the stored device is loaded.
		checkOnDisk(device.getDevicePath());
		Device stored = deviceDao.get(id);
		// Free space moves with the size: stored size 500 with 200 free, changed to 600, leaves
		// 300 free; changed to 400, it leaves 100.
		if (device.getDeviceSize() != null && stored.getDeviceSize() != null) {
			stored.setDeviceFreeSpace(stored.getDeviceFreeSpace() + device.getDeviceSize() - stored.getDeviceSize());
		}
		// The stored entity is managed, so these values are written at commit; the caller's free
		// space is never copied.
		stored.setDeviceName(device.getDeviceName());
		stored.setDevicePath(device.getDevicePath());
		stored.setDeviceSize(device.getDeviceSize());
	}

	@Override
	@Transactional
	public void updateDirectory(Directory dir) {
		// The whole object goes to the DAO with no free space bookkeeping on the device.
		directoryDao.update(dir);
	}

	/** A changed size takes from, or gives back to, the device's free space. */
	@Override
	@Transactional
	public void updateDirectory(Long id, Directory dir) {
		Directory stored = directoryDao.get(id);
		Device device = stored.getDevice();
		if (dir.getDirectorySize() != null && stored.getDirectorySize() != null && device != null) {
			// With 10 free on the device, growing a directory from 50 to 70 gives 10 - 70 + 50 =
			// -10; shrinking it from 50 to 40 gives 20.
			long free = device.getDeviceFreeSpace() - dir.getDirectorySize() + stored.getDirectorySize();
			// The error is thrown only when the directory grows, so shrinking is allowed even
			// while the device's free space is negative.
			if (free < 0 && dir.getDirectorySize() > stored.getDirectorySize()) {
				throw new IllegalArgumentException(MessageHelper.getMessage("Brak_miejsca_na_wskazanym_urzadzeniu"));
			}
			device.setDeviceFreeSpace(free);
		}
		// The device and directoryFreeSpace keep their stored values; only these four fields are
		// taken from the argument.
		stored.setDirectoryName(dir.getDirectoryName());
		stored.setDirectorySize(dir.getDirectorySize());
		stored.setDirectoryThreshold(dir.getDirectoryThreshold());
		stored.setRootDir(dir.getRootDir());
	}

	@Override
	@Transactional(readOnly = true)
	public List<Directory> findDirectoriesByCriteria(DetachedCriteria criteria) {
		return directoryDao.findByCriteria(criteria);
	}

	@Override
	@Transactional(readOnly = true)
	public Directory getDirectory(Long id, String... fields) {
		return directoryDao.get(id, fields);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Directory> getSubDirectories(Long id, String... fields) {
		// Subdirectories are matched on their rootDir id.
		return directoryDao.findByProperty("rootDir.id", id, null, null, fields);
	}

	@Override
	@Transactional(readOnly = true)
	public Device getDeviceForDocumentClass(Long id, String... fields) {
		// JOIN_DEVICE loads the class together with its directory path; null comes back when the
		// class, its directory or that directory's device is missing, and otherwise the device is
		// reloaded with the requested fields.
		DocumentClass dc = documentClassDao.get(id, DocumentClass.JOIN_DEVICE);
		if (dc == null || dc.getDirectory() == null || dc.getDirectory().getDevice() == null) {
			return null;
		}
		return deviceDao.get(dc.getDirectory().getDevice().getId(), fields);
	}

	@Override
	@Transactional(readOnly = true)
	public Long getDirectoryUsedSpaceFromDB(Directory dir) {
		// The map has an entry only when the directory has files, so a directory with none reports
		// 0.
		Long used = usedSpaceFromDB(dir.getId()).get(dir.getId());
		return used == null ? 0L : used;
	}

	@Override
	@Transactional(readOnly = true)
	public Long getDirectoryFreeSpaceFromDB(Directory dir) {
		// Free space is the directory size minus what its files use: a size of 100 with 30 used
		// gives 70.
		return size(dir) - getDirectoryUsedSpaceFromDB(dir);
	}

	@Override
	@Transactional(readOnly = true)
	public Long getDirectoryUsedSpaceOnDisc(Directory dir) {
		File folder = new File(getDirectoryPath(dir));
		// sizeOfDirectory counts the bytes of the folder and everything under it, and the MB
		// result is truncated; a folder that does not exist counts as 0.
		return folder.isDirectory() ? FileUtils.sizeOfDirectory(folder) / MB : 0L;
	}

	@Override
	@Transactional(readOnly = true)
	public Long getDirectoryFreeSpaceOnDisc(Directory dir) {
		return size(dir) - getDirectoryUsedSpaceOnDisc(dir);
	}

	private long size(Directory dir) {
		// For a saved directory the stored size is used, not the argument's.
		Long size = dir.getId() == null ? dir.getDirectorySize() : directoryDao.get(dir.getId()).getDirectorySize();
		return size == null ? 0L : size;
	}

	@Override
	@Transactional(readOnly = true)
	public Map<Long, Long> getAllDirectoriesFreeSpaceFromDB() {
		// One grouped query covers every directory; a directory with no files counts as 0 used.
		Map<Long, Long> used = usedSpaceFromDB(null);
		Map<Long, Long> free = new HashMap<>();
		for (Directory dir : directoryDao.getAll()) {
			long size = dir.getDirectorySize() == null ? 0L : dir.getDirectorySize();
			free.put(dir.getId(), size - used.getOrDefault(dir.getId(), 0L));
		}
		return free;
	}

	/** MB the files of each directory's document classes take, by directory id; of the given directory only when one is given. */
	@SuppressWarnings("unchecked")
	private Map<Long, Long> usedSpaceFromDB(Long directoryId) {
		// File sizes are summed per directory id of their document class, with the join made
		// through the dc alias; the sum is divided by MB afterwards, so the sizes are taken as
		// bytes.
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class).createAlias("documentClass", "dc")
				.setProjection(Projections.projectionList().add(Projections.groupProperty("dc.directory.id"))
						.add(Projections.sum("size")));
		if (directoryId != null) {
			dc.add(Restrictions.eq("dc.directory.id", directoryId));
		}
		List<Object[]> rows = dc.getExecutableCriteria(sessionFactory.getCurrentSession()).list();
		Map<Long, Long> used = new HashMap<>();
		for (Object[] row : rows) {
			// Truncation applies to each directory's total, not to each file: three files of 0.6
			// MB make 1.8 MB, which counts as 1. A null sum counts as 0.
			used.put((Long) row[0], row[1] == null ? 0L : ((Number) row[1]).longValue() / MB);
		}
		return used;
	}

	@Override
	@Transactional(readOnly = true)
	public List<Directory> getDirectoriesForDevice(Long deviceID, String... fields) {
		// The DAO returns the directories sorted by name.
		return directoryDao.getDirectoriesForDevice(deviceID, fields);
	}
}
