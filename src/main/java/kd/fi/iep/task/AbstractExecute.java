package kd.fi.iep.task;

import java.util.Collection;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.iep.info.IntellExceOperInfo;

/** The base of the executors that run a schema's operation on the bills. */
public abstract class AbstractExecute {
    /**
     * Removes from targetIds every id of ids whose bill failed the operation before (a detail log at "3").
     * @return whether any such bill was found
     */
    public static boolean removeFailBillId(Collection<Long> ids, Collection<Long> targetIds, String business, IntellExceOperInfo info) {
        boolean isExist = false;
        try (DataSet failLogs = QueryServiceHelper.queryDataSet(AbstractExecute.class.getName(), "gl_intellexecdetaillog", "billid",
                new QFilter[] {new QFilter("business", "=", business), new QFilter("oper", "=", info.getOper()),
                        new QFilter("status", "=", "3"), new QFilter("billid", "in", ids)}, null)) {
            while (failLogs.hasNext()) {
                isExist |= targetIds.remove(failLogs.next().getLong("billid"));
            }
        }
        return isExist;
    }
}
