/*
 * These tests check the security center's value types: constructors, with-copies and essence
 * builders throw a Result.FailureException carrying a Bulletin on invalid input, and tryCreate
 * returns that Bulletin as a failed Result instead. Dtos are tested by filling their public fields
 * and calling tryCreate. An enum name that fails to convert is reported first, and then so is each
 * validation failure it causes, all in one Bulletin.Combined. Fixtures such as POSITION, REPORT,
 * TIME and EVENTS and the invalid helper come from TestValues.
 */
package com.renrilin.securitycenter;

import static com.renrilin.securitycenter.TestValues.EVENTS;
import static com.renrilin.securitycenter.TestValues.POSITION;
import static com.renrilin.securitycenter.TestValues.REPORT;
import static com.renrilin.securitycenter.TestValues.TIME;
import static com.renrilin.securitycenter.TestValues.invalid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.securitycenter.device.AgentStarted;
import com.renrilin.securitycenter.device.FileInspected;
import com.renrilin.securitycenter.device.FileMetadata;
import com.renrilin.securitycenter.device.FileType;
import com.renrilin.securitycenter.device.NewFileDetected;
import com.renrilin.securitycenter.stream.DeviceEventReport;
import com.renrilin.securitycenter.stream.DeviceEventsReceived;
import com.renrilin.securitycenter.stream.DeviceMetadata;
import com.renrilin.securitycenter.stream.DurableDeviceEvent;
import com.renrilin.securitycenter.stream.DurableDeviceEventReport;
import com.renrilin.securitycenter.stream.EventLossReason;
import com.renrilin.securitycenter.stream.LostDeviceEventReport;

import org.junit.jupiter.api.Test;

class ValueTypesTest {

    /**
     * Returns the bulletin carried by the expected exception, so each test can compare the whole
     * failure with assertEquals rather than only the exception type.
     */
    static Bulletin thrown(Runnable creation) {
        return assertThrows(Result.FailureException.class, creation::run).bulletin();
    }

    @Test
    void constructorsAndWithCopiesThrowOnInvalidInput() {
        assertEquals(invalid("EventStreamPosition", "key", "must not contain markup"), thrown(() -> new EventStreamPosition("<b>x</b>")));
        // A whitespace-only key counts as blank, and a with-copy runs the same checks as the
        // constructor.
        assertEquals(invalid("EventStreamPosition", "key", "must not be blank"), thrown(() -> POSITION.withKey(" ")));
        assertEquals(invalid("DeviceEventReport", "events", "must not be empty"), thrown(() -> REPORT.withEvents(ImmutableList.of())));
        assertEquals(invalid("DeviceMetadata", "privateIpAddresses", "must not be null"),
                thrown(() -> REPORT.deviceMetadata().withPrivateIpAddresses(null)));
        // A null subscription id is reported under the blank rule, not the null rule, and the
        // value is named UnsubscribeEventStream, not after the nested class UnsubscribeCommand.
        assertEquals(invalid("UnsubscribeEventStream", "subscriptionId", "must not be blank"),
                thrown(() -> new EventStream.UnsubscribeCommand("s-1").withSubscriptionId(null)));
    }

    @Test
    void tryCreateReturnsTheFailureInsteadOfThrowing() {
        // Both bad parameters are reported in one bulletin, in parameter order. The bare angle
        // brackets in the second argument pass, the comment in the third fails for domainName, and
        // an empty address list is accepted.
        assertEquals(invalid("DeviceMetadata", "agentTimestamp", "must not be null", "domainName", "must not contain markup"),
                DeviceMetadata.tryCreate(null, "a < b > c", "<!-- x -->", ImmutableList.of()).failure());
        assertEquals(invalid("LostDeviceEventReport", "reasons", "must not be null"),
                LostDeviceEventReport.tryCreate("r-2", "agent-1", null, TIME, TIME, 3).failure());
        // With nothing set on the builder, the expected bulletin names only id.
        assertEquals(invalid("SubscriptionResponse", "id", "must not be blank"), SubscriptionResponse.from().tryCreate().failure());
    }

    @Test
    void essenceCreateAndWithRoundTrip() {
        // REJECTED is given twice, but the builder collects reasons into a set, so the result
        // equals a value built with a one-element set.
        final LostDeviceEventReport lost = LostDeviceEventReport.from().reportId("r-2").agentInstanceId("agent-1")
                .reasons(EventLossReason.REJECTED, EventLossReason.REJECTED).firstEventAgentTimestamp(TIME).lastEventAgentTimestamp(TIME).count(3).create();

        assertEquals(new LostDeviceEventReport("r-2", "agent-1", ImmutableSet.of(EventLossReason.REJECTED), TIME, TIME, 3), lost);
        // with() starts a builder from the value's own fields, so creating it unchanged gives an
        // equal value, and changing one field matches the single-field with-copy.
        assertEquals(lost, lost.with().create());
        assertEquals(lost.withCount(4), lost.with().count(4).create());
        final DeviceEventReport report = REPORT.with().events(events -> events.addAll(REPORT.events())).create();
        assertEquals(2, report.events().size());
        assertEquals(REPORT, report.with().events(REPORT.events()).tryCreate().orThrow());
    }

