/*
 * Checks the JSON form written by the mapper with SecurityCenterJacksonModule. roundTrip writes a
 * value, reads it back, requires equality and returns the tree, which the tests inspect for type$
 * ids, field names, date encoding and omitted nulls. Further tests read a lost report whose
 * duplicate reasons collapse into one and show that an unknown type$ is rejected.
 */
package com.renrilin.securitycenter$;

import static com.renrilin.securitycenter.TestValues.EVENTS;
import static com.renrilin.securitycenter.TestValues.LOST;
import static com.renrilin.securitycenter.TestValues.METADATA;
import static com.renrilin.securitycenter.TestValues.POSITION;
import static com.renrilin.securitycenter.TestValues.STARTED;
import static com.renrilin.securitycenter.TestValues.TIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;
import com.google.common.collect.ImmutableList;
import com.renrilin.bulletins.SecurityCenterMessages;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.domain.serialization.PrimitivesJacksonModule;
import com.renrilin.securitycenter.DeviceEvents;
import com.renrilin.securitycenter.EventQueryResponse;
import com.renrilin.securitycenter.EventStream;
import com.renrilin.securitycenter.NotificationUrl;
import com.renrilin.securitycenter.device.DetectionSource;
import com.renrilin.securitycenter.device.FileInspected;
import com.renrilin.securitycenter.device.FileMetadata;
import com.renrilin.securitycenter.device.FileType;
import com.renrilin.securitycenter.device.NewFileDetected;
import com.renrilin.securitycenter.stream.DeviceEventReport;
import com.renrilin.securitycenter.stream.LostDeviceEventReport;

import org.junit.jupiter.api.Test;

class SecurityCenterJacksonModuleTest {
    /**
     * Built the same way as the hosts' mapper, so these checks describe what crosses the wire.
     */
    static final ObjectMapper MAPPER = PrimitivesJacksonModule.buildMapper(new SecurityCenterJacksonModule());
    /**
     * The metadata leaves owner and the later fields null, which lets the report test check that a
     * null owner is left out.
     */
    static final FileInspected INSPECTED = new FileInspected(TIME, "/tmp", "a.sh",
            ImmutableList.of(new NewFileDetected(TIME, DetectionSource.WATCHER)), new FileMetadata(FileType.FILE, null, 12L, null, null, null, null), null);
    /** Writes the value as the given type, checks it reads back equal, and gives the JSON. */
    static <T> JsonNode roundTrip(T value, Class<? super T> type) throws Exception {
        // writerFor writes through the given supertype, such as DeviceEvents.Message, so the type$
        // id is the one a reader of that supertype needs; reading that type back must give an
        // equal value.
        final String json = MAPPER.writerFor(type).writeValueAsString(value);
        assertEquals(value, MAPPER.readValue(json, type));
        // The value has already been checked, so the string is parsed again only to give the tests
        // a tree to inspect.
        return MAPPER.readTree(json);
    }

    @Test
    void reportCommandKeepsEachEventsType() throws Exception {
        final DeviceEvents.ReportCommand report = new DeviceEvents.ReportCommand("device-1", TIME,
                new DeviceEventReport("r-1", "agent-1", ImmutableList.of(STARTED, INSPECTED), METADATA));

        final JsonNode json = roundTrip(report, DeviceEvents.Message.class);

        // The command has its own id, REPORT, and each nested event and detection carries its own
        // type$ too.
        assertEquals("REPORT", json.get("type$").asText());
        final JsonNode events = json.get("report").get("events");
        assertEquals("AGENT_STARTED", events.get(0).get("type$").asText());
        assertEquals("FILE_INSPECTED", events.get(1).get("type$").asText());
        assertEquals("NEW_FILE_DETECTED", events.get(1).get("detections").get(0).get("type$").asText());
        // TIME is new Date(1000), and dates are written as epoch milliseconds, so the field reads
        // 1000.
        assertEquals(1000, events.get(0).get("agentTimestamp").asLong());
        // The null owner is left out rather than written as null.
        assertFalse(events.get(1).get("metadata").has("owner"));
    }

    @Test
    void streamValuesRoundTrip() throws Exception {
        final JsonNode response = roundTrip(EVENTS, EventQueryResponse.class);
        // The null stream is left out, which has("stream") below confirms.
        final JsonNode subscribe = roundTrip(new EventStream.SubscribeCommand(null, POSITION, new NotificationUrl("https://listener.example")), EventStream.Message.class);
        final JsonNode advance = roundTrip(new EventStream.AdvanceCommand("s-1", POSITION, false), EventStream.Message.class);
        roundTrip(new DeviceEvents.ReportLostCommand("device-1", TIME, LOST), DeviceEvents.Message.class);

        // The retrieved event is TestValues' DeviceEventsReceived, whose id is
        // DEVICE_EVENTS_RECEIVED.
        assertEquals("DEVICE_EVENTS_RECEIVED", response.get("retrievedEvents").get(0).get("event").get("type$").asText());
        assertEquals("NOTIFICATION_URL", subscribe.get("listener").get("type$").asText());
        assertFalse(subscribe.has("stream"));
        // get would return null for a missing field, so this also shows false is written rather
        // than dropped.
        assertFalse(advance.get("notifyListener").asBoolean());
    }

    @Test
    void lostReportReasonsCollapseDuplicates() throws Exception {
        // Same values as LOST but with AGENT_CRASH listed twice; the reasons set keeps one, so the
        // result equals LOST, and 1000 is TIME in milliseconds.
        final String json = "{\"type$\":\"LOST_DEVICE_EVENT_REPORT\",\"reportId\":\"r-2\",\"agentInstanceId\":\"agent-1\",\"reasons\":[\"AGENT_CRASH\",\"AGENT_CRASH\"],"
                + "\"firstEventAgentTimestamp\":1000,\"lastEventAgentTimestamp\":1000,\"count\":3}";

        assertEquals(LOST, MAPPER.readValue(json, LostDeviceEventReport.class));
    }

    @Test
    void bulletinsAndUnitRoundTrip() throws Exception {
        // The details mix a security center bulletin and a core one, so nested bulletins of both
        // origins must keep their types.
        final Bulletin failure = new SecurityCenterMessages.InvalidCallerToken(ImmutableList.of(
                new SecurityCenterMessages.RequestParseError(ImmutableList.of(), "truncated"),
                CoreDomainMessages.notImplemented("Report")), "token-1");

        final JsonNode json = roundTrip(failure, Bulletin.class);
        roundTrip(Unit.INSTANCE, Unit.class);

        // Security center bulletins use a "Class.Name" id, unlike the upper-case ids of the
        // messages and events.
        assertEquals("SecurityCenterMessages.InvalidCallerToken", json.get("type$").asText());
        assertEquals("token-1", json.get("callerToken").asText());
        assertEquals("SecurityCenterMessages.RequestParseError", json.get("details").get(0).get("type$").asText());
    }

    @Test
    void unknownTypeIdIsRejected() {
        // An id that no subtype declares makes Jackson throw InvalidTypeIdException instead of
        // returning a partial value.
        assertThrows(InvalidTypeIdException.class, () -> MAPPER.readValue("{\"type$\":\"REBOOT\"}", DeviceEvents.Message.class));
    }
}
