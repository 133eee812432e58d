/*
 * Reads and writes JSON for the screens' server answers, using Gson for typed parsing and
 * validation and org.json for field lookups. The core readers check the shape of a text
 * (isValidJsonObject, isJson), look up "error" or another field, and map text to model types
 * through fromJson and a TypeToken. BaseRecord models go through recordToJson, which writes dates
 * with DateAdapter, and parseRecords, which fills their column maps. Most one-line methods at the
 * end forward to these readers under other names; the few that combine or compare results are
 * noted where they stand. No method keeps state, and each call builds its own Gson or parser.
 */
package com.velnorel.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velnorel.android.model.CustomizableLayoutJsonEntity;
import com.velnorel.android.model.CustomizableListViewJsonEntity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.model.ResultRecordBean;
import com.velnorel.android.model.crm.account.DynamicAccountExpandableListViewJsonEntity;
import com.velnorel.android.model.workteam.BaseRecord;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for json object and array string.
 *
 */
public class JsonUtils
{
    /**
     * Parse json string and judge top level node is json object.
     * @param jsonString
     * @return Boolean result. True - json object : False - not a json format string.
     */
    public static boolean isValidJsonObject(String jsonString)
    {
        // Blank text is rejected before parsing. Parsed text counts only when its top level is an
        // object, so an array or a bare value gives false, and a syntax error is caught and also
        // gives false.
        if (jsonString == null || "".equals(jsonString.trim()))
        {
            return false;
        }
        boolean result = false;
        try
        {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(jsonString);
            result = element.isJsonObject();
        }
        catch (JsonSyntaxException e)
        {
            return result;
        }
        return result;
    }

    /**
     * Converts the given Java Object into JSON(String representation)
     *
     * @param object
     *            Java POJO(must convert specific object).
     * @return the String representation of Json.
     */
    public static String toJsonString(Object object)
    {
        // serializeNulls writes null fields as JSON null instead of leaving them out; toJson
        // further down uses a default Gson and drops them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(object);
    }

