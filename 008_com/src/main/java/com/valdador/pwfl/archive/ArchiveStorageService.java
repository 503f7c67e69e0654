/*
 * Declares the operations on archive storage: devices and the directories on them are created,
 * looked up by name or id, updated and deleted, and their space is read either from stored records
 * or from disk. Checked exceptions mark the refusals callers must handle. These are a device path
 * missing on disk, a missing device, too little space for a directory, and deletes of a root
 * directory, of a device that still holds directories or of a directory that still has document
 * classes. Most lookups also take a trailing list of field names.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.exception.DeviceNotExistOnDiskException;
import com.valdador.pwfl.archive.exception.DeviceNotFoundException;
import com.valdador.pwfl.archive.exception.NotEnoughSpaceOnDeviceException;
import com.valdador.pwfl.archive.exception.RemovingDeviceWithDirException;
import com.valdador.pwfl.archive.exception.RemovingDirWithDocClassException;
import com.valdador.pwfl.archive.exception.RemovingRootDirectoryException;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;

public interface ArchiveStorageService {

    void createDevice(Device device) throws DeviceNotExistOnDiskException;

    /**
     * Returns a Long, whereas createDevice returns nothing; addDirectory and createDirectory
     * follow the same split.
     */
    Long addDevice(Device device) throws DeviceNotExistOnDiskException;

    void createDirectory(Directory directory)
            throws DeviceNotFoundException, NotEnoughSpaceOnDeviceException;

    Long addDirectory(Directory directory)
            throws DeviceNotFoundException, NotEnoughSpaceOnDeviceException;

    void deleteDevice(String deviceName) throws RemovingDeviceWithDirException;

    void deleteDevice(Long id) throws RemovingDeviceWithDirException;

    void deleteDirectory(String dirName) throws RemovingRootDirectoryException,
            RemovingDirWithDocClassException;

    Device getDevice(String deviceName, String... fields);

    String getDirectoryPath(Directory dir);

    String resolveDirectoryPath(Directory dir, WfFile file);

    boolean isRootDirectory(Directory dir);

    List<Directory> getChildDirectories(Directory dir);

    /**
     * Declares no checked exception, unlike both deleteDevice overloads, so callers need not
     * handle the case of remaining directories.
     */
    void forceDeleteDeviceByName(String name);

    Directory getDirectory(String dirName, String... fields);

    List<Device> getAllDevices(String... fields);

    Device getDeviceById(Long id, String... fields);

    List<Directory> getAllDirectories(String... fields);

    void updateDevice(Device device);

    /**
     * Only this id-taking overload declares DeviceNotExistOnDiskException.
     */
    void updateDevice(Long id, Device device) throws DeviceNotExistOnDiskException;

    void updateDirectory(Directory dir);

    void updateDirectory(Long id, Directory dir);

    List<Directory> findDirectoriesByCriteria(DetachedCriteria criteria);

    Directory getDirectory(Long id, String... fields);

    List<Directory> getSubDirectories(Long id, String... fields);

    void deleteDirectory(Long id) throws RemovingRootDirectoryException,
            RemovingDirWithDocClassException;

    Device getDeviceForDocumentClass(Long id, String... fields);

    Long getDirectoryUsedSpaceFromDB(Directory dir);

    Long getDirectoryFreeSpaceFromDB(Directory dir);

    Long getDirectoryUsedSpaceOnDisc(Directory dir);

    Long getDirectoryFreeSpaceOnDisc(Directory dir);

    Map<Long, Long> getAllDirectoriesFreeSpaceFromDB();

    List<Directory> getDirectoriesForDevice(Long deviceID, String... fields);
}
