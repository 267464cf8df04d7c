/*
 * Collects the ids of one business entity's bills, pairs each with its main-org id, and submits
 * them for voucher generation in batches of bills from the same org. executeBatch reads candidates
 * from the entity's _DAPW table first. If fewer than 100,000 were found it adds rows from
 * iep_businesstask, and only when both give nothing does it query the entity under the common
 * filters. Every source passes ids through getBillVO in chunks, which applies the filters and
 * looks up the org. process groups the deduplicated bills by org, largest group first, runs each
 * batch through VchBatchExecute, updates the operation summary log per group and finishes with
 * postOperationData.
 */
package kd.fi.iep.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.fi.iep.dao.FormDesignDao;
import kd.fi.iep.dao.IntellAccountSchemaExecLogDao;
import kd.fi.iep.enums.ExecuteType;
import kd.fi.iep.info.IntellExceOperInfo;
import kd.fi.iep.task.impl.VchBatchExecute;
import kd.fi.iep.util.IntellExecuteUtil;

public class VoucherBatchBuildExecService {
    private static final Log LOG = LogFactory.getLog(VoucherBatchBuildExecService.class);

    /**
     * 100,000 (10_0000). The _DAPW and business-task loops check it before each row, but bills
     * arrive in chunks, so the list can end up to one chunk above it, below 102,000.
     */
    private static final int MAX_PROCESS_RECORDS = 10_0000;
    /**
     * 1,000,000 (100_0000). When a source's cached row count is above this, that whole source is
     * skipped rather than read.
     */
    private static final int MAX_BUSINESS_COUNT = 100_0000;

    /**
     * Number of ids gathered before each getBillVO query while collecting bills. It is separate
     * from the per-run submission batch size used in process.
     */
    protected final static int BATCH_SIZE = 2000;
    private IntellExceOperInfo operationInfo;
    private List<QFilter> commonFilters;
    private String scheduleTaskId;
    private ExecuteType paramType;
    private long sumLogId;
    private long operSumLogId;
    /**
     * Runs each batch's voucher generation and the final posting. Its traceId is stamped on the
     * error detail logs written here.
     */
    private VchBatchExecute vchBatchExecute;

    /**
     * Set by getBillVO in AUTO runs. compareAndSet(false, x) only changes a false value, so once
     * true it stays true.
     */
    private AtomicBoolean isExistFailBill = new AtomicBoolean(false);

    public VoucherBatchBuildExecService(IntellExceOperInfo operationInfo, List<QFilter> commonDataFilters, String taskId, ExecuteType taskParamType,
                                        long sumLogId, long operSumLogId, VchBatchExecute vchBatchExecute) {
        this.operationInfo = operationInfo;
        this.commonFilters = commonDataFilters;
        this.scheduleTaskId = taskId;
        this.paramType = taskParamType;
        this.sumLogId = sumLogId;
        this.operSumLogId = operSumLogId;
        this.vchBatchExecute = vchBatchExecute;
    }

    /**
     * errors are logged and written to the execution log instead of being thrown
     **/
    public void executeBatch() {
        try {
            // May be null when the entity has no main org. getBillVO then gives every bill org 0.
            String orgFieldName = getEntityOrgFieldName();
            List<BillVO> waitingBills = new ArrayList<>(16);
            this.getIdByTableDapw(orgFieldName,waitingBills);
            LOG.info(" getIdByTableDapw_size {}",waitingBills.size());
            // The business-task source is read only while the _DAPW result is under the cap. Its
            // own loop enforces the same cap.
            if (waitingBills.size()< MAX_PROCESS_RECORDS) {
                this.getIdByBusinessTask(orgFieldName, waitingBills);
                LOG.info(" getIdByBusinessTask_size {}",waitingBills.size());
            }

            // The full entity query is a fallback, used only when both earlier sources returned no
            // bills at all.
            if (waitingBills.size() == 0){
                this.getIdByBill(orgFieldName, waitingBills);
            }
            LOG.info(" waitingBills_size {}",waitingBills.size());
            //去重
            Set<BillVO> bills = new HashSet<>(waitingBills);
            // The sources can overlap. The HashSet drops duplicates using BillVO equality, which
            // compares billId only, so one org is kept per id. Order is lost, but process regroups
            // by org anyway.
            this.process(new ArrayList<>(bills));
        }catch (Exception e) {
            LOG.error(e.getMessage(), e);
            // The error detail log is written only when a non-zero operation summary log id was
            // supplied. Otherwise the failure is just logged.
            if (operSumLogId != 0) {
                writeErrorLog(e.getMessage());
            }
        }
    }

