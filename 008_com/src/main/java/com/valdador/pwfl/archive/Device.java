/*
 * JPA entity for a storage device row in pm_devices, holding its name, path, size, free space and
 * the directories placed on it. Annotations sit on getters, so the provider reads and writes
 * through the accessors, and the id comes from the pm_devices_id_seq sequence. The directories set
 * is the inverse side of Directory's device link and is created empty on first read.
 */
package com.valdador.pwfl.archive;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

@Entity
@Table(name = "pm_devices")
@AllArgsConstructor
@Builder
@SequenceGenerator(name = "pm_devices_id_seq", sequenceName = "pm_devices_id_seq")
public class Device {

    /**
     * Name of the directories association, matching the getDirectories property.
     */
    public static final String JOIN_DIRECTORIES = "directories";

    private Long id;
    private String deviceName;
    private String devicePath;
    private Long deviceSize;
    private Long deviceFreeSpace;

    private Set<Directory> directories;

    public Device(Long id) {
        this.id = id;
    }

    public Device() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_devices_id_seq")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The builder and all-args constructor assign fields directly and skip this cleaning.
     */
    public void setDeviceName(String deviceName) {
        // Strips every HTML tag, then unescapes entities, so plain text is stored:
        // "<b>A&amp;B</b>" becomes "A&B".
        this.deviceName = deviceName != null
                ? StringEscapeUtils.unescapeHtml4(Jsoup.clean(deviceName, Safelist.none()))
                : null;
    }

    public String getDevicePath() {
        return devicePath;
    }

    public void setDevicePath(String devicePath) {
        this.devicePath = devicePath;
    }

    public Long getDeviceSize() {
        return deviceSize;
    }

    public void setDeviceSize(Long deviceSize) {
        this.deviceSize = deviceSize;
    }

    public Long getDeviceFreeSpace() {
        return deviceFreeSpace;
    }

    public void setDeviceFreeSpace(Long deviceFreeSpace) {
        this.deviceFreeSpace = deviceFreeSpace;
    }

    /**
     * CascadeType.ALL passes persist, merge and remove from a device on to its directories;
     * JsonIgnore keeps the lazy set out of JSON output.
     */
    @JsonIgnore
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.ALL}, mappedBy = "device")
    public Set<Directory> getDirectories() {
        if (directories == null) {
            directories = new HashSet<>();
        }
        return directories;
    }

    public void setDirectories(Set<Directory> directories) {
        this.directories = directories;
    }

    /**
     * Updates only this side; Directory.device owns the mapping, so the directory must also get
     * setDevice(this) for the link to be saved.
     */
    public void addDirectory(Directory dir) {
        this.getDirectories().add(dir);
    }

}
