/*
 * Contract for building the received websocket file field, together with a check for whether it
 * should be built at all.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.documents.ReceivedWebsocketFileField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface ReceivedWebsocketFileFieldBuilder {

    ReceivedWebsocketFileField build(ActivityInfo activityInfo);

    Boolean shouldBuild();

}
