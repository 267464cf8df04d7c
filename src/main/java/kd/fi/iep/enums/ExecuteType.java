package kd.fi.iep.enums;

public enum ExecuteType {
    /** the scheduled run */
    AUTO,
    MANUAL
}
