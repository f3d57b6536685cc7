/*
 * Converts between plain Java objects, Maps and org.json JSONObject/JSONArray values using
 * reflection over a class's declared fields and its get/is/set accessor methods. The object-to-Map
 * and object-to-JSON direction reads each field through its getter. The reverse direction builds
 * an instance with the no-argument constructor and pushes each value in through its setter,
 * recursing into nested beans, arrays, lists and maps. The JSON-to-collection helpers turn JSON
 * values into plain Lists and Maps. Failures are logged under TAG and wrapped in
 * TransformException subclasses.
 */
package com.drarolia.metroshare.express.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransformUtils {

    /**
     * Tag passed to every Log.d call here, so failures from all converters share one label.
     */
    private static final String TAG = "TransformUtils";

    /**
     * Object转Map的方法，通过getter方法读取属性值，值为null的属性不放入Map
     *
     * @param object
     * @param ignoreExceptionField true：找不到getter方法的属性直接跳过，false：抛出异常
     * @return
     */
    public static Map<String, Object> transform2Map(Object object, final boolean ignoreExceptionField) throws GetterNotFoundException, GetterInvocationException {
        // Null input yields null, while an object whose class declares no fields yields an empty
        // map.
        if (object == null) {
            return null;
        }
        //获取对象所有属性对象
        Field[] fields = object.getClass().getDeclaredFields();
        //最后要返回的结果
        Map<String, Object> map = new HashMap<>();
        // getDeclaredFields covers only fields declared on the runtime class itself, so fields
        // inherited from superclasses never reach the map.
        if (fields == null || fields.length <= 0) {
            return map;
        }
        for (Field field : fields) {
            String serialVersionUID = "serialVersionUID";
            // serialVersionUID is skipped because it has no getter and would otherwise trigger
            // GetterNotFoundException in strict mode.
            if (!serialVersionUID.equals(field.getName())) {
                String fieldName = field.getName();
                Class fieldType = field.getType();
                // Only the first character is raised, so field "url" gives getter name "getUrl".
                String fieldNameUppercase = initialUppercase(fieldName);
                Method getter;
                try {
                    String getterName = "get" + fieldNameUppercase;
                    // With no parameter types this finds only a zero-argument method declared
                    // directly on the class; getters inherited from a superclass are not found.
                    getter = object.getClass().getDeclaredMethod(getterName);
                } catch (NoSuchMethodException e) {
                    // Only boolean and Boolean fields get a second try with the "is" prefix; any
                    // other type goes straight to the skip-or-throw branch.
                    if (fieldType == boolean.class || fieldType == Boolean.class) {
                        try {
                            getter = object.getClass().getDeclaredMethod("is" + fieldNameUppercase);
                        } catch (NoSuchMethodException e1) {
                            // In lenient mode the field is silently left out; in strict mode the
                            // exception that is wrapped is the one for the get-prefixed name.
                            if (ignoreExceptionField) {
                                continue;
                            } else {
                                Log.d(TAG, "transform2Map(): 未找到getter方法", e);
                                throw new GetterNotFoundException(e);
                            }
                        }
                    } else {
                        if (ignoreExceptionField) {
                            continue;
                        } else {
                            Log.d(TAG, "transform2Map(): 未找到getter方法", e);
                            throw new GetterNotFoundException(e);
                        }
                    }
                }
                Object fieldValue;
                try {
                    // Any failure here aborts the whole conversion. This includes
                    // IllegalAccessException for a non-public getter and an exception thrown
                    // inside the getter.
                    fieldValue = getter.invoke(object);
                } catch (Exception e) {
                    Log.d(TAG, "transform2Map(): getter方法调用失败", e);
                    throw new GetterInvocationException(e);
                }
                // Null values are omitted, so the caller sees a null field and a skipped field the
                // same way: the key is absent.
                if (fieldValue != null) {
                    map.put(fieldName, fieldValue);
                }
            }
        }
        // Values are stored as the getters return them, so nested beans stay as their own types
        // rather than becoming maps.
        return map;
    }

    /**
     * 将对象的属性转换成JSONObject的属性和值，存放到JSONObject中
     *
     * @param object
     * @return
     */
    public static JSONObject jsonWithObject(Object object, boolean ignoreExceptionFields) throws JSONException, GetterNotFoundException, GetterInvocationException {
        if (object == null) {
            return null;
        }
        //最终要返回的结果
        JSONObject jsonObject = new JSONObject();
        //获取对象的Class对象
        Class clazz = object.getClass();
        //获取Class对象所表示的类的所有属性对象
        Field[] fields = clazz.getDeclaredFields();
        // The getter lookup below repeats the rules of transform2Map, so a change to accessor
        // naming has to be made in both methods.
        if (fields == null || fields.length <= 0) {
            return jsonObject;
        }
        //遍历对象的所有属性对象
        for (Field field : fields) {
            String serialVersionUID = "serialVersionUID";
            if (!serialVersionUID.equals(field.getName())) {
                String fieldNameUppercase = initialUppercase(field.getName());
                Method getter;
                try {
                    getter = clazz.getDeclaredMethod("get" + fieldNameUppercase);
                } catch (NoSuchMethodException e) {
                    if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                        try {
                            getter = clazz.getDeclaredMethod("is" + fieldNameUppercase);
                        } catch (NoSuchMethodException e1) {
                            if (ignoreExceptionFields) {
                                continue;
                            } else {
                                Log.d(TAG, "jsonWithObject(): 未找到getter方法", e);
                                throw new GetterNotFoundException(e);
                            }
                        }
                    } else {
                        if (ignoreExceptionFields) {
                            continue;
                        } else {
                            Log.d(TAG, "jsonWithObject(): 未找到getter方法", e);
                            throw new GetterNotFoundException(e);
                        }
                    }
                }
                Object fieldValue;
                try {
                    fieldValue = getter.invoke(object);
                } catch (Exception e) {
                    Log.d(TAG, "jsonWithObject(): getter方法调用失败", e);
                    throw new GetterInvocationException(e);
                }
                // Skipping nulls keeps the key absent instead of storing a JSON null.
                if (fieldValue == null) {
                    continue;
                }
                // The branch is chosen by the declared field type, not the runtime value: a List
                // field is wrapped in a JSONArray and a Map field in a JSONObject using org.json's
                // collection constructors.
                if (List.class.isAssignableFrom(field.getType())) {
                    jsonObject.put(field.getName(), new JSONArray((List) fieldValue));
                } else if (Map.class.isAssignableFrom(field.getType())) {
                    jsonObject.put(field.getName(), new JSONObject((Map) fieldValue));
                } else {
                    // Every other value, including nested beans, is handed to put unchanged.
                    jsonObject.put(field.getName(), fieldValue);
                }
            }
        }
        return jsonObject;
    }

    /**
     * 将传入的可变数目的键值对转换成JSONObject，相邻的从左到右依次是key与value的值
     *
     * @param keysAndValues
     * @return
     */
    public static JSONObject jsonWithKeysAndValues(Object... keysAndValues) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A null or empty argument list yields an empty JSONObject, never null.
        if (keysAndValues == null || keysAndValues.length <= 0) {
            return jsonObject;
        }
        int length = keysAndValues.length;
        //左右键值对必须成双成对
        if (length % 2 != 0) {
            // An odd count such as ("a", 1, "b") would leave "b" without a value, so it fails
            // before anything is put.
            throw new JSONException("参数错误，参数个数必须为偶数");
        }
        for (int i = 0; i < length; i += 2) {
            // Keys sit at even indexes and values at the following odd index: ("id", 7, "name",
            // "x") gives {"id":7,"name":"x"}. A repeated key overwrites the earlier value, and a
            // non-String key throws ClassCastException from the cast.
            jsonObject.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return jsonObject;
    }

    /**
     * 将传入的所有值存入到JSONArray中
     *
     * @param values
     * @return
     */
    public static JSONArray jsonArrayWithValues(Object... values) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (values == null || values.length <= 0) {
            return jsonArray;
        }
        for (Object value : values) {
            // Values are appended in argument order, so index i in the array is argument i.
            jsonArray.put(value);
        }
        return jsonArray;
    }

    public static JSONObject jsonWithMap(Map<String, Object> map) throws JSONException {
        // Null map gives null, not an empty object.
        if (map == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null entries are dropped rather than written as JSON null.
            if (value == null) {
                continue;
            }
            if (value instanceof Map) {
                // The nested map is cast unchecked to Map<String, Object>, so non-String keys
                // inside it fail with ClassCastException when the recursive call reads them as
                // String.
                result.put(key, jsonWithMap((Map<String, Object>) value));
            } else if (value instanceof List) {
                // Lists become a JSONArray through org.json's constructor, not through
                // jsonWithMap, so maps inside a list are converted by org.json.
                result.put(key, new JSONArray((List) value));
            } else if (value.getClass().isArray()) {
                result.put(key, value);
            } else {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * 通过Map构造指定类型的对象
     *
     * @param map       数据
     * @param clazz     构造类型
     * @param <OBJ_TYPE>
     * @return
     * @throws ConstructorNotFoundException
     */
    public static <OBJ_TYPE> OBJ_TYPE transform(Map<String, Object> map, Class<OBJ_TYPE> clazz) throws ConstructorNotFoundException, ConstructorInvocationException, SetterNotFoundException, SetterInvocationException {
        // Null map gives null before any constructor lookup.
        if (map == null) {
            return null;
        }
        Constructor<OBJ_TYPE> constructor;
        try {
            // getDeclaredConstructor finds the no-argument constructor even if it is not public;
            // if newInstance then cannot call it, that surfaces as ConstructorInvocationException.
            constructor = clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "transform(): 未找到默认无参构造方法", e);
            throw new ConstructorNotFoundException(e);
        }
        OBJ_TYPE instance;
        try {
            instance = constructor.newInstance();
        } catch (Exception e) {
            Log.d(TAG, "transform(): 调用无参构造方法失败", e);
            throw new ConstructorInvocationException(e);
        }
        // Declared fields drive the mapping: each field name is looked up as a map key, so map
        // keys without a matching field are ignored.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            Class fieldType = field.getType();
            Object value = map.get(fieldName);
            // Primitive fields are compared by their wrapper class. Array.newInstance(int.class,
            // 1) holds a default 0, which Array.get returns boxed as an Integer, so boxedType
            // becomes Integer.class. For reference types boxedType is the field type itself.
            Class boxedType = fieldType.isPrimitive() ? Array.get(Array.newInstance(fieldType, 1), 0).getClass() : fieldType;
            // Absent keys and values of an unmatched type are skipped, not converted. For example,
            // a Long 5L for an int field is not an Integer, so that field keeps its constructor
            // default.
            if (value == null || !(boxedType.isAssignableFrom(value.getClass()) || fieldType == value.getClass())) {
                continue;
            }
            Method setter;
            try {
                // The setter must be declared on clazz with exactly the field type as its
                // parameter. Unlike the getter side there is no lenient mode, so a matching value
                // with no setter aborts the whole conversion.
                setter = clazz.getDeclaredMethod("set" + initialUppercase(fieldName), fieldType);
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "transform(): 未找到setter方法", e);
                throw new SetterNotFoundException(e);
            }
            try {
                // For primitive parameters, invoke unboxes the wrapper value.
                setter.invoke(instance, value);
            } catch (Exception e) {
                Log.d(TAG, "transform(): 调用setter方法失败", e);
                throw new SetterInvocationException(e);
            }
        }
        return instance;
    }

    /**
     * 通过JSONObject构造指定类型的对象
     *
     * @param json  JSONObject
     * @param clazz 构造类型
     * @param <OBJ_TYPE>
     * @return
     * @throws ConstructorNotFoundException
     */
    public static <OBJ_TYPE> OBJ_TYPE transform(JSONObject json, Class<OBJ_TYPE> clazz) throws ConstructorNotFoundException, ConstructorInvocationException, JSONException, SetterNotFoundException, SetterInvocationException {
        // Recursive calls below pass in whatever JsonUtils returns; a null there comes back as
        // null and the field is skipped.
        if (json == null || clazz == null) {
            return null;
        }
        Constructor<OBJ_TYPE> constructor;
        try {
            constructor = clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "transform(): 未找到默认无参构造方法", e);
            throw new ConstructorNotFoundException(e);
        }
        OBJ_TYPE instance;
        try {
            instance = constructor.newInstance();
        } catch (Exception e) {
            Log.d(TAG, "transform(): 调用无参构造方法失败", e);
            throw new ConstructorInvocationException(e);
        }
        Field[] fields = clazz.getDeclaredFields();
        // Each field's declared type picks which JsonUtils accessor reads the value under the
        // field's name. A null result leaves the field at its constructor default.
        for (int i = 0, length = fields.length; i < length; i++) {
            Field field = fields[i];
            String fieldName = field.getName();
            Class fieldType = field.getType();
            Object value = null;
            // Short fields are read as integers and then narrowed with shortValue, so 70000
            // becomes 4464 (70000 − 65536).
            if (fieldType == int.class || fieldType == Integer.class || fieldType == short.class || fieldType == Short.class) {
                value = JsonUtils.getInteger(json, fieldName);
                if (value != null && (fieldType == short.class || fieldType == Short.class)) {
                    value = ((Number) value).shortValue();
                }
            } else if (fieldType == long.class || fieldType == Long.class) {
                value = JsonUtils.getLong(json, fieldName);
            } else if (fieldType == double.class || fieldType == Double.class || fieldType == float.class || fieldType == Float.class) {
                value = JsonUtils.getDouble(json, fieldName);
                // Float fields are read as doubles and narrowed, so a double such as 0.1 is stored
                // as the nearest float.
                if (value != null && (fieldType == float.class || fieldType == Float.class)) {
                    value = ((Number) value).floatValue();
                }
            } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                value = JsonUtils.getBoolean(json, fieldName);
            } else if (fieldType == String.class) {
                value = JsonUtils.getString(json, fieldName);
            } else if (fieldType == char.class || fieldType == Character.class) {
                // A char field accepts a Character or a string of exactly one character; "ab" or a
                // number leaves it unset.
                Object charObject = JsonUtils.getObject(json, fieldName);
                if (charObject instanceof Character) {
                    value = charObject;
                } else if (charObject instanceof String && ((String) charObject).length() == 1) {
                    value = ((String) charObject).charAt(0);
                }
            } else if (List.class.isAssignableFrom(fieldType)) {
                // The element type is not read from the field's generic signature, so nested
                // objects inside the list arrive as Map instances and nested arrays as Lists.
                JSONArray array = JsonUtils.getJSONArray(json, fieldName);
                value = transform2List(array, true);
            } else if (Map.class.isAssignableFrom(fieldType)) {
                JSONObject object = JsonUtils.getJSONObject(json, fieldName);
                // Because object has static type JSONObject, overload resolution picks
                // transform2Map(JSONObject, boolean), not the getter-based transform2Map(Object,
                // boolean).
                value = transform2Map(object, true);
            } else if (fieldType.isArray()) {
                // Passes the array class itself; transform2Array allocates the array with its
                // component type.
                value = transform2Array(JsonUtils.getJSONArray(json, fieldName), fieldType);
            } else if (fieldType.isEnum()) {
                Object object = JsonUtils.getObject(json, fieldName);
                int length1 = fieldType.getEnumConstants().length;
                for (int i1 = 0; i1 < length1; i1++) {
                    // Matches either an equal constant or a string equal to the constant's name(),
                    // compared case-sensitively; with no match the field stays unset.
                    if (fieldType.getEnumConstants()[i1].equals(object) || ((Enum) fieldType.getEnumConstants()[i1]).name().equals(object)) {
                        value = fieldType.getEnumConstants()[i1];
                        break;
                    }
                }
            } else {
                // Any other type is treated as a nested bean and built recursively from the
                // sub-object stored under the same name.
                value = transform(JsonUtils.getJSONObject(json, fieldName), fieldType);
            }
            // The setter is looked up only for non-null values, so a missing setter matters only
            // when the JSON supplies a value for that field.
            if (value != null) {
                Method setter;
                try {
                    setter = clazz.getDeclaredMethod("set" + initialUppercase(fieldName), fieldType);
                } catch (NoSuchMethodException e) {
                    Log.d(TAG, "transform(): 未找到setter方法", e);
                    throw new SetterNotFoundException(e);
                }
                try {
                    setter.invoke(instance, value);
                } catch (Exception e) {
                    Log.d(TAG, "transform(): 调用setter方法失败", e);
                    throw new SetterInvocationException(e);
                }
            }
        }
        return instance;
    }

    /**
     * 将字符串首字母大写，后面不变，如果字符串为null或空，则原样返回
     *
     * @param string
     * @return
     */
    private static String initialUppercase(String string) {
        // Null and empty strings pass through unchanged, which keeps the substring calls below in
        // range.
        if (string == null || string.length() == 0) {
            return string;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // "id" becomes "Id": the first character is upper-cased and the rest is appended as is.
        stringBuilder.append(string.substring(0, 1).toUpperCase());
        stringBuilder.append(string.substring(1));
        return stringBuilder.toString();
    }

    /**
     * 构造指定数组类型的对象数组，只支持一维数组
     *
     * @param array   JSONArray
     * @param clazz   数组的Class对象
     * @return
     */
    public static Object transform2Array(JSONArray array, Class clazz) {
        // Null input gives null rather than an empty array.
        if (array == null) {
            return null;
        }
        int length = array.length();
        Object result;
        // clazz may be either the array class (String[].class) or the element class
        // (String.class); both allocate an array of the element type with the JSON array's length.
        if (clazz.isArray()) {
            result = Array.newInstance(clazz.getComponentType(), length);//返回数组对象
        } else {
            result = Array.newInstance(clazz, length);//返回数组对象
        }
        for (int i = 0; i < length; i++) {
            Object item = JsonUtils.getObject(array, i);
            try {
                // JSONObject elements are built into element-type instances through transform,
                // while other items are stored raw.
                if (item instanceof JSONObject) {
                    Array.set(result, i, TransformUtils.transform((JSONObject) item, clazz.isArray() ? clazz.getComponentType() : clazz));
                } else {
                    Array.set(result, i, item);
                }
            } catch (Exception e) {
                // A failing element is logged and swallowed, for example when Array.set rejects a
                // mismatched type. Its slot keeps the array default (null or 0), so the result
                // always has the input length.
                Log.d(TAG, "transform2Array()出错: " + e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * 通过JSONArray构造List<指定类型>的对象
     *
     * @param array   JSONArray
     * @param clazz   要构造的元素类型
     * @param <OBJ_TYPE>
     * @return
     * @throws JSONException
     */
    public static <OBJ_TYPE> List<OBJ_TYPE> transform2List(JSONArray array, Class<OBJ_TYPE> clazz) throws JSONException, ConstructorNotFoundException, ConstructorInvocationException, SetterNotFoundException, SetterInvocationException {
        // Null input gives null; an empty array gives an empty list.
        if (array == null) {
            return null;
        }
        List<OBJ_TYPE> list = new ArrayList<>();
        OBJ_TYPE temp;
        JSONObject object;
        for (int i = 0, length = array.length(); i < length; i++) {
            // getJSONObject throws JSONException for any element that is not an object, which
            // aborts the whole list.
            object = array.getJSONObject(i);
            // Each element goes through the JSONObject overload of transform, so each one needs
            // the same no-argument constructor and setters.
            temp = transform(object, clazz);
            list.add(temp);
        }
        return list;
    }

    /**
     * Converts a JSONArray to a List. With deep true, nested arrays and objects become Lists and
     * Maps recursively; otherwise elements keep their org.json types.
     */
    public static List transform2List(JSONArray array, boolean deep) throws JSONException {
        if (array == null) {
            return null;
        }
        List list = new ArrayList<>();
        Object item;
        for (int i = 0, length = array.length(); i < length; i++) {
            // A JSON null entry is returned as JSONObject.NULL and is kept as is.
            item = array.get(i);
            if (deep) {
                if (item instanceof JSONArray) {
                    List deepList = transform2List((JSONArray) item, true);
                    if (deepList != null) {
                        list.add(deepList);
                    }
                } else if (item instanceof JSONObject) {
                    // The cast picks the JSONObject overload, so this recursion does not use
                    // getters.
                    Map deepMap = transform2Map((JSONObject) item, true);
                    if (deepMap != null) {
                        list.add(deepMap);
                    }
                } else {
                    list.add(item);
                }
            } else {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Copies each key of the JSONObject into a HashMap, recursing like the list variant when deep
     * is true.
     */
    public static Map<String, Object> transform2Map(JSONObject object, boolean deep) throws JSONException {
        if (object == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        // names() is null for an object with no keys, so an empty JSONObject yields an empty map.
        JSONArray names = object.names();
        if (names != null) {
            int length = names.length();
            String name;
            Object value;
            for (int i = 0; i < length; i++) {
                name = names.getString(i);
                // The result is a HashMap, so the JSON key order is not kept.
                value = object.get(name);
                if (deep) {
                    if (value instanceof JSONArray) {
                        List deepList = transform2List((JSONArray) value, true);
                        if (deepList != null) {
                            map.put(name, deepList);
                        }
                    } else if (value instanceof JSONObject) {
                        Map deepMap = transform2Map((JSONObject) value, true);
                        if (deepMap != null) {
                            map.put(name, deepMap);
                        }
                    } else {
                        map.put(name, value);
                    }
                } else {
                    map.put(name, value);
                }
            }
        }
        return map;
    }

    /**
     * 异常父类
     */
    public static class TransformException extends Exception {

        /**
         * Default message used by the no-argument and cause-only constructors.
         */
        private static final String MESSAGE = "从JSONObject构造Object出错";

        public TransformException() {
            super(MESSAGE);
        }

        public TransformException(String detailMessage) {
            super(detailMessage);
        }

        public TransformException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        /**
         * Keeps the generic MESSAGE, so the wrapped failure's own text is reachable only through
         * getCause().
         */
        public TransformException(Throwable throwable) {
            super(MESSAGE, throwable);
        }
    }


    /**
     * 默认无参构造方法未找到异常
     */
    public static class ConstructorNotFoundException extends TransformUtils.TransformException {

        /**
         * Each subclass fixes its own message and offers only no-argument and cause-only
         * constructors; catching TransformException covers all six.
         */
        private static final String MESSAGE = "未找到默认无参构造方法";

        public ConstructorNotFoundException() {
            super(MESSAGE);
        }

        public ConstructorNotFoundException(Throwable throwable) {
            super(MESSAGE, throwable);
        }
    }


    /**
     * setter方法未找到异常
     */
    public static class SetterNotFoundException extends TransformUtils.TransformException {

        /**
         * Thrown by both transform overloads when a value is present but no exact-type setter is
         * declared.
         */
        private static final String MESSAGE = "未找到setter方法";

        public SetterNotFoundException() {
            super(MESSAGE);
        }

        public SetterNotFoundException(Throwable throwable) {
            super(MESSAGE, throwable);
        }
    }


    /**
     * getter方法未找到异常
     */
    public static class GetterNotFoundException extends TransformUtils.TransformException {

        /**
         * Thrown only in strict mode, when the ignore flag of transform2Map or jsonWithObject is
         * false.
         */
        private static final String MESSAGE = "未找到getter方法";

        public GetterNotFoundException() {
            super(MESSAGE);
        }

        public GetterNotFoundException(Throwable throwable) {
            super(MESSAGE, throwable);
        }
    }


    /**
     * 调用构造方法异常
     */
    public static class ConstructorInvocationException extends TransformException {

        /**
         * Wraps failures from newInstance, such as a constructor that throws or cannot be
         * accessed.
         */
        private static final String MESSAGE = "调用构造方法出错";

        public ConstructorInvocationException() {
            super(MESSAGE);
        }

        public ConstructorInvocationException(Throwable throwable) {
            super(MESSAGE, throwable);
        }
    }


    /**
     * 调用setter方法异常
     */
    public static class SetterInvocationException extends TransformException {

        /**
         * Wraps failures from a setter call, including exceptions thrown inside the setter.
         */
        private static final String MESSAGE = "调用setter方法出错";

        public SetterInvocationException() {
            super(MESSAGE);
        }

        public SetterInvocationException(Throwable throwable) {
            super(MESSAGE, throwable);
        }
    }


    /**
     * 调用getter方法异常
     */
    public static class GetterInvocationException extends TransformException {

        /**
         * Wraps failures from a getter call; it is thrown in lenient mode too, since that mode
         * skips only missing getters.
         */
        private static final String MESSAGE = "调用getter方法出错";

        public GetterInvocationException() {
            super(MESSAGE);
        }

        public GetterInvocationException(Throwable throwable) {
            super(MESSAGE, throwable);
        }
    }

}
