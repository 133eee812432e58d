/*
 * Looks up a view id by its field name in the generated R.id class through reflection, and returns
 * -1 when no such public field exists or its value cannot be read as an integer.
 */
package com.velnorel.android.utils;

import com.velnorel.android.R;

import java.lang.reflect.Field;

public class ResourceIdHelper {
	public static int getIdByName(String name) {
		Class<com.velnorel.android.R.id> idClass = R.id.class;
		Field field;
		try {
			field = idClass.getField(name);
			String fieldValue = field.get(null).toString();
			return Integer.valueOf(fieldValue);
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		} catch (NumberFormatException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return -1;
	}
}
