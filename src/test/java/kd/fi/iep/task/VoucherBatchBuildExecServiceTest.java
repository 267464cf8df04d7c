/*
 * Drives VoucherBatchBuildExecService end to end against the database behind DB. Each test creates
 * an entity table with bills, registers it in bos_formmeta, inserts the sum logs for a run, and
 * executes a batch. It then checks the bills recorded in bos_operationrecord and the contents of
 * the sum and detail logs. All tests share one database and the static lastLogId, so each test
 * uses its own entity names, and log ids never repeat within a test run.
 */
package kd.fi.iep.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.cache.AppCache;
import kd.bos.orm.query.QFilter;
import kd.fi.iep.enums.ExecuteType;
import kd.fi.iep.info.IntellExceOperInfo;
import kd.fi.iep.task.impl.VchBatchExecute;

class VoucherBatchBuildExecServiceTest {
    private static final DBRoute ROUTE = DBRoute.of("test");
    /**
     * Log ids depend on the order in which tests run, so no assertion names one.
     */
    private static long lastLogId;

    /** The entity's table with its bills "(id, org), ...", its metadata, and the sum logs of a run at execStatus. */
    private static IntellExceOperInfo setUp(String entity, String mainOrg, String bills, String execStatus) {
        // The table name is spliced in unquoted, and creating it twice fails, so each entity name
        // is used once.
        DB.update(ROUTE, "CREATE TABLE " + entity + " (id BIGINT PRIMARY KEY, org BIGINT)");
        if (!bills.isEmpty()) {
            DB.update(ROUTE, "INSERT INTO " + entity + " " + bills);
        }
        // mainOrg may be null, which makes the entity's bills one group. The form name is the
        // entity number plus " form", which the no-bill test looks for in the failure message.
        DB.update(ROUTE, "INSERT INTO bos_formmeta VALUES (?, ?, ?, 'fi')", entity, entity + " form", mainOrg);
        return newRun(entity, ExecuteType.MANUAL, execStatus);
    }

    private static IntellExceOperInfo newRun(String entity, ExecuteType type, String execStatus) {
        long logId = ++lastLogId;
        // A status of "5" here makes the run count as stopped before any batch.
        DB.update(ROUTE, "INSERT INTO gl_intellexecsumlog VALUES (?, ?, NULL)", logId, execStatus);
        // The operation sum log shares the execution log's id and starts at status "1" with a
        // count of 0, as the stopped test's "5:1:0" shows.
        DB.update(ROUTE, "INSERT INTO gl_intellopersumlog VALUES (?, '1', NULL, NULL, 0)", logId);
        IntellExceOperInfo info = new IntellExceOperInfo();
        info.setBussiness(entity);
        info.setOper("audit");
        info.setOperName("Audit");
        info.setExecuteType(type);
        info.setSchemaId(1L);
        info.setSumLogId(logId);
        return info;
    }

    private static VoucherBatchBuildExecService service(IntellExceOperInfo info, List<QFilter> filters) {
        // The sum log id is passed in both numeric places, which matches newRun inserting both sum
        // logs under one id and details() filtering opersumlogid by it.
        return new VoucherBatchBuildExecService(info, filters, "test", info.getExecuteType(), info.getSumLogId(),
                info.getSumLogId(), new VchBatchExecute());
    }

    private static void run(IntellExceOperInfo info) {
        service(info, Collections.emptyList()).executeBatch();
    }

