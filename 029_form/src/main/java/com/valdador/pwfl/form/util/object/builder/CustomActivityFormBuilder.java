package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.CustomActivityForm;

/**
 * Builds a CustomActivityForm in which request variables take precedence over activity context
 * values that have the same key.
 */
public interface CustomActivityFormBuilder {
	
	/**
	 * <p>Build instance of {@link CustomActivityForm} from {@link ActivityForm} object.</p> 
	 * <p>Values of same keys in both maps: <b>variables</b> and <b>activityContext</b>, has been preserved from variables.</p>
	 * @param activityForm activityForm object to build
	 * @return customActivityForm built
	 */
	public CustomActivityForm build(ActivityForm activityForm);
	
}
