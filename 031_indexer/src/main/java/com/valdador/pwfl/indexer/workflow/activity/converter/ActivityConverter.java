package com.valdador.pwfl.indexer.workflow.activity.converter;

import com.valdador.pwfl.indexer.converter.AbstractConverter;
import com.valdador.pwfl.indexer.workflow.activity.model.ActivityModel;
import com.valdador.pwfl.workflow.activity.Activity;

/**
 * Interface for objects that can translate {@link Activity} and its nested models to {@link ActivityModel}
 */
public interface ActivityConverter extends AbstractConverter<Activity, ActivityModel> {

}
