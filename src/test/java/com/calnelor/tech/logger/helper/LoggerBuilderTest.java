/*
 * Checks LoggerBuilder: static factories set the record type, chained setters fill fields, build
 * yields a LogRecord, timed starts a clock that is read at build, and kv and str render the
 * record. One test encodes a logback event through a LogstashEncoder and reads the resulting JSON.
 */
package com.calnelor.tech.logger.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import com.calnelor.tech.logger.domain.LogRecord;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.logstash.logback.encoder.LogstashEncoder;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LoggerBuilderTest {
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void buildHoldsValuesAndCopiesParamsAndExt() {
        LoggerBuilder builder = LoggerBuilder.inBound().http().name("get").key("k1").status("200")
                .params("p", 1).ext("e", "x");
        LogRecord record = builder.build();
        // Changes made after build must not reach the record, which the map assertions below rely
        // on to show that params and ext were copied.
        builder.params("late", 2).ext("late", 3);
        assertEquals("in", record.getType());
        assertEquals("http", record.getSubType());
        assertEquals("get", record.getName());
        assertEquals("k1", record.getKey());
        assertEquals("200", record.getStatus());
        assertEquals(Map.of("p", 1), record.getParams());
        assertEquals(Map.of("e", "x"), record.getExt());
    }

    @Test
    void timedGivesElapsedTimeInItsUnit() throws Exception {
        LoggerBuilder builder = LoggerBuilder.outBound().timed(TimeUnit.MILLISECONDS);
        Thread.sleep(20);
        long elapsed = builder.build().getElapsedTime();
        // The upper bound only catches a wrong unit; 20 ms of sleep read in milliseconds should
        // land just above 20.
        assertTrue(elapsed >= 20 && elapsed < 20_000, "elapsed " + elapsed);
    }

    @Test
    void secondTimedOrBuildKeepsTheFirst() throws Exception {
        LoggerBuilder builder = LoggerBuilder.span().timed();
        Thread.sleep(20);
        // A second timed call before build keeps the original start, so the reading still covers
        // the sleep.
        LogRecord first = builder.timed().build();
        // timed() with no unit reports nanoseconds, so 20 ms of sleep is at least 20_000_000.
        assertTrue(first.getElapsedTime() >= 20_000_000, "elapsed " + first.getElapsedTime());
        // A second build returns the same elapsed value instead of restarting the clock.
        assertEquals(first.getElapsedTime(), builder.build().getElapsedTime());
    }

    @Test
    void methodNamesTheCaller() {
        LogRecord record = LoggerBuilder.event().method().build();
        assertEquals("method", record.getSubType());
        // The name is the test method that called method(), not method itself.
        assertEquals("methodNamesTheCaller", record.getName());
    }

    @Test
    void kvIsWrittenAsXLogBuiltAtWriteTime() throws Exception {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        LogstashEncoder encoder = new LogstashEncoder();
        encoder.setContext(context);
        encoder.start();
        LoggerBuilder builder = LoggerBuilder.outBound().key("k1");
        Object[] args = {builder.kv()};
        // This is added after kv() but expected in the JSON, which shows the record is built when
        // the encoder writes it.
        builder.params("late", "v");
        LoggingEvent event = new LoggingEvent("", context.getLogger("t"), Level.INFO, "call {}", null, args);
        JsonNode log = mapper.readTree(encoder.encode(event)).get("x-log");
        assertEquals("out", log.get("type").asText());
        assertEquals("k1", log.get("key").asText());
        assertEquals("v", log.get("params").get("late").asText());
    }

    @Test
    void strWritesJsonOrEmptyObject() throws Exception {
        assertEquals("span", mapper.readTree(LoggerBuilder.span().str(mapper)).get("type").asText());
        // Jackson refuses by default to serialize a bare Object with no properties, so str falls
        // back to an empty object string.
        assertEquals("{}", LoggerBuilder.span().params("p", new Object()).str(mapper));
    }
}
