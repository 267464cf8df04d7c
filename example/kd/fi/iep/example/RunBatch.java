/*
 * Prepares the database from a SQL script, builds one operation's run info from the command line,
 * and hands it to VoucherBatchBuildExecService.executeBatch. It then prints each row of the
 * execution sum log, the operation sum log and the detail log tables. The script must supply every
 * row the run reads, since the schema id, the sum log id and both numeric service arguments are
 * fixed at 1.
 */
package kd.fi.iep.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.fi.iep.enums.ExecuteType;
import kd.fi.iep.info.IntellExceOperInfo;
import kd.fi.iep.task.VoucherBatchBuildExecService;
import kd.fi.iep.task.impl.VchBatchExecute;

/**
 * Does the host's part, as the platform's scheduled task would: loads the host's data from a SQL
 * script, runs the batch service for one operation of schema 1 (sum logs with id 1) and prints the logs.
 * Arguments: script entity operationKey operationName AUTO|MANUAL [field=value]
 */
public class RunBatch {
    private static final DBRoute ROUTE = DBRoute.of("example");

    public static void main(String[] args) throws Exception {
        // args[0] is the script's path; the file is read as UTF-8 and passed whole to a single
        // DB.update call, so it must be text that one call accepts.
        DB.update(ROUTE, new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        IntellExceOperInfo info = new IntellExceOperInfo();
        info.setBussiness(args[1]);
        info.setOper(args[2]);
        info.setOperName(args[3]);
        // valueOf is case-sensitive: "auto" or any other text throws IllegalArgumentException
        // after the script has run but before the service starts.
        info.setExecuteType(ExecuteType.valueOf(args[4]));
        info.setSchemaId(1L);
        info.setSumLogId(1L);
        List<QFilter> commonFilters = new ArrayList<>();
        if (args.length > 5) {
            // The limit 2 splits at the first '=' only, so "org=1" gives the filter org = "1" with
            // the value kept as text, and "name=a=b" keeps "a=b"; an argument with no '=' fails at
            // filter[1].
            String[] filter = args[5].split("=", 2);
            commonFilters.add(new QFilter(filter[0], "=", filter[1]));
        }
        new VoucherBatchBuildExecService(info, commonFilters, "example", info.getExecuteType(), 1, 1, new VchBatchExecute()).executeBatch();
        for (String table : new String[] {"gl_intellexecsumlog", "gl_intellopersumlog", "gl_intellexecdetaillog"}) {
            System.out.println(table + ":");
            DB.query(ROUTE, "SELECT * FROM " + table + " ORDER BY id", rs -> {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    StringBuilder row = new StringBuilder(" ");
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Labels are lowercased so the printout reads the same whatever case the
                        // database reports them in.
                        row.append(' ').append(meta.getColumnLabel(i).toLowerCase()).append('=').append(rs.getString(i));
                    }
                    System.out.println(row);
                }
                return null;
            });
        }
    }
}
