// Stand-in of the platform's data set row: field names are matched without regard to case.
package kd.bos.algo;

import java.util.HashMap;

public class Row extends HashMap<String, Object> {
    public Object get(String field) {
        return super.get(field.toUpperCase());
    }

    public Object put(String field, Object value) {
        return super.put(field.toUpperCase(), value);
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }
}