    public static List<JSONObject> toJsonObjectList(JSONArray jsonArray) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        // getJSONObject throws JSONException for an element that is not an object, so one such
        // element fails the whole conversion.
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getJSONObject(i));
        }
        return list;
    }

    public static Boolean hasErrorField(String json){
        Boolean has = false;
        // Gson validates first, so anything that is not a JSON object gives false. If org.json
        // then rejects text that Gson accepted, the exception is printed and the true set
        // beforehand is returned.
        if (isValidJsonObject(json)) {
            has = true;
            try {
                JSONObject jo = new JSONObject(json);
                has = jo.has("error");
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return has;

    }
    /**
     * 是否包含某个字段.
     *
     * @param string
     * @param field
     * @return
     */
    public static Boolean hasField(String string, String field) {
        Boolean has = false;
        // Same checks as hasErrorField, with the field name supplied by the caller.
        if (isValidJsonObject(string)) {
            has = true;
            try {
                JSONObject jo = new JSONObject(string);
                has = jo.has(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return has;
    }

    /**
     * Return error message.
     * @param string
     * @return
     */
    public static String getErrorMessage(String string)
    {
        String errorMessage = "";
        try
        {
            // Returns "" when the text does not parse as an object or has no "error" key.
            // getString turns a value that is not text into its text form.
            JSONObject jo = new JSONObject(string);
            if (jo.has("error"))
            {
                errorMessage = jo.getString("error");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return errorMessage;
    }

    public static String getErrorOrFallback(String string, String fallback)
    {
        // Traced results: {"error":"Denied"} gives "Denied", and {"error":""} with fallback "Save
        // failed" gives "Save failed". With no "error" key the translated default is kept. Text
        // that does not parse returns the translated default and ignores the fallback. A null or
        // empty fallback never replaces anything.
        String errorMessage = LanguageManager.translate("checkPrivilegeFailed");
        try
        {
            JSONObject jo = new JSONObject(string);
            if (jo.has("error"))
            {
                errorMessage = jo.getString("error");
            }
            if (errorMessage.length()<1 && fallback != null && !"".equals(fallback))
            {
				errorMessage = fallback;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return errorMessage;
    }
    
    /**
     * 获取某个字段的值.
     * @param string
     * @param fieldName
     * @return
     */
    public static String getFieldValue(String string, String fieldName)
    {
        String fieldValue = "";
        try
        {
            // Gives "" both when the field is missing and when the text is not an object, so a
            // caller cannot tell either case from a field that holds empty text.
            JSONObject jo = new JSONObject(string);
            if (jo.has(fieldName))
            {
                fieldValue = jo.getString(fieldName);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return fieldValue;
    }
    
    public static Map<String, String> parseStringMap(String json)
    {
        return fromJson(json, new TypeToken<Map<String, String>>(){});
    }
    
    public static Map<String, LayoutField> parseLayoutFieldMap(String json)
    {
        // LinkedHashMap keeps the fields in the order they appear in the JSON, which a plain
        // HashMap would not.
        return fromJson(json,
                new TypeToken<LinkedHashMap<String, LayoutField>>(){});
    }
    
    public static DynamicListViewJsonEntity parseDynamicListView(String json)
    {
        return fromJson(json, new TypeToken<DynamicListViewJsonEntity>(){});
    }
    
    public static DynamicAccountExpandableListViewJsonEntity parseDynamicAccountListView(
            String json)
    {
        return fromJson(json,
                new TypeToken<DynamicAccountExpandableListViewJsonEntity>(){});
    }
    
    public static CustomizableLayoutJsonEntity parseCustomizableLayout(String str){
    	return fromJson(str, new TypeToken<CustomizableLayoutJsonEntity>(){});
    }
     
    public static CustomizableListViewJsonEntity parseCustomizableListView(String str){
    	return fromJson(str, new TypeToken<CustomizableListViewJsonEntity>(){});
    }
    
    public static List<ResultRecordBean> parseResultRecords(String json){
        return fromJson(json, new TypeToken<List<ResultRecordBean>>(){});
    }
    
    /**
     * The anonymous TypeToken subclasses at the call sites keep the full generic type, such as
     * Map<String, String>, which a Class object cannot carry. Malformed text makes Gson throw
     * JsonSyntaxException, which passes on to the caller of every typed reader.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken)
    {
        Gson gson = new Gson();
        return gson.fromJson(json, typeToken.getType());
    }
    
    /**
     * 转换当前的模型实例，把属性转换为json.
     * 
     * @return json串.
     */
    public static <T extends BaseRecord> String recordToJson(T t)
    {
        // Serializes the record's getColumns() value rather than the record itself. The adapter is
        // registered for the whole Date hierarchy, so Date subclasses among the values are written
        // by it too, and null values are kept.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeHierarchyAdapter(Date.class, new DateAdapter());
        Gson gson = builder.serializeNulls().create();
        return gson.toJson(t.getColumns());
    }
    
    /**
     * 将json转换为记录的集合.
     * 
     * @param json
     *            json string.
     * @return 记录集合, json为空时返回null.
     */
    public static <T extends BaseRecord> List<T> parseRecords(String json,
            Class<T> clazz)
    {
        List<T> result = null;
        // Blank text returns null, not an empty list; any other text must be a JSON array of
        // objects.
        if (json == null || "".equals(json.trim()))
        {
            return result;
        }
        // 获取到所有的jsonArray
        List<Map<String, Object>> data = fromJson(json,
                new TypeToken<List<Map<String, Object>>>(){});
        result = new ArrayList<T>();
        // 处理数据并且返回结果.
        for (Map<String, Object> tempMap : data)
        {
            try
            {
                // newInstance needs an accessible no-argument constructor. A record that cannot be
                // created is printed and skipped, so the list can be shorter than the array.
                T tb = clazz.newInstance();
                tb.setColumns(tempMap);
				result.add(tb);
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Raw-typed adapter pair that stores a Date as epoch milliseconds. serialize writes new
     * Date(0) as the string "0", and deserialize reads a number or a numeric string back through
     * getAsLong.
     */
    static class DateAdapter implements JsonDeserializer, JsonSerializer{

		  @Override
		  public Object deserialize(JsonElement je, Type type,
		      JsonDeserializationContext jdc) throws JsonParseException {

		    return deserializeDate(je, type, jdc);
		  }

		  @Override
		public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
			return serializeDate((Date)src, typeOfSrc, context);
		}

		public Date deserializeDate(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
		    return new Date(je.getAsLong());
		  }
		public JsonElement serializeDate(Date src, Type typeOfSrc, JsonSerializationContext context){
			return new JsonPrimitive(String.valueOf(src.getTime()));
		}

		  
	}

    // ---- The screens name the readers above under these names as well. ----

    /** Text that parses as a JSON object or array. */
    public static boolean isJson(String json)
    {
        // Unlike isValidJsonObject, a top-level array also counts; a bare string or number gives
        // false, as does a syntax error.
        if (json == null || "".equals(json.trim()))
        {
            return false;
        }
        try
        {
            JsonElement element = new JsonParser().parse(json);
            return element.isJsonObject() || element.isJsonArray();
        }
        catch (JsonSyntaxException e)
        {
            return false;
        }
    }

    /**
     * These three accept arrays as well as objects, because they go through isJson.
     */
    public static boolean isValidJson(String json) { return isJson(json); }
    public static boolean isValid(String json) { return isJson(json); }
    public static boolean isValidResponse(String json) { return isJson(json); }

    /**
     * Whitespace-only text counts as empty, and no parsing is done.
     */
    public static boolean isEmpty(String json) { return json == null || "".equals(json.trim()); }

    /** An answer with an "error" field. */
    public static boolean hasError(String json) { return hasErrorField(json); }
    public static boolean isError(String json) { return hasErrorField(json); }
    public static boolean isErrorResponse(String json) { return hasErrorField(json); }
    public static boolean isFailure(String json) { return hasErrorField(json); }
    public static boolean isErrorMessage(String json) { return hasErrorField(json); }

    /** A JSON answer without an "error" field. */
    public static boolean isSuccess(String json) { return isJson(json) && !hasErrorField(json); }
    public static boolean isSuccessful(String json) { return isSuccess(json); }

    /** The "error" field holds the given code. */
    public static boolean hasErrorCode(String json, String code) { return code.equals(getErrorMessage(json)); }
    public static String getErrorCode(String json) { return getErrorMessage(json); }

    public static String extractMessage(String json) { return getErrorMessage(json); }
    /**
     * getError and getErrorText are overloaded. With one argument they return the bare "error"
     * value; with a fallback they follow getErrorOrFallback's rules.
     */
    public static String getError(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String getErrorText(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static List<JSONObject> toJsonObjects(JSONArray jsonArray) throws JSONException { return toJsonObjectList(jsonArray); }
    public static List<JSONObject> toList(JSONArray jsonArray) throws JSONException { return toJsonObjectList(jsonArray); }
    public static DynamicListViewJsonEntity toDynamicListView(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity toListViewData(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseEntityData(String json) { return parseDynamicListView(json); }
    public static CustomizableListViewJsonEntity parseLayoutData(String json) { return parseCustomizableListView(json); }
    public static DynamicAccountExpandableListViewJsonEntity parseAccountExpandableListData(String json) { return parseDynamicAccountListView(json); }
    public static String getError(String json) { return getErrorMessage(json); }
    public static String getErrorText(String json) { return getErrorMessage(json); }
    public static String getErrorDetail(String json) { return getErrorMessage(json); }
    public static String getFailure(String json) { return getErrorMessage(json); }
    public static String getMessage(String json) { return getErrorMessage(json); }
    public static String parseErrorMessage(String json) { return getErrorMessage(json); }

    /** The "error" field, or the fallback when it is empty. */
    public static String getErrorMessage(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String getErrorMessageOrDefault(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String getErrorOrDefault(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String getErrorMessageOr(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String errorMessage(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String getFailureMessage(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String readErrorMessage(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String getMessage(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String getResultMessage(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String getMessageOrDefault(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    public static String parseErrorMessage(String json, String fallback) { return getErrorOrFallback(json, fallback); }
    /**
     * optString returns the "error" message under the fallback rules, not an arbitrary field.
     */
    public static String optString(String json, String fallback) { return getErrorOrFallback(json, fallback); }

    public static Boolean has(String json, String field) { return hasField(json, field); }
    public static Boolean checkResult(String json, String field) { return hasField(json, field); }
    /**
     * Goes through getFieldValue, so a missing field or text that does not parse gives false.
     */
    public static boolean getBoolean(String json, String field) { return getBooleanValue(json, field); }
    public static Map<String, String> parseToMap(String json) { return parseStringMap(json); }
    public static String getErrorMsg(String json) { return getErrorMessage(json); }
    public static String getErrorMessageWithDefault(String json, String fallback) { return getErrorOrFallback(json, fallback); }

    public static Boolean hasKey(String json, String field) { return hasField(json, field); }
    public static Boolean containsKey(String json, String field) { return hasField(json, field); }
    /**
     * hasValue and isResult only check that the key exists, so a key holding empty text or null
     * still gives true.
     */
    public static Boolean hasValue(String json, String field) { return hasField(json, field); }
    public static Boolean isResult(String json, String field) { return hasField(json, field); }

    public static String getValue(String json, String field) { return getFieldValue(json, field); }
    public static String getString(String json, String field) { return getFieldValue(json, field); }
    public static String getField(String json, String field) { return getFieldValue(json, field); }
    public static String getMessageByKey(String json, String field) { return getFieldValue(json, field); }

    /** A field read as true or false ("true" or a JSON true). */
    public static boolean getBooleanValue(String json, String field) { return "true".equals(getFieldValue(json, field)); }

    /**
     * A default Gson leaves null fields out, unlike toJsonString, so the two can write different
     * text for the same object.
     */
    public static String toJson(Object object) { return new Gson().toJson(object); }
    public static String mapToJson(Object map) { return toJson(map); }
    public static String listToJson(Object list) { return toJson(list); }

    public static <T> T parse(String json, TypeToken<T> typeToken) { return fromJson(json, typeToken); }
    public static <T> T parseWithType(String json, TypeToken<T> typeToken) { return fromJson(json, typeToken); }
    public static <T> T parseJson(String json, TypeToken<T> typeToken) { return fromJson(json, typeToken); }
    /**
     * The list type comes from the TypeToken passed in, not from this method.
     */
    public static <T> T parseList(String json, TypeToken<T> typeToken) { return fromJson(json, typeToken); }

    /** A JSON array read as a list of the given class. */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz)
    {
        List<T> list = new ArrayList<T>();
        Gson gson = new Gson();
        // Each element is converted with the concrete class, so the list holds real T instances.
        // Text whose top level is not an array makes getAsJsonArray throw IllegalStateException.
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray())
        {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    public static List<JSONObject> toJsonList(JSONArray jsonArray) throws JSONException { return toJsonObjectList(jsonArray); }

    /** A JSON object read as field name to text. */
    public static Map<String, String> jsonToMap(String json) { return parseStringMap(json); }
    public static Map<String, String> toMap(String json) { return parseStringMap(json); }
    public static Map<String, String> parseMap(String json) { return parseStringMap(json); }
    public static Map<String, String> toStringMap(String json) { return parseStringMap(json); }

    public static DynamicListViewJsonEntity parseListView(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity toListViewEntity(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseListViewEntity(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseDynamicListViewJson(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity toDynamicListViewEntity(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseDynamicListEntity(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseDynamicList(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity toListEntity(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseEntity(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseJsonEntity(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseListViewData(String json) { return parseDynamicListView(json); }
    public static DynamicListViewJsonEntity parseQueryResult(String json) { return parseDynamicListView(json); }

    /** The rows of a list answer. */
    public static List<Map<String, String>> parseGrid(String json) { return parseDynamicListView(json).getData(); }

    public static CustomizableListViewJsonEntity parseListData(String json) { return parseCustomizableListView(json); }
    public static CustomizableListViewJsonEntity toCustomizableListViewJsonEntity(String json) { return parseCustomizableListView(json); }

    public static CustomizableLayoutJsonEntity parseLayout(String json) { return parseCustomizableLayout(json); }
    public static Map<String, LayoutField> parseLayoutFields(String json) { return parseLayoutFieldMap(json); }

    public static DynamicAccountExpandableListViewJsonEntity toAccountExpandableListViewEntity(String json) { return parseDynamicAccountListView(json); }
    public static DynamicAccountExpandableListViewJsonEntity parseAccountExpandableEntity(String json) { return parseDynamicAccountListView(json); }
}
