/*
 * Mutable holder for one operation run, filled by the caller before the batch service starts.
 * VchBatchExecute, the log DAO and IntellExecuteUtil then read the entity, operation, schema and
 * sum log id from it.
 */
package kd.fi.iep.info;

import kd.fi.iep.enums.ExecuteType;

public class IntellExceOperInfo {
    /**
     * The entity number whose bills the operation runs on; detail logs store it under "business".
     */
    private String bussiness;
    private String oper;
    private String operName;
    /**
     * A Long that may be null; it goes into the detail logs and into the cache keys, for example
     * "distribute-oper-1-0".
     */
    private Long schemaId;
    private ExecuteType executeType;
    /**
     * A plain int, so it is 0 unless a caller sets it.
     */
    private int eachbatchsize;
    /**
     * The test sets this to true and expects the run to submit no bill and to end with its
     * execution sum log at "5".
     */
    private boolean stopRuning;
    /**
     * The id of the gl_intellexecsumlog row; isStopExcute reads it to check whether that row
     * stands at "5".
     */
    private Long sumLogId;

    public String getBussiness() {
        return bussiness;
    }

    public void setBussiness(String bussiness) {
        this.bussiness = bussiness;
    }

    public String getOper() {
        return oper;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public String getOperName() {
        return operName;
    }

    public void setOperName(String operName) {
        this.operName = operName;
    }

    public Long getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(Long schemaId) {
        this.schemaId = schemaId;
    }

    public ExecuteType getExecuteType() {
        return executeType;
    }

    public void setExecuteType(ExecuteType executeType) {
        this.executeType = executeType;
    }

    public int getEachbatchsize() {
        return eachbatchsize;
    }

    public void setEachbatchsize(int eachbatchsize) {
        this.eachbatchsize = eachbatchsize;
    }

    public boolean isStopRuning() {
        return stopRuning;
    }

    public void setStopRuning(boolean stopRuning) {
        this.stopRuning = stopRuning;
    }

    public Long getSumLogId() {
        return sumLogId;
    }

    public void setSumLogId(Long sumLogId) {
        this.sumLogId = sumLogId;
    }
}
