// Stand-in of the platform's data set: the rows of a query, read ahead into memory.
package kd.bos.algo;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class DataSet implements AutoCloseable {
    private final List<Row> rows;
    private int position;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return position < rows.size();
    }

    public Row next() {
        return rows.get(position++);
    }

    public int count(String field, boolean distinct) {
        Stream<Object> values = rows.stream().map(row -> row.get(field)).filter(Objects::nonNull);
        return (int) (distinct ? values.distinct() : values).count();
    }

    /** Adds a column holding the constant expr under the alias. */
    public DataSet addField(String expr, String alias) {
        rows.forEach(row -> row.put(alias, expr));
        return this;
    }

    @Override
    public void close() {
    }
}
