/*
 * A Record base class that reads column values loosely typed, converting them to Integer or Date.
 * It also loads its columns either from a JSON object string or from another Record. Both load
 * methods replace the columns and return this, cast to whatever type the caller expects.
 */
package com.velnorel.android.model.workteam;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.utils.JsonUtils;

import java.util.Date;
import java.util.Map;

@SuppressWarnings({ "unused", "unchecked" })
public abstract class BaseRecord extends Record {

	 public Integer getAsInt(String column) {
        Object val = get(column);
        if (val == null)
            return null;
        // Numbers stored as Double, as happens when values come from parsed JSON, are truncated,
        // so 3.9 becomes 3.
        if (val instanceof Double) {
          	Number number = (Number)val;
            return number.intValue();
        }
        if (val instanceof String) {
        	String string = (String) val;
        	// A numeric string is parsed as a double first, so "3.9" also yields 3. A non-numeric
        	// string throws NumberFormatException. Other types, such as Long, fall through to
        	// null.
        	Double dobule = Double.valueOf(string);
        	return dobule.intValue();
        }
        if (val instanceof Integer)
            return (Integer) val;
        return null;
    }
    
    public Date getAsDate(String column) {
        Object val = get(column);
        if (val == null)
            return null;
        if (val instanceof Date)
        	return (Date) val;
        if (val instanceof String) {
        	String string = (String) val;
        	// The string must hold epoch milliseconds, so "1000" becomes one second after the
        	// epoch.
        	long ticks = Long.valueOf(string);
        	return new Date(ticks);
        }
        return null;
    }
    
    public String asJson() {
        return JsonUtils.toJson(this);
    }
    
	public <T> T fromJson(String jsonString) {
		
		Map<String, Object> map = JsonUtils.fromJson(jsonString, new TypeToken<Map<String,Object>>() {});
		
		this.setColumns(map);
		
		// The cast is unchecked, so a wrong target type fails only where the caller assigns the
		// result.
		return (T) this;	
	}
	
	public <T> T fromRecord(Record record) {
		this.setColumns(record.getColumns());
		
		return (T) this;	
	}
	
}
