/*
 * Collects key-value pairs and serializes them as one JSON object, turning each value into a
 * nested object of its declared fields by reflection. Arrays become JSON arrays of such objects. A
 * JsonFieldAlias annotation renames a field's key, and names listed in exclude are left out.
 */
package valledor.framework.logreport.monitor.collect;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {
	public String TAG = "Json";
	// 返回结果参数
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	public static final String RESULT = "result";
	public static final String TEST = "test";

	private List<String> exclude = new ArrayList<String>();

	private HashMap<String, Object> map = new HashMap<String, Object>();

	public Json append(String key, Object obj) {
		// The first value added for a key wins; later appends with the same key are ignored.
		if (!map.containsKey(key)) {
			map.put(key, obj);
		}
		return this;
	}

	public String toJson() throws Exception {
		JSONObject json = new JSONObject();
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> me = iter.next();
			json.put(me.getKey(), getJsonObject(me.getValue()));
			Object obj = me.getValue();
			// Each element of an Object[] value is reflected on its own, and the key is then set
			// to the resulting array, replacing the object put just above.
			if (obj instanceof Object[]) {
				Object[] objs = (Object[]) obj;
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < objs.length; i++) {
					jsonArray.put(getJsonObject(objs[i]));
				}
				json.put(me.getKey(), jsonArray);
			} else {
				json.put(me.getKey(), getJsonObject(obj));
			}
		}
		// exclude is cleared after each serialization, so it never carries over to the next call.
		exclude.clear();
		return json.toString();
	}

	/**
	 * Every declared field is written as its string value; null becomes an empty string.
	 */
	public void fillJsonObject(JSONObject jsonObject, Object obj)
			throws Exception {
		// Only fields declared on the object's own class are written, never inherited ones.
		Field[] fields = obj.getClass().getDeclaredFields();// 返回 Field 对象的一个数组
		for (int i = 0, size = fields.length; i < size; i++) {
			Field f = fields[i];
			f.setAccessible(true); // 如果是私有private属性
			Object objvalue = f.get(obj);
			String value = "";
			if (objvalue != null) {
				value = String.valueOf(objvalue);
			}
			String name = f.getName();
			Log.e(TAG, " fillJsonObject "+ name +" value --> " + value);
			// Exclusion matches the Java field name and is checked before any alias is applied.
			if (!exclude.contains(name)) {
				Annotation annotation = f.getAnnotation(JsonFieldAlias.class);
				if (annotation != null) {
					JsonFieldAlias jfa = (JsonFieldAlias) annotation;
					name = jfa.value();
				}
				jsonObject.put(name, value);
			}
		}
	}

	public JSONObject getJsonObject(Object obj) throws Exception {
		JSONObject jsonObject = new JSONObject();
		fillJsonObject(jsonObject, obj);
		return jsonObject;
	}
}
