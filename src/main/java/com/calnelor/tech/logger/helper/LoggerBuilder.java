/*
 * Builds structured log records through chained calls: a static factory fixes the record type (in,
 * out, span, evt), setters fill in the remaining fields and the params and ext maps, and an
 * optional stopwatch measures latency. build() stops the watch and copies everything into a
 * LogRecord. kv() and str() both produce output through build().
 */
package com.calnelor.tech.logger.helper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnelor.tech.logger.domain.LogRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.logstash.logback.argument.DeferredStructuredArgument;
import net.logstash.logback.argument.StructuredArgument;
import net.logstash.logback.argument.StructuredArguments;

import org.apache.commons.lang3.time.StopWatch;

public class LoggerBuilder {
    private String type;
    private String subType;
    private String key;
    private String name;
    private String status;
    private long latency;
    private StopWatch stopWatch;
    /**
     * Only recorded alongside the latency; the measured value itself is always stopwatch
     * nanoseconds.
     */
    private TimeUnit timeUnit = TimeUnit.NANOSECONDS;
    private Map<String, Object> params = new HashMap<>();
    private Map<String, Object> ext = new HashMap<>();

    public static LoggerBuilder inBound() {
        return new LoggerBuilder().type("in");
    }

    public static LoggerBuilder outBound() {
        return new LoggerBuilder().type("out");
    }

    public static LoggerBuilder span() {
        return new LoggerBuilder().type("span");
    }

    /**
     * Sets the unit before starting, so a second call changes the recorded unit but does not
     * restart timing.
     */
    public LoggerBuilder timed(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        return timed();
    }

    /**
     * Repeated calls neither reset nor restart a running watch, so timing runs from the first call
     * until build().
     */
    public LoggerBuilder timed() {
        if (stopWatch == null) {
            stopWatch = new StopWatch(UUID.randomUUID().toString());
        }
        if (!stopWatch.isStarted()) {
            stopWatch.start();
        }
        return this;
    }

    public static LoggerBuilder event() {
        return new LoggerBuilder().type("evt");
    }

    public LoggerBuilder type(String type) {
        this.type = type;
        return this;
    }

    public LoggerBuilder http() {
        this.subType = "http";
        return this;
    }

    /**
     * Overwrites any earlier subType and, when enough frames exist, any name set before; with a
     * short stack the name is kept.
     */
    public LoggerBuilder method() {
        this.subType = "method";
        StackTraceElement[] stackTraceElements = Thread.getAllStackTraces().get(Thread.currentThread());
        // frame 3 is expected to be the caller of this method
        if (stackTraceElements.length > 3) {
            name = stackTraceElements[3].getMethodName();
        }
        return this;
    }

    public LoggerBuilder name(String name) {
        this.name = name;
        return this;
    }

    public LoggerBuilder subType(String subType) {
        this.subType = subType;
        return this;
    }

    public LoggerBuilder key(String key) {
        this.key = key;
        return this;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public LoggerBuilder params(String key, Object obj) {
        this.params.put(key, obj);
        return this;
    }

    public LoggerBuilder status(String status) {
        this.status = status;
        return this;
    }

    public LoggerBuilder ext(String key, Object obj) {
        this.ext.put(key, obj);
        return this;
    }

    /**
     * After the first build the watch is stopped, so later builds reuse the same latency. Without
     * timed() the latency stays 0.
     */
    public LogRecord build() {
        if (stopWatch != null && stopWatch.isStarted()) {
            stopWatch.stop();
            this.latency = stopWatch.getNanoTime();
        }
        LogRecord record = new LogRecord();
        record.setType(this.type);
        record.setSubType(this.subType);
        record.setKey(this.key);
        record.setName(this.name);
        record.setStatus(this.status);
        record.setElapsedTime(this.latency);
        // Copying the maps keeps params or ext added after this call out of records already built.
        record.setParams(new HashMap<>(this.params));
        record.setExt(new HashMap<>(this.ext));
        record.setTimeUnit(this.timeUnit);
        return record;
    }

    /**
     * The supplier runs only when the log event is formatted, so a timed builder records latency
     * up to that point, not up to this call.
     */
    public StructuredArgument kv() {
        return new DeferredStructuredArgument(() -> StructuredArguments.kv("x-log", build()));
    }

    /**
     * Any serialization failure yields "{}" instead of an exception.
     */
    public String str(ObjectMapper mapper) {
        try {
            return mapper.writeValueAsString(build());
        } catch (JsonProcessingException e) {
            return "{}";
        }
    }
}
