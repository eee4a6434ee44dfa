package com.cyvaria.JSONParser;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps the server's JSON answers onto the Jackson-annotated models.
 */
class ModelMapper {
    static final ObjectMapper MAPPER = new ObjectMapper();

    /** The array text as a list of models; an empty list when it does not parse. */
    static <T> ArrayList<T> list(String json, Class<T> type) {
        try {
            ArrayList<T> list = MAPPER.readValue(json, TypeFactory.defaultInstance()
                    .constructCollectionType(ArrayList.class, type));
            if (list != null)
                return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    static <T> ArrayList<T> list(JSONArray array, Class<T> type) {
        return array == null ? new ArrayList<T>() : list(array.toString(), type);
    }

    /** Maps the object without the keys that the caller fills by hand. */
    static <T> T map(JSONObject o, Class<T> type, String... byHand) throws Exception {
        JSONObject rest = new JSONObject(o.toString());
        for (String key : byHand)
            rest.remove(key);
        return MAPPER.readValue(rest.toString(), type);
    }
}
