package com.valdador.pwfl.it.resource;

import java.io.Serializable;

public interface RightCreator extends ResourceManager {

	/**
	 * Add right to resource. Right will automatically removed when
	 * {@link #removeAll()} will be invoked.
	 * 
	 */
	Right addRight(String type, String resource, boolean isGroup);

	/**
	 * Fields are set only in the constructor and there are no setters, so a Right does not change
	 * after creation.
	 */
	static class Right implements Serializable {

		private String level;
		private String resource;
		private boolean group;

		public Right(String level, String resource, boolean isGroup) {
			this.level = level;
			this.resource = resource;
			this.group = isGroup;
		}

		public String getLevel() {
			return level;
		}

		public String getResource() {
			return resource;
		}

		public boolean isGroup() {
			return group;
		}

	}

}
