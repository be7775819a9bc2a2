package com.renrilin.securitycenter;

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
import com.renrilin.securitycenter.device.FileMetadata;
import com.renrilin.securitycenter.device.FileType;
import com.renrilin.securitycenter.stream.DeviceEventReport;
import com.renrilin.securitycenter.stream.DeviceMetadata;
import com.renrilin.securitycenter.stream.EventLossReason;
import com.renrilin.securitycenter.stream.LostDeviceEventReport;

import org.junit.jupiter.api.Test;

class ValueTypesTest {

    static Bulletin thrown(Runnable creation) {
        return assertThrows(Result.FailureException.class, creation::run).bulletin();
    }

    @Test
    void constructorsAndWithCopiesThrowOnInvalidInput() {
        assertEquals(invalid("EventStreamPosition", "key", "must not contain markup"), thrown(() -> new EventStreamPosition("<b>x</b>")));
        assertEquals(invalid("EventStreamPosition", "key", "must not be blank"), thrown(() -> POSITION.withKey(" ")));
        assertEquals(invalid("DeviceEventReport", "events", "must not be empty"), thrown(() -> REPORT.withEvents(ImmutableList.of())));
        assertEquals(invalid("DeviceMetadata", "privateIpAddresses", "must not be null"),
                thrown(() -> REPORT.deviceMetadata().withPrivateIpAddresses(null)));
        assertEquals(invalid("UnsubscribeEventStream", "subscriptionId", "must not be blank"),
                thrown(() -> new EventStream.UnsubscribeCommand("s-1").withSubscriptionId(null)));
    }

    @Test
    void tryCreateReturnsTheFailureInsteadOfThrowing() {
        assertEquals(invalid("DeviceMetadata", "agentTimestamp", "must not be null", "osHostName", "must not contain markup"),
                DeviceMetadata.tryCreate(null, "<script>", "example.org", ImmutableList.of()).failure());
        assertEquals(invalid("LostDeviceEventReport", "reasons", "must not be null"),
                LostDeviceEventReport.tryCreate("r-2", "agent-1", null, TIME, TIME, 3).failure());
        assertEquals(invalid("SubscriptionResponse", "id", "must not be blank"), SubscriptionResponse.from().tryCreate().failure());
    }

    @Test
    void essenceCreateAndWithRoundTrip() {
        final LostDeviceEventReport lost = LostDeviceEventReport.from().reportId("r-2").agentInstanceId("agent-1")
                .reasons(EventLossReason.REJECTED, EventLossReason.REJECTED).firstEventAgentTimestamp(TIME).lastEventAgentTimestamp(TIME).count(3).create();

        assertEquals(new LostDeviceEventReport("r-2", "agent-1", ImmutableSet.of(EventLossReason.REJECTED), TIME, TIME, 3), lost);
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

        assertEquals(Bulletin.Combined.of(ImmutableList.of(
                        new CoreDomainMessages.UnknownEnumValue("FileType", "PIPE"),
                        invalid("FileMetadata", "type", "must not be null", "owner", "must not contain markup"))),
                dto.tryCreate().failure());
        dto.type = "FIFO";
        dto.owner = "root";
        assertEquals(FileMetadata.from().type(FileType.FIFO).owner("root").create(), dto.tryCreate().orThrow());
    }

    @Test
    void dtoConvertsNestedValues() {
        final LostDeviceEventReport.Dto lost = new LostDeviceEventReport.Dto();
        lost.reportId = "r-2";
        lost.agentInstanceId = "agent-1";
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
        assertEquals(new EventStream.AdvanceCommand("s-1", POSITION, true), advance.tryCreate().orThrow());
    }
}
