/*
 * Tells whether a run was stopped by checking whether its execution sum log row stands at "5".
 */
package kd.fi.iep.util;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.iep.info.IntellExceOperInfo;

public class IntellExecuteUtil {
    /** Whether someone stopped the run: its execution sum log stands at "5". */
    public static boolean isStopExcute(IntellExceOperInfo info) {
        // Both filters must hold, so a sum log at any other status, or no row with that id, gives
        // false.
        try (DataSet sumLog = QueryServiceHelper.queryDataSet(IntellExecuteUtil.class.getName(), "gl_intellexecsumlog", "id",
                new QFilter[] {new QFilter("id", "=", info.getSumLogId()), new QFilter("status", "=", "5")}, null)) {
            // Only the presence of a row is checked; no field is read.
            return sumLog.hasNext();
        }
    }
}
