/*
 * Stand-in for com.valdador.plugin.pzmodule.api.saver.record.CustomRecordSaver of the PZ module plug-in's
 * API (no part of this program, served by no registry), written from its implementation (009_com's
 * CloseModule): the extension the module calls with the records chosen in an activity when it saves them.
 */
package com.valdador.plugin.pzmodule.api.saver.record;

import com.valdador.plugin.pzmodule.api.dto.configuration.ConfigurationDto;
import com.valdador.plugin.pzmodule.api.info.SaveInfo;
import com.valdador.plugin.pzmodule.api.record.Record;
import com.valdador.plugin.pzmodule.api.result.CustomSaveResult;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;

public interface CustomRecordSaver {

	CustomSaveResult save(SharkTransaction st, ConfigurationDto conf, SaveInfo info, List<Record> records);
}