    /**
     * Streams every id matching the common filters, with no record cap. A chunk is flushed at
     * BATCH_SIZE or on the last row, so 4,500 rows give chunks of 2,000, 2,000 and 500.
     */
    private void getIdByBill(String orgFieldName, List<BillVO> waitingBills) {
        Set<Long> billIds = new HashSet<>(16);
        try (DataSet rows = QueryServiceHelper.queryDataSet(this.getClass().getName(), operationInfo.getBussiness(), "id",
                commonFilters.toArray(new QFilter[0]), null)) {
            while (rows.hasNext()) {
                Row next = rows.next();
                billIds.add(next.getLong("id"));
                if (billIds.size() == BATCH_SIZE || !rows.hasNext()) {
                    waitingBills.addAll(getBillVO(billIds,orgFieldName));
                    billIds.clear();
                }
            }
        }
    }

    /**
     * Reads source bill ids from the entity's alias + "_DAPW" table. This happens only if the
     * table exists and its cached row count is not above MAX_BUSINESS_COUNT. Rows are read in
     * descending id order, so the largest ids are taken first when the cap cuts the read short.
     */
    private  void getIdByTableDapw(String orgFieldName,List<BillVO> waitingBills){
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(operationInfo.getBussiness());
        // 从 _DAPW 表读取源单据 id
        DBRoute dbRouteKey = DBRoute.of(dataEntityType.getDBRouteKey());
        String tableName = dataEntityType.getAlias() + "_DAPW";
        boolean exitsTable = DB.exitsTable(dbRouteKey, tableName);
        if (exitsTable) {
            if (hasDAPWMaxBillType(dbRouteKey,tableName)){
                return ;
            }
            String sqlQuery = "SELECT fsourcebillid FROM "+tableName+" ORDER BY fsourcebillid DESC";
            DB.query(dbRouteKey, sqlQuery, rs -> {
                Set<Long> sourceBillIds = new HashSet<>(16);
                // Duplicate fsourcebillid values collapse in the set, so a chunk flushes each time
                // the set reaches 2,000 distinct ids. Because the list grows only at flushes, the
                // set is empty whenever the cap ends the loop.
                while (waitingBills.size() < MAX_PROCESS_RECORDS && rs.next()) {
                    sourceBillIds.add(rs.getLong("fsourcebillid"));
                    if (sourceBillIds.size() % BATCH_SIZE == 0){
                        waitingBills.addAll(getBillVO(sourceBillIds, orgFieldName));
                        sourceBillIds.clear();
                    }
                }
                // Flushes the final partial chunk, for example the last 500 of 4,500 distinct ids.
                if (!sourceBillIds.isEmpty()) {
                    waitingBills.addAll(getBillVO(sourceBillIds, orgFieldName));
                    sourceBillIds.clear();
                }
                return null;
            });
        }
    }

    /**
     * Reads entityid from the iep_businesstask rows whose business matches this entity, largest
     * first. It returns immediately when that row count exceeds MAX_BUSINESS_COUNT.
     */
    private  void  getIdByBusinessTask(String orgFieldName,List<BillVO> waitingBills){
        if (hasMaxBillType()){
            return ;
        }
        try (DataSet successBusinessData = QueryServiceHelper.queryDataSet(this.getClass().getName(), "iep_businesstask", "entityid",
                new QFilter("business", "=", operationInfo.getBussiness()).toArray(),
                "entityid desc")) {
            Set<Long> entityids = new HashSet<>(16);
            while (successBusinessData.hasNext() && waitingBills.size() < MAX_PROCESS_RECORDS) {
                entityids.add(successBusinessData.next().getLong("entityid"));
                // The last-row check flushes the tail inside the loop. If the cap stops the loop
                // instead, the set was just cleared, so no ids are left behind.
                if (entityids.size() % BATCH_SIZE == 0 || !successBusinessData.hasNext()) {
                    waitingBills.addAll(getBillVO(entityids, orgFieldName));
                    entityids.clear();
                }
            }
        }
    }

