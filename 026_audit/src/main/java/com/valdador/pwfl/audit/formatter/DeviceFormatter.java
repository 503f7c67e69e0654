/*
 * Builds audit parameters for a device. The id is copied as given, while the name, path and size
 * each pass through the inherited getCustomName helper before they are stored.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DeviceFormatter extends Formatter {

    private final String deviceIdKey = "deviceId";
    private final String deviceNameKey = "deviceName";
    private final String devicePathKey = "devicePath";
    private final String deviceSizeKey = "deviceSize";

    @Override
    public LinkedHashMap<String, String> format (HashMap<String, String> map){
        try {
            String deviceId = map.get(deviceIdKey);
            String deviceName = map.get(deviceNameKey);
            String devicePath = map.get(devicePathKey);
            String deviceSize = map.get(deviceSizeKey);

            // An exception at any step, including one inside getCustomName, throws away this
            // partly built map, and the empty map below is returned instead.
            LinkedHashMap<String, String> formattedMap = new LinkedHashMap<>();
            formattedMap.put(AuditParamsNames.DEVICE_ID.toString(), deviceId);
            formattedMap.put(AuditParamsNames.DEVICE_NAME.toString(), getCustomName(deviceName));
            formattedMap.put(AuditParamsNames.DEVICE_PATH.toString(), getCustomName(devicePath));
            formattedMap.put(AuditParamsNames.DEVICE_SIZE.toString(), getCustomName(deviceSize));

            return formattedMap;
        } catch (Exception e){
            log.error(e.getMessage(), e);
        }
        return new LinkedHashMap<>();
    }
}
