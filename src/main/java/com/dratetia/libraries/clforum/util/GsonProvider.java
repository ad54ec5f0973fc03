/*
 * Hands out two lazily built, cached Gson instances that read and write dates as year-month-day.
 * The second also ignores fields named lucky or task_info.
 */
package com.dratetia.libraries.clforum.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {

	private static Gson plainGson;
	private static Gson excludeGson;

	public static Gson getPlainGson() {
		if (plainGson == null) {
			plainGson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		}
		return plainGson;
	}

	public static Gson getExcludeGson() {
		if (excludeGson == null) {
			GsonExclusion exclusion = new GsonExclusion();
			excludeGson = new GsonBuilder().setDateFormat("yyyy-MM-dd").
					setExclusionStrategies(exclusion).create();
		}
		return excludeGson;
	}

	static class GsonExclusion implements ExclusionStrategy {

		@Override
		public boolean shouldSkipField(FieldAttributes fieldAttributes) {
			// Matching uses the field name alone, so either name is skipped in every class, both
			// when serializing and when deserializing.
			return "lucky".equals(fieldAttributes.getName()) ||
					"task_info".equals(fieldAttributes.getName());
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}
}