    /**
     * Looks for the row count in the "iep" app cache under a per-business key. On a miss it counts
     * the matching iep_businesstask rows and caches the result. Later calls with the same key
     * reuse the cached value instead of querying again.
     */
    private boolean hasMaxBillType() {
        IAppCache iep = AppCache.get("iep");
        String key=String.format("businesstask-billtype-%s-count",operationInfo.getBussiness());
        Long count = iep.get(key, Long.class);
        if (Objects.isNull(iep.get(key, Long.class))) {
            try (DataSet countData = QueryServiceHelper.queryDataSet(this.getClass().getName(), "iep_businesstask", "entityid",
                    new QFilter("business", "=", operationInfo.getBussiness()).toArray(), null)) {
                count = (long) countData.count("entityid", true);
            }
            iep.put(key, count);
        }
        LOG.info("hasMaxBillType_SIZE {}",count);
        return count > MAX_BUSINESS_COUNT;
    }

    /**
     * Same caching as hasMaxBillType, but the key is built from the table name and the value comes
     * from SELECT count(*). It is stored inside the query callback.
     */
    private boolean hasDAPWMaxBillType(DBRoute route,String tableName) {
        IAppCache iep = AppCache.get("iep");
        String key=String.format("businesstask-dapw-billtype-%s-count",tableName);

        Long count = iep.get(key, Long.class);
        if (Objects.isNull(iep.get(key, Long.class))) {
            String sql = "SELECT count(*) FROM " + tableName;
            count = DB.query(route, sql, (resultSet) -> {
                resultSet.next();
                Long countN = resultSet.getLong(1);
                iep.put(key, countN);
                return countN;
            });
        }
        LOG.info("hasDAPWMaxBillType_SIZE {}",count);
        return count > MAX_BUSINESS_COUNT;
    }


    /** 获取业务单据vo，附带组织信息 **/
    private List<BillVO> getBillVO(Set<Long> billIds, String orgFieldName) {
        //自动任务执行的时候，执行失败的单据，不要每次都执行，过滤掉
        if (ExecuteType.AUTO == operationInfo.getExecuteType()) {
            // AUTO runs only: billIds is passed as both arguments. The boolean result feeds
            // isExistFailBill.
            boolean isExist  = AbstractExecute.removeFailBillId(billIds,billIds,this.operationInfo.getBussiness(),this.operationInfo);
            isExistFailBill.compareAndSet(false,isExist);
        }
        // 增加前置过滤条件
        QFilter qfId = new QFilter("id", "in", billIds);
        LOG.info("getBillVO qfId:{}",qfId);
        QFilter[] filters;
        // Without common filters, the id filter alone restricts the query.
        if (Objects.isNull(commonFilters)) {
            filters = qfId.toArray();
        } else {
            // Filters are copied into a new list so the shared commonFilters list does not collect
            // an id filter from every chunk.
            List<QFilter> filter = new ArrayList<>(commonFilters);
            LOG.info("getBillVO filter:{}",filter);
            filter.add(qfId);
            filters = filter.toArray(new QFilter[0]);
        }
        DataSet result ;
        // With an org field, both id and the org column are selected.
        if (Objects.nonNull(orgFieldName)) {
            result = QueryServiceHelper.queryDataSet(this.getClass().getName(), operationInfo.getBussiness(),
                    "id," + orgFieldName, filters, null);
        }else {
            // Without an org field, a constant column named "org" with value 0 is added, so every
            // bill gets org 0 and process treats them all as one group. Reassigning the local does
            // not affect the caller.
            orgFieldName="org";
            result = QueryServiceHelper.queryDataSet(this.getClass().getName(), operationInfo.getBussiness(), "id",
                    filters, null).addField("0",orgFieldName);
        }
        List<BillVO> waitingBills = new ArrayList<>(16);
        while (result.hasNext()) {
            Row entry = result.next();
            waitingBills.add(new BillVO(entry.getLong("id"), entry.getLong(orgFieldName)));
        }
        LOG.info(String.format("intell_bill_size: %s", waitingBills.size()));
        // The DataSet is closed here after all rows have been copied into BillVOs.
        result.close();
        return waitingBills;
    }

