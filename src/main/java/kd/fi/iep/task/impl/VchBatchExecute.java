/*
 * Runs the entity's operation on each batch through OperationServiceHelper and turns the outcome
 * into detail logs. All successes share one row, and each failed bill gets its own "3" row. It
 * saves those logs, then adds the successes to operMap's finishCount and republishes the progress
 * to the home-page cache. postOperationData ends the run by writing the execution sum log's status
 * and end date and by marking the cache entry finished.
 */
package kd.fi.iep.task.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.iep.dao.IntellAccountSchemaExecLogDao;
import kd.fi.iep.info.IntellExceOperInfo;
import kd.fi.iep.task.AbstractExecute;
import kd.fi.iep.task.IntellHomeDisplayService;

/** Runs a schema's operation on a batch of bills and writes the execution logs. */
public class VchBatchExecute extends AbstractExecute {
    /** one per execution, written on every detail log of the run */
    public String traceId = UUID.randomUUID().toString();

    /** @return "2" when all bills succeeded, "3" when none did, "4" otherwise */
    public String startExecOperation(long sumLogId, long operSumLogId, Long schemaId, int billCount, Date startDate,
                                     IntellExceOperInfo info, String successStatus, StringBuffer errMsg,
                                     Map<String, Object> operMap, List<Long> billIds) {
        // Success ids come back as Objects and are matched against billIds with equals, so a bill
        // counts as successful only if its id is returned as a Long; an Integer 1 does not equal
        // Long 1.
        OperationResult result = OperationServiceHelper.executeOperate(info.getOper(), info.getBussiness(), billIds.toArray());
        // The set drops repeated ids, so its size counts distinct successful bills.
        Set<Object> successIds = new HashSet<>(result.getSuccessPkIds());
        List<DynamicObject> logs = new ArrayList<>();
        if (!successIds.isEmpty()) {
            // One row covers all successes, with a null bill id and a count equal to the number of
            // successes. For example, 3 bills with 2 successes give (null, successStatus, 2) plus
            // one "3" row for the third bill.
            logs.add(newLog(info, null, successStatus, operSumLogId, successIds.size(), null));
        }
        for (Long billId : billIds) {
            if (!successIds.contains(billId)) {
                // Every failed bill carries the same message, which describes the whole operation.
                logs.add(newLog(info, billId, "3", operSumLogId, 1, result.getMessage()));
            }
        }
        // All rows are saved in one call after the loop; if executeOperate throws, this batch
        // saves no detail log.
        SaveServiceHelper.save(logs.toArray(new DynamicObject[0]));
        if (successIds.size() < billIds.size()) {
            // errMsg is shared across batches, so messages from failed batches are appended one
            // after another with no separator.
            errMsg.append(result.getMessage());
        }
        // operMap must already hold an Integer under "finishCount", otherwise the unboxing fails.
        // Batches of 10000 and then 1 successes take it from 0 to 10000 to 10001.
        operMap.put("finishCount", (int) operMap.get("finishCount") + successIds.size());
        IntellHomeDisplayService.setDistributeOperCache(schemaId, 0, operMap, false);
        // Two of 2 succeeding gives "2", none of 2 gives "3", and 1 of 2 gives "4". An empty
        // billIds list gives "2", because 0 == 0 is tested first; successStatus has no effect on
        // the returned value.
        return successIds.size() == billIds.size() ? "2" : successIds.isEmpty() ? "3" : "4";
    }

    /** Ends the run: the execution takes operStatus, and the home-page card its final figures. */
    public void postOperationData(IntellExceOperInfo info, Long schemaId, long sumLogId, int billCount, Date startDate,
                                  String operStatus, long operSumLogId, Map<String, Object> operMap, String errMsg) {
        IntellAccountSchemaExecLogDao.updateExecSumLog(sumLogId, operStatus, new Date());
        IntellHomeDisplayService.setDistributeOperCache(schemaId, 0, operMap, true);
        // The plan keeps the run's start date, while the sum log just above gets the current time
        // as its end date.
        IntellHomeDisplayService.setDistributeTodayPlanCache(schemaId, operStatus, startDate);
    }

    private DynamicObject newLog(IntellExceOperInfo info, Long billId, String status, long operSumLogId, int count, String msg) {
        DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject("gl_intellexecdetaillog");
        // Each row gets its own timestamp, no bill number, and this instance's traceId, so all
        // rows written by one VchBatchExecute share one trace id.
        IntellAccountSchemaExecLogDao.createExeLog(info, new Date(), logObj, billId, status, operSumLogId, count, msg, null, traceId);
        return logObj;
    }
}
