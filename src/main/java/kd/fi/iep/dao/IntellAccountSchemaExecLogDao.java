package kd.fi.iep.dao;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.iep.info.IntellExceOperInfo;
import kd.fi.iep.task.IntellHomeDisplayService;

/** Execution logs of the intelligent schemas: the detail log, the operation sum log and the execution sum log. */
public class IntellAccountSchemaExecLogDao {
    private static final DBRoute ROUTE = DBRoute.of("fi");

    /** Fills the detail log object; the caller saves it. */
    public static void createExeLog(IntellExceOperInfo info, Date date, DynamicObject logObj, Long billId, String status,
                                    long operSumLogId, int count, String msg, String billNo, String traceId) {
        logObj.set("schemaid", info.getSchemaId());
        logObj.set("business", info.getBussiness());
        logObj.set("oper", info.getOper());
        logObj.set("execdate", date);
        logObj.set("billid", billId);
        logObj.set("status", status);
        logObj.set("opersumlogid", operSumLogId);
        logObj.set("billcount", count);
        logObj.set("msg", msg);
        logObj.set("billno", billNo);
        logObj.set("traceid", traceId);
    }

    /** Sets status, end date and message, and adds count to the bills counted so far. */
    public static void updateOperSumLog(long id, String status, Date date, String msg, int count) {
        DB.update(ROUTE, "UPDATE gl_intellopersumlog SET status = ?, enddate = ?, msg = ?, billcount = COALESCE(billcount, 0) + ? WHERE id = ?",
                status, date, msg, count, id);
    }

    public static void updateExecSumLog(long id, String status, Date date) {
        DB.update(ROUTE, "UPDATE gl_intellexecsumlog SET status = ?, enddate = ? WHERE id = ?", status, date, id);
    }

    /** Someone stopped the run: the execution and the schema's home-page plan stand at "5". */
    public static void stopExecuteSchema(IntellExceOperInfo info, Long sumLogId, Long schemaId) {
        Date now = new Date();
        updateExecSumLog(sumLogId, "5", now);
        IntellHomeDisplayService.setDistributeTodayPlanCache(schemaId, "5", now);
    }
}