    /**
     * Submits the bills org by org and records the outcome. Status strings "3" and "4" are
     * compared below, and "2" is passed to each batch execution.
     */
    private void process(List<BillVO> bills) {
        Date execStartDate = new Date();
        Long intellSchemaId = operationInfo.getSchemaId();
        HashMap<String, Object> operMap = new HashMap<>();
        operMap.put("business", operationInfo.getBussiness());
        operMap.put("oper", operationInfo.getOper());
        operMap.put("opername", operationInfo.getOperName());
        // operMap is shared. It goes to the display cache, to every startExecOperation call and to
        // postOperationData.
        operMap.put("finishCount" , 0);
        operMap.put("intelschemaId" , intellSchemaId);
        operMap.put("billqty" , bills.size());
        // With no bills, only a detail error log and operation summary entry are written. The
        // method returns without touching the display caches or calling postOperationData.
        if (CollectionUtils.isEmpty(bills)) {
            LOG.info("intell_schema_build_voucher batch: 0, just tag, dont write log.");
            String bussinessName = FormDesignDao.getFormName(operationInfo.getBussiness());
            String msg = String.format(ResManager.loadKDString(
                    "未获取到符合该方案【%1$s%2$s】操作的前置条件的数据。",
                    "VoucherBatchBuildExecService_1", "bos-ext-fi"), bussinessName, operationInfo.getOperName());

            write2ErrorLog(msg, intellSchemaId, (String) operMap.get("opername"));
            return;
        }

        // The display caches are set only once there is at least one bill to process.
        IntellHomeDisplayService.setDistributeOperCache(intellSchemaId, 0, operMap, false);
        IntellHomeDisplayService.setDistributeTodayPlanCache(intellSchemaId, "1", execStartDate);

        // 单据按组织分组
        Map<Long, List<Long>> orgBillGroup = new HashMap<>();
        // Builds org id → bill ids. List order follows the deduplicated bill list.
        for (BillVO billVO : bills) {
            if (!orgBillGroup.containsKey(billVO.getOrgId())) {
                orgBillGroup.put(billVO.getOrgId(), new ArrayList<>(16));
            }
            orgBillGroup.get(billVO.getOrgId()).add(billVO.getBillId());
        }
        // 各组织数据的切分处理
        List<OrgBillGroup> sortedOrgBills = orgBillGroup.entrySet()
                .stream()
                .map(x -> new OrgBillGroup(x.getKey(), x.getValue()))
                .collect(Collectors.toList());
        // compareTo sorts in descending order of size, so the org with the most bills is submitted
        // first.
        Collections.sort(sortedOrgBills);
        // The run's batch size, not the class-level BATCH_SIZE of 2000. Its value is at least 10,000
        // (1_0000), even if the configured batch size is smaller.
        int batchSize = Math.max(operationInfo.getEachbatchsize(), 1_0000);
        List<Long> curBatch = new ArrayList<>(batchSize);
        StringBuffer errMsg = new StringBuffer();
        StringBuffer batchErrMsg = null;
        String operStatus = null;
        Set<String> operStatusSet = new HashSet<>(3);
        try (TraceSpan submitSpan = Tracer.create(VoucherBatchBuildExecService.class.getSimpleName(), "submitData")) {
            for (int grpIndex = 0; grpIndex < sortedOrgBills.size(); grpIndex++) {
                // 各组织进行批次切分提交
                OrgBillGroup curGroup = sortedOrgBills.get(grpIndex);
                // A group larger than batchSize is cut into slices. For example, 25,000 bills with
                // batchSize 10,000 gives batchCount 3 and slices [0,10000), [10000,20000) and
                // [20000,25000).
                if (curGroup.count() > batchSize) {
                    int batchCount = (int) Math.ceil(curGroup.count() * 1.0 / batchSize);
                    for (int batchIndex = 0; batchIndex < batchCount; batchIndex++) {
                        //支持手工暂停
                        if (operationInfo.isStopRuning()||IntellExecuteUtil.isStopExcute(operationInfo)){
                            IntellAccountSchemaExecLogDao.stopExecuteSchema(operationInfo,operationInfo.getSumLogId(),intellSchemaId);
                            return;
                        }
                        if (batchSize * (batchIndex + 1) < curGroup.count()) {
                            // subList returns a view of the group's list, which is why curBatch is
                            // replaced rather than appended to once the group ends.
                            curBatch = curGroup.getBillIds().subList(batchSize * batchIndex,
                                    batchSize * (batchIndex + 1));
                        } else {
                            curBatch = curGroup.getBillIds().subList(batchSize * batchIndex, curGroup.count());
                        }
                        batchErrMsg = new StringBuffer();
                        try (TraceSpan batchSpan = Tracer.create(VoucherBatchBuildExecService.class.getSimpleName(),
                                String.format("submitBatch_%s_%s", curGroup.getOrgId(), curBatch.size()))) {
                            // Each slice gets its own batchErrMsg buffer, which is then appended
                            // to errMsg. The total bill count and the run's start date are passed
                            // with every slice.
                            operStatus = vchBatchExecute.startExecOperation(
                                    sumLogId, operSumLogId, operationInfo.getSchemaId(),bills.size(),
                                    execStartDate, operationInfo, "2", batchErrMsg, operMap, curBatch);
                            operStatusSet.add(operStatus);
                            errMsg.append(batchErrMsg);
                            LOG.info(String.format(
                                    "intell_schema_build_voucher curGroup bills: %s, batch: %s, org: %s, status: %s, msg: %s, cost: %s",
                                    bills.size(), curBatch.size(), curGroup.orgId, operStatus, batchErrMsg.toString(), Tracer.getCurrentSpan().getCost()));
                        }
                        // Status "3" from a slice is logged again on its own so failing batches
                        // stand out.
                        if ("3".equals(operStatus)) {
                            LOG.info(String.format(
                                    "intell_schema_build_voucher curGroup bills: %s, batch: %s, org: %s, status: %s, msg: %s",
                                    bills.size(), curBatch.size(), curGroup.orgId, operStatus, batchErrMsg));
                        }
                    }
                } else {
                    // 直接提交数据
                    curBatch.addAll(curGroup.billIds);
                    // On this path errMsg is passed directly to startExecOperation, so batchErrMsg
                    // stays empty in the log lines.
                    batchErrMsg = new StringBuffer();
                    try {
                        try (TraceSpan batchSpan = Tracer.create(VoucherBatchBuildExecService.class.getSimpleName(),
                                String.format("submitBatch_%s_%s", curGroup.getOrgId(), curBatch.size()))) {
                            operStatus = vchBatchExecute.startExecOperation(
                                    sumLogId, operSumLogId, operationInfo.getSchemaId(), bills.size(),
                                    new Date(),operationInfo, "2", errMsg, operMap, curBatch);
                            operStatusSet.add(operStatus);
                            LOG.info(String.format(
                                    "intell_schema_build_voucher bills: %s, batch: %s, org: %s, status: %s, msg: %s, cost: %s",
                                    bills.size(), curBatch.size(), curGroup.orgId, operStatus, batchErrMsg, Tracer.getCurrentSpan().getCost()));
                        }
                    } finally {
                        // Runs even if startExecOperation throws, logging the status still held
                        // from the last successful call.
                        if ("3".equals(operStatus)) {
                            LOG.info(String.format(
                                    "intell_schema_build_voucher bills: %s, batch: %s, org: %s, status: %s, msg: %s",
                                    bills.size(), curBatch.size(), curGroup.orgId, operStatus, batchErrMsg));
                        }
                    }
                }
                // A fresh list per group is needed: the next small group fills curBatch with
                // addAll, which would otherwise add to an earlier group's ids or to a subList
                // view.
                curBatch = new ArrayList<>(batchSize);
                // Across all batches so far, "4" takes precedence over "3"; otherwise the status of
                // the last call stands.
                if (operStatusSet.contains("4")) {
                    operStatus = "4";
                } else if (operStatusSet.contains("3")) {
                    operStatus = "3";
                }
                // Updates the operation summary after every group, using the merged status and
                // that group's bill count.
                IntellAccountSchemaExecLogDao.updateOperSumLog(operSumLogId, operStatus, new Date(),
                        "Successed to generate current batch of vouchers", curGroup.count());
            }

        } catch (KDBizException e) {
            operStatus = "3";
            IntellAccountSchemaExecLogDao.updateOperSumLog(operSumLogId, "3", new Date(),
                    "Voucher generation fial", 0);
            LOG.error(e);
        }
        // Reached after all groups or after a KDBizException, with the merged status and the
        // accumulated error text.
        vchBatchExecute.postOperationData(operationInfo, intellSchemaId, sumLogId, bills.size(), execStartDate, operStatus,
                operSumLogId, operMap, errMsg.toString());
    }

