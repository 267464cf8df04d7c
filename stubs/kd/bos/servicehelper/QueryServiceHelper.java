// Stand-in of the platform's query service: a SELECT from the entity's table, named after the entity.
package kd.bos.servicehelper;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<Object> params = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            conditions.add(filter.toSql(params));
        }
        // The entity name is used as the table name and the fields as raw SQL, where the platform
        // maps both through the entity's metadata.
        String sql = "SELECT " + selectFields + " FROM " + entity
                + (conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions))
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
        return DB.query(DBRoute.of(algoKey), sql, params.toArray(), rs -> {
            List<Row> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Row row = new Row();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return new DataSet(rows);
        });
    }
}
