/*
 * Data access for Device, inheriting all operations from EditableDao with Long keys.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

public interface DeviceDao extends EditableDao<Device,Long>{

}
