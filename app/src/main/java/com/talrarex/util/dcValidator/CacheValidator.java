package com.talrarex.util.dcValidator;

import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches of data chooser validation, kept per activity while its form is being validated.
 */
public class CacheValidator {

	/**
	 * The values found invalid, per activity, and the variables each data chooser's criteria use.
	 */
	public static final class DataChooserCache {

		private static final DataChooserCache INSTANCE = new DataChooserCache();

		private final Map<String, Set<String>> invalidValues = new ConcurrentHashMap<>();
		private final Map<String, List<String>> criteria = new ConcurrentHashMap<>();

		private DataChooserCache() {
		}

		public static DataChooserCache get() {
			return INSTANCE;
		}

		public void addInvalidValue(String activityId, String value) {
			invalidValues.computeIfAbsent(activityId, id -> ConcurrentHashMap.newKeySet()).add(value);
		}

		public boolean isInvalidValue(String activityId, String value) {
			return invalidValues.getOrDefault(activityId, Set.of()).contains(value);
		}

		public void invalidateInvalidValuesCache(String activityId) {
			if (activityId != null) {
				invalidValues.remove(activityId);
			}
		}

		/**
		 * The variables a data chooser's parameters use, kept per variable, package version and
		 * process definition.
		 */
		public List<String> getDataChooserCriteria(String variableId, String packageId, String packageVersion,
				String processDefId, DataChooserDeclaration declaration) {
			String key = String.join("/", packageId, packageVersion, processDefId, variableId);
			return criteria.computeIfAbsent(key, k -> declaration.collectVariablesUsedInParameters());
		}

	}

}
