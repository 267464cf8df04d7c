/*
 * Writes two kinds of entries into the shared "iep" cache, keyed by schema id: per-operation
 * progress maps and the day's plan status. Each put replaces the earlier entry under the same key.
 */
package kd.fi.iep.task;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.cache.AppCache;

/** Keeps the figures of a schema's home-page card in the "iep" app cache. */
public class IntellHomeDisplayService {
    public static void setDistributeOperCache(Long schemaId, int operIndex, Map<String, Object> operMap, boolean finished) {
        // The copy keeps the added "finished" flag out of the caller's map, which VchBatchExecute
        // goes on updating between batches.
        Map<String, Object> oper = new HashMap<>(operMap);
        oper.put("finished", finished);
        // Schema 1 with index 0 gives "distribute-oper-1-0"; a null schema id formats as "null".
        AppCache.get("iep").put(String.format("distribute-oper-%s-%s", schemaId, operIndex), oper);
    }

    /**
     * stopExecuteSchema writes "5" through this method, and postOperationData writes the run's
     * final status.
     */
    public static void setDistributeTodayPlanCache(Long schemaId, String status, Date startDate) {
        Map<String, Object> plan = new HashMap<>();
        plan.put("status", status);
        plan.put("startdate", startDate);
        AppCache.get("iep").put(String.format("distribute-todayplan-%s", schemaId), plan);
    }
}