    @Test
    void dtoCollectsConversionFailuresWithValidationFailures() {
        final FileMetadata.Dto dto = new FileMetadata.Dto();
        dto.type = "PIPE";
        dto.owner = "<b>root</b>";

        // The unknown name converts to null, so the bulletin holds the UnknownEnumValue first and
        // then FileMetadata's own null-type failure together with the owner markup failure.
        assertEquals(Bulletin.Combined.of(ImmutableList.of(
                        new CoreDomainMessages.UnknownEnumValue("FileType", "PIPE"),
                        invalid("FileMetadata", "type", "must not be null", "owner", "must not contain markup"))),
                dto.tryCreate().failure());
        // The same Dto is reused once its fields are fixed. Fields left unset cause no failure, so
        // the result equals a builder given only type and owner.
        dto.type = "FIFO";
        dto.owner = "root";
        assertEquals(FileMetadata.from().type(FileType.FIFO).owner("root").create(), dto.tryCreate().orThrow());
    }

    @Test
    void dtoConvertsNestedValues() {
        final LostDeviceEventReport.Dto lost = new LostDeviceEventReport.Dto();
        lost.reportId = "r-2";
        lost.agentInstanceId = "agent-1";
        // AGENT_CRASH converts and LOST_IN_SPACE is dropped after being reported, so reasons is
        // not empty. Leaving count unset adds the second failure in the expected bulletin.
        lost.reasons.add("AGENT_CRASH");
        lost.reasons.add("LOST_IN_SPACE");
        lost.firstEventAgentTimestamp = TIME;
        lost.lastEventAgentTimestamp = TIME;
        final EventStream.AdvanceCommand.Dto advance = new EventStream.AdvanceCommand.Dto();
        advance.subscriptionId = "s-1";
        advance.position = new EventStreamPosition.Dto();
        advance.position.key = "p-1";

        assertEquals(Bulletin.Combined.of(ImmutableList.of(
                        new CoreDomainMessages.UnknownEnumValue("EventLossReason", "LOST_IN_SPACE"),
                        invalid("LostDeviceEventReport", "count", "must not be null"))),
                lost.tryCreate().failure());
        // notifyListener is never set on this Dto, yet the converted command carries true. The
        // nested position Dto with key p-1 converts to a value equal to POSITION.
        assertEquals(new EventStream.AdvanceCommand("s-1", POSITION, true), advance.tryCreate().orThrow());
    }

    @Test
    void nestedEventDtosConvertThroughTheirBaseDtos() {
        final AgentStarted.Dto started = new AgentStarted.Dto();
        started.agentTimestamp = TIME;
        started.instanceId = "agent-1";
        started.version = "1.0";
        final DurableDeviceEvent.Dto durable = new DurableDeviceEvent.Dto();
        durable.eventId = "e-1";
        // The Dto fields hold base Dto types: here an AgentStarted.Dto, below a
        // DurableDeviceEventReport.Dto and a DeviceEventsReceived.Dto. Each converts through its
        // base into its concrete value.
        durable.reportedEvent = started;
        final DeviceMetadata.Dto metadata = new DeviceMetadata.Dto();
        metadata.agentTimestamp = TIME;
        metadata.osHostName = "host";
        metadata.domainName = "example.org";
        metadata.privateIpAddresses.add("10.0.0.7");
        final DurableDeviceEventReport.Dto report = new DurableDeviceEventReport.Dto();
        report.reportId = "r-1";
        report.agentInstanceId = "agent-1";
        report.events.add(durable);
        report.deviceMetadata = metadata;
        final DeviceEventsReceived.Dto received = new DeviceEventsReceived.Dto();
        received.serviceTimestamp = TIME;
        received.cloudUid = "cloud-1";
        received.tenantUid = "tenant-1";
        received.deviceUid = "device-1";
        received.agentTimestamp = TIME;
        received.report = report;
        final EventStreamPosition.Dto position = new EventStreamPosition.Dto();
        position.key = "p-1";
        final RetrievedStreamEvent.Dto retrieved = new RetrievedStreamEvent.Dto();
        retrieved.position = position;
        retrieved.event = received;
        final EventQueryResponse.Dto response = new EventQueryResponse.Dto();
        response.retrievedEvents.add(retrieved);
        // The same position Dto serves both as the retrieved event's position and as the
        // response's lastPosition.
        response.lastPosition = position;

        assertEquals(EVENTS, response.tryCreate().orThrow());
    }

    @Test
    void aNestedDetectionDtoWithAnUnknownSourceFails() {
        final NewFileDetected.Dto detected = new NewFileDetected.Dto();
        detected.agentTimestamp = TIME;
        detected.detectionSource = "SONAR";
        final FileMetadata.Dto metadata = new FileMetadata.Dto();
        metadata.type = "FILE";
        final FileInspected.Dto inspected = new FileInspected.Dto();
        inspected.agentTimestamp = TIME;
        inspected.filePath = "/tmp";
        inspected.fileName = "a.sh";
        inspected.detections.add(detected);
        // Only type is set on the metadata, and the expected bulletin shows no FileMetadata
        // failure.
        inspected.metadata = metadata;

        // Failures come innermost first. The unknown source becomes null, NewFileDetected then
        // fails its null check, and the failed detection is left out of the list, so FileInspected
        // sees no detections and fails as empty.
        assertEquals(Bulletin.Combined.of(ImmutableList.of(
                        new CoreDomainMessages.UnknownEnumValue("DetectionSource", "SONAR"),
                        invalid("NewFileDetected", "detectionSource", "must not be null"),
                        invalid("FileInspected", "detections", "must not be empty"))),
                inspected.tryCreate().failure());
    }

    @Test
    void advanceEssenceDefaultsNotifyListener() {
        assertEquals(new EventStream.AdvanceCommand("s-1", POSITION, null),
                EventStream.AdvanceCommand.from().subscriptionId("s-1").position(POSITION).create());
    }
}