    /**
     * Pairs a bill id with its org id. equals and hashCode use billId only, so two entries for the
     * same bill with different orgs count as duplicates.
     */
    private static class BillVO {
        private Long billId;
        private Long orgId;

        public BillVO(Long billId, Long orgId) {
            this.billId = billId;
            this.orgId = orgId;
        }

        public Long getBillId() {
            return billId;
        }

        public void setBillId(Long billId) {
            this.billId = billId;
        }

        public Long getOrgId() {
            return orgId;
        }

        public void setOrgId(Long orgId) {
            this.orgId = orgId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            BillVO billVO = (BillVO)o;
            return Objects.equals(billId, billVO.billId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(billId);
        }
    }

    /**
     * Groups one org's bill ids. Its ordering puts larger groups first.
     */
    private static class OrgBillGroup implements Comparable<OrgBillGroup> {
        private Long orgId;
        private List<Long> billIds;

        public OrgBillGroup(Long orgId, List<Long> billIds) {
            this.orgId = orgId;
            this.billIds = billIds;
        }

        /**
         * A null or empty list counts as 0 bills.
         */
        public int count() {
            if (CollectionUtils.isEmpty(this.billIds)) {
                return 0;
            }
            return this.billIds.size();
        }

        public Long getOrgId() {
            return orgId;
        }