    /** The rows, columns joined by ':' and rows by ','. */
    private static String query(String sql, Object... params) {
        return DB.query(ROUTE, sql, params, rs -> {
            List<String> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                // String.join writes a null column as "null", so a success row with no bill id
                // reads "null:2:2"; no rows give "".
                rows.add(String.join(":", row));
            }
            return String.join(",", rows);
        });
    }

    /** The execution status, then the operation's status and count. */
    private static String sumLogs(IntellExceOperInfo info) {
        return query("SELECT e.status, o.status, o.billcount FROM gl_intellexecsumlog e JOIN gl_intellopersumlog o ON o.id = e.id "
                + "WHERE e.id = ?", info.getSumLogId());
    }

    private static String details(IntellExceOperInfo info) {
        return query("SELECT billid, status, billcount FROM gl_intellexecdetaillog WHERE opersumlogid = ? ORDER BY id", info.getSumLogId());
    }

    private static String ranBills(String entity) {
        // The tests treat a row here as a bill the operation ran on; a row inserted beforehand
        // makes that bill fail.
        return query("SELECT billid FROM bos_operationrecord WHERE entity = ? ORDER BY billid", entity);
    }

    @Test
    void dapwBillsRunByOrg() {
        IntellExceOperInfo info = setUp("t_dapw", "org", "VALUES (1, 1), (2, 1), (3, 2), (4, 2)", "1");
        // The DAPW table lists bills 1 to 3, so bill 4 is left out. Org 1 (bills 1 and 2) and org
        // 2 (bill 3) each give one success row, and the operation count is 3.
        DB.update(ROUTE, "CREATE TABLE t_dapw_DAPW (fsourcebillid BIGINT); INSERT INTO t_dapw_DAPW VALUES (1), (2), (3)");
        run(info);
        assertEquals("1,2,3", ranBills("t_dapw"));
        assertEquals("2:2:3", sumLogs(info));
        assertEquals("null:2:2,null:2:1", details(info));
    }

    @Test
    void businessTaskBillsRunOnce() {
        IntellExceOperInfo info = setUp("t_task", "org", "VALUES (1, 1), (2, 1), (3, 1)", "1");
        // Bill 1 is listed twice but runs once, and bill 3 is not listed, so the count is 2.
        DB.update(ROUTE, "INSERT INTO iep_businesstask (business, entityid) VALUES ('t_task', 1), ('t_task', 1), ('t_task', 2)");
        run(info);
        assertEquals("1,2", ranBills("t_task"));
        assertEquals("2:2:2", sumLogs(info));
    }

    @Test
    void wholeEntityReadUnderCommonFilters() {
        IntellExceOperInfo info = setUp("t_whole", "org", "VALUES (1, 1), (2, 2)", "1");
        // With no DAPW table and no task rows, the whole entity is read under org = 1, so only
        // bill 1 runs.
        service(info, Collections.singletonList(new QFilter("org", "=", 1))).executeBatch();
        assertEquals("1", ranBills("t_whole"));
        assertEquals("2:2:1", sumLogs(info));
    }

    @Test
    void noBillWritesFailureNamingTheForm() {
        IntellExceOperInfo info = setUp("t_none", "org", "", "1");
        run(info);
        assertEquals("null:3:0", details(info));
        assertTrue(query("SELECT msg FROM gl_intellexecdetaillog WHERE opersumlogid = ?", info.getSumLogId()).contains("t_none form"));
        // With no bills, only the operation fails, so the execution stays at "1" while the
        // operation goes to "3".
        assertEquals("1:3:0", sumLogs(info));
    }

    @Test
    void unknownEntityFailsTheRun() {
        // No bos_formmeta row exists, so reading the metadata throws, and both sum logs end at
        // "3".
        IntellExceOperInfo info = newRun("t_unknown", ExecuteType.MANUAL, "1");
        run(info);
        assertEquals("3:3:0", sumLogs(info));
        assertTrue(query("SELECT msg FROM gl_intellexecdetaillog WHERE opersumlogid = ? AND status = '3'", info.getSumLogId())
                .contains("t_unknown"));
    }

    @Test
    void autoLeavesOutBillsThatFailedBefore() {
        IntellExceOperInfo manual = setUp("t_auto", "org", "VALUES (1, 1), (2, 1), (3, 1)", "1");
        DB.update(ROUTE, "CREATE TABLE t_auto_DAPW (fsourcebillid BIGINT); INSERT INTO t_auto_DAPW VALUES (1), (2);"
                + "INSERT INTO bos_operationrecord VALUES ('t_auto', 'audit', 2)");
        run(manual);
        // Bill 2 already has a record, so it fails: one success and one failure give "4" with a
        // count of 2.
        assertEquals("4:4:2", sumLogs(manual));
        assertEquals("null:2:1,2:3:1", details(manual));
        DB.update(ROUTE, "DELETE FROM t_auto_DAPW WHERE fsourcebillid = 1; INSERT INTO t_auto_DAPW VALUES (3)");
        IntellExceOperInfo auto = newRun("t_auto", ExecuteType.AUTO, "1");
        run(auto);
        // The DAPW table now lists bills 2 and 3; the AUTO run leaves out bill 2, which failed
        // before, so only bill 3 runs.
        assertEquals("2:2:1", sumLogs(auto));
        assertEquals("1,2,3", ranBills("t_auto"));
    }

    @Test
    void stoppedRunSubmitsNoBatch() {
        IntellExceOperInfo info = setUp("t_stop", "org", "SELECT x, 1 FROM SYSTEM_RANGE(1, 10001)", "5");
        run(info);
        IntellExceOperInfo flagged = newRun("t_stop", ExecuteType.MANUAL, "1");
        flagged.setStopRuning(true);
        // The execution log starts at "1" here, but the stop flag still ends it at "5" with no
        // bill run.
        run(flagged);
        assertEquals("", ranBills("t_stop"));
        assertEquals("5:1:0", sumLogs(info));
        assertEquals("5:1:0", sumLogs(flagged));
    }

    @Test
    void entityWithoutMainOrgIsOneGroup() {
        IntellExceOperInfo info = setUp("t_org", "org", "", "1");
        // null common filters suffice, since only the org field name is read.
        assertEquals("org", service(info, null).getEntityOrgFieldName());
        IntellExceOperInfo noOrg = setUp("t_noorg", null, "VALUES (1, 1), (2, 2)", "1");
        // With a null main org, both bills fall into one group and get one detail row.
        run(noOrg);
        assertEquals("null:2:2", details(noOrg));
    }

    @Test
    void sourceOverMaxCountIsSkipped() {
        IntellExceOperInfo info = setUp("t_max", "org", "VALUES (1, 1), (2, 1), (3, 1)", "1");
        DB.update(ROUTE, "CREATE TABLE t_max_DAPW (fsourcebillid BIGINT); INSERT INTO t_max_DAPW VALUES (1);"
                + "INSERT INTO iep_businesstask (business, entityid) VALUES ('t_max', 2)");
        // With both cached counts at 1,000,001, the DAPW table and the task list are skipped, and
        // all three bills run although each source lists only one.
        AppCache.get("iep").put("businesstask-dapw-billtype-t_max_DAPW-count", 1_000_001L);
        AppCache.get("iep").put("businesstask-billtype-t_max-count", 1_000_001L);
        run(info);
        assertEquals("1,2,3", ranBills("t_max"));
    }

    @Test
    void earlierOrgFailureStandsInRunStatus() {
        IntellExceOperInfo failed = setUp("t_fail", "org", "VALUES (1, 1), (2, 1), (3, 2)", "1");
        // Both org 1 bills fail and org 2's bill 3 succeeds, yet the run ends at "3" with all 3
        // bills counted.
        DB.update(ROUTE, "INSERT INTO bos_operationrecord VALUES ('t_fail', 'audit', 1), ('t_fail', 'audit', 2)");
        run(failed);
        assertEquals("3:3:3", sumLogs(failed));
        IntellExceOperInfo thrown = setUp("t_throw", "org", "VALUES (1, 1), (2, 1), (3, 2)", "1");
        // The check makes recording bill 3 fail, so org 2's batch throws after org 1 succeeded;
        // the run ends at "3" with org 1's 2 bills counted.
        DB.update(ROUTE, "ALTER TABLE bos_operationrecord ADD CHECK (entity <> 't_throw' OR billid <> 3)");
        run(thrown);
        assertEquals("3:3:2", sumLogs(thrown));
    }

    @Test
    void orgOverBatchSizeIsSplit() {
        IntellExceOperInfo info = setUp("t_split", "org", "SELECT x, 1 FROM SYSTEM_RANGE(1, 10001)", "1");
        run(info);
        // 10001 bills in one org run as batches of 10000 and 1.
        assertEquals("null:2:10000,null:2:1", details(info));
        assertEquals("2:2:10001", sumLogs(info));
        assertEquals("10001", query("SELECT count(DISTINCT billid) FROM bos_operationrecord WHERE entity = 't_split'"));
    }
}
