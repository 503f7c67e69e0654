package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.UserTableFilterField;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface UserTableFilterFieldBuilder {

    /**
     * fieldName becomes the component name and label is shown above it.
     */
    public UserTableFilterField build(ActivityInfo activityInfo, String label, String fieldName);

}