        public void setOrgId(Long orgId) {
            this.orgId = orgId;
        }

        public List<Long> getBillIds() {
            return billIds;
        }

        public void setBillIds(List<Long> billIds) {
            this.billIds = billIds;
        }

        @Override
        public int compareTo(OrgBillGroup another) {
            if (Objects.isNull(another)) {
                return 1;
            }
            // The arguments are reversed, so larger counts sort earlier. For example, groups of 5
            // and 12 are ordered 12 then 5.
            return Integer.compare(another.count(), this.count());
        }
    }

    /**
     * Returns the main-org property name from the entity metadata. A null result is handled in
     * getBillVO.
     */
    public String getEntityOrgFieldName() {
        MainEntityType bizEntityType = EntityMetadataCache.getDataEntityType(operationInfo.getBussiness());
        return bizEntityType.getMainOrg();
    }

    /**
     * Runs in a new transaction, so the log rows are saved independently of any transaction the
     * caller holds. It writes status "3" to the detail log, the operation summary and the overall
     * execution summary.
     */
    private void writeErrorLog(String msg) {
        try (TXHandle handle = TX.requiresNew()) {
            DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject("gl_intellexecdetaillog");
            IntellAccountSchemaExecLogDao.createExeLog(operationInfo, new Date(), logObj, null, "3",
                    operSumLogId, 0, msg, null,vchBatchExecute.traceId);
            SaveServiceHelper.save(new DynamicObject[] {logObj});
            IntellAccountSchemaExecLogDao.updateOperSumLog(operSumLogId, "3", new Date(), msg,
                    0);
            IntellAccountSchemaExecLogDao.updateExecSumLog(sumLogId, "3", new Date());
        }
    }

    /**
     * Like writeErrorLog, also in a new transaction, but it updates only the detail log and the
     * operation summary, leaving the overall execution summary unchanged.
     */
    private void write2ErrorLog(String msg,Long intelschemaId,String oper) {
        try (TXHandle handle = TX.requiresNew()) {
            DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject("gl_intellexecdetaillog");
            IntellAccountSchemaExecLogDao.createExeLog(operationInfo, new Date(), logObj, null, "3",
                operSumLogId, 0, msg, null,vchBatchExecute.traceId);
            SaveServiceHelper.save(new DynamicObject[] {logObj});
            IntellAccountSchemaExecLogDao.updateOperSumLog(operSumLogId, "3", new Date(), msg,
                0);
        }
    }
}
