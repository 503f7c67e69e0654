/*
 * Builds audit parameters describing a directory: its id as given, then the name, size, threshold,
 * root directory and device, each passed through the inherited getCustomName helper. The insertion
 * order of the LinkedHashMap fixes the order in which these appear.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DirectoryFormatter extends Formatter{

    private final String directoryIdKey = "directoryId";
    private final String directoryNameKey = "directoryName";
    private final String directorySizeKey = "directorySize";
    private final String directoryThresholdKey = "directoryThreshold";
    private final String rootDirectoryKey = "rootDirectory";
    private final String deviceKey = "device";

    @Override
    public LinkedHashMap<String, String> format(HashMap<String, String> map){
        try {
            String directoryId = map.get(directoryIdKey);
            String directoryName = map.get(directoryNameKey);
            String directorySize = map.get(directorySizeKey);
            String directoryThreshold = map.get(directoryThresholdKey);
            String rootDirectory = map.get(rootDirectoryKey);
            String device = map.get(deviceKey);

            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
            formattedMap.put(AuditParamsNames.DIRECTORY_ID.toString(), directoryId);
            formattedMap.put(AuditParamsNames.DIRECTORY_NAME.toString(), getCustomName(directoryName));
            formattedMap.put(AuditParamsNames.DIRECTORY_SIZE.toString(), getCustomName(directorySize));
            formattedMap.put(AuditParamsNames.DIRECTORY_THRESHOLD.toString(), getCustomName(directoryThreshold));
            formattedMap.put(AuditParamsNames.ROOT_DIRECTORY.toString(), getCustomName(rootDirectory));
            // The device value is stored under the device name parameter, the same one
            // DeviceFormatter uses for a device's own name.
            formattedMap.put(AuditParamsNames.DEVICE_NAME.toString(), getCustomName(device));

            return formattedMap;
        } catch (Exception e){
            log.error(e.getMessage(), e);
        }
        return new LinkedHashMap<>();
    }
}
