/*
 * Reflection wrapper around one target object. getFields lists instance field names up the class
 * chain. setFieldValue finds a field by name the same way, converts the value to the field's type
 * and writes it even when the field is private. Unknown names are ignored, and conversion or set
 * errors are printed and swallowed, so a caller can pass in every key of a JSON object or row.
 */
package com.drarolia.metroshare.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具: 按字段名给对象赋值(用于把JSON或数据库行填入实体)
 */
public class ReflactHelper {

	private Object obj;

	public ReflactHelper(Object obj) {
		this.obj = obj;
	}

	/**
	 * @return 对象的实例字段名(含父类,不含static字段)
	 */
	public String[] getFields() {
		List<String> names = new ArrayList<String>();
		Class<?> clazz = obj.getClass();
		// Stops before Object; subclass fields come first, and a name declared in both a class and
		// its parent appears twice.
		while (clazz != null && clazz != Object.class) {
			for (Field field : clazz.getDeclaredFields()) {
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// skipped.
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					names.add(field.getName());
				}
			}
			clazz = clazz.getSuperclass();
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 给字段赋值,值按字段类型转换(如"12"转为Integer,数字转为String)
	 */
	public void setFieldValue(String fieldName, Object value) {
		Field field = findField(fieldName);
		if (field == null) {
			return;
		}
		try {
			Object converted = convert(field.getType(), value);
			// A null value for a primitive field leaves the current value rather than letting set
			// throw.
			if (converted == null && field.getType().isPrimitive()) {
				return;
			}
			field.setAccessible(true);
			field.set(obj, converted);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Field findField(String fieldName) {
		Class<?> clazz = obj.getClass();
		// Searches from the runtime class upward, so a subclass field shadows a parent field of
		// the same name.
		while (clazz != null && clazz != Object.class) {
			try {
				return clazz.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
			}
		}
		return null;
	}

	private static Object convert(Class<?> type, Object value) {
		// JSONObject.NULL is treated the same as Java null.
		if (value == null || value == org.json.JSONObject.NULL) {
			return null;
		}
		if (type.isInstance(value)) {
			return value;
		}
		String text = value.toString();
		if (type == String.class) {
			return text;
		} else if (type == Integer.class || type == int.class) {
			// Numbers are narrowed directly, so 12.9 gives 12. Strings are trimmed and parsed, so
			// "12.9" throws and the field is left unchanged.
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
		} else if (type == Long.class || type == long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text.trim());
		} else if (type == Double.class || type == double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text.trim());
		} else if (type == Float.class || type == float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text.trim());
		} else if (type == Boolean.class || type == boolean.class) {
			// Only "true" in any case or "1" gives true; "yes" or "2" give false.
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		} else if (type == java.math.BigDecimal.class) {
			return new java.math.BigDecimal(text.trim());
		}
		// Other target types receive the raw value. A type mismatch then throws in field.set and
		// is caught in setFieldValue.
		return value;
	}
}
