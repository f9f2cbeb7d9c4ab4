/*
 * Plain mutable record of one logged call: its type, subtype, key, name, status, parameter and
 * extra maps, and an elapsed time. The elapsed time is stored as raw nanoseconds and converted on
 * read into the TimeUnit that was set, so a unit must be set before getElapsedTime is called.
 */
package com.calnelor.tech.logger.domain;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogRecord {
    private String type;
    private String subType;
    private String key;
    private String name;
    private String status;
    /**
     * Raw nanosecond count; the setter stores the value unconverted, so callers must pass
     * nanoseconds.
     */
    private long elapsedTime;
    private Map<String, Object> params;
    private Map<String, Object> ext;
    private TimeUnit timeUnit;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Kept in nanoseconds, given in the record's own time unit.
     */
    public long getElapsedTime() {
        // TimeUnit.convert truncates toward zero, e.g. 1_500_000 ns read with MILLISECONDS gives
        // 1; with no unit set this call throws NullPointerException.
        return timeUnit.convert(elapsedTime, TimeUnit.NANOSECONDS);
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }
}
