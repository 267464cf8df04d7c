// Stand-in of the platform's query filter: property, comparison and value, turned into SQL with
// the value as a parameter.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The SQL condition; its values are added to params. */
    public String toSql(List<Object> params) {
        if (!"in".equalsIgnoreCase(cp)) {
            params.add(value);
            return property + " " + cp + " ?";
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
        if (values.isEmpty()) {
            return "1 = 0";
        }
        params.addAll(values);
        return property + " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
