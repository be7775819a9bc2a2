/*
 * Exercises each API through its Materializer wrapped directly around an AutoDispatcher, with no
 * HTTP or JSON in between. The handlers come from RecordingServices, so the tests compare the
 * results returned and the commands collected in received. Beyond the successful calls, the tests
 * cover handlers left unoverridden, which fail with notImplemented named after the operation. They
 * also cover invalid arguments, which fail with a ValueValidationFailed listing every bad
 * parameter before any handler runs, and optional arguments that pass validation.
 */
package com.renrilin.securitycenter;

import static com.renrilin.securitycenter.TestValues.EVENTS;
import static com.renrilin.securitycenter.TestValues.LOST;
import static com.renrilin.securitycenter.TestValues.POSITION;
import static com.renrilin.securitycenter.TestValues.REPORT;
import static com.renrilin.securitycenter.TestValues.TIME;
import static com.renrilin.securitycenter.TestValues.invalid;
import static com.renrilin.securitycenter.TestValues.snapshot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.securitycenter$.DeviceAuthorityEventsAutoDispatcher;
import com.renrilin.securitycenter$.EventStreamAutoDispatcher;
import com.renrilin.securitycenter$.EventStreamSubscriberAutoDispatcher;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each API's Materializer handed an AutoDispatcher subclass, as a service hosted in process.
 */
class InProcessApiTest {
    /**
     * JUnit Jupiter makes a new instance per test, so each test starts with empty services and
     * received.
     */
    final RecordingServices services = new RecordingServices();
    /**
     * An alias for the services' shared list, so the assertions read shorter.
     */
    final List<Object> received = services.received;
    /**
     * Each Materializer turns a call's arguments into the command the handler receives and returns
     * the handler's Result.
     */
    final EventStream stream = new EventStream.Materializer(services.stream);
    final DeviceEvents devices = new DeviceEvents.Materializer(services.devices);
    final DeviceAuthorityEvents authority = new DeviceAuthorityEvents.Materializer(services.authority);
    final EventStreamSubscriber subscriber = new EventStreamSubscriber.Materializer(services.subscriber);

    @Test
    void eventStreamCallsReachTheHandlersAndReturnTheirResults() {
        final NotificationUrl listener = new NotificationUrl("https://listener.example/events");

        assertEquals(new SubscriptionResponse("s-1"), stream.subscribe("devices", POSITION, listener).orThrow());
        assertEquals(Unit.INSTANCE, stream.unsubscribe("s-1").orThrow());
        // An explicit false stays false here, unlike the null passed in
        // optionalArgumentsPassValidation.
        assertEquals(Unit.INSTANCE, stream.advance("s-1", POSITION, false).orThrow());
        assertEquals(EVENTS, stream.subscriptionEvents("s-1", 10).orThrow());
        assertEquals(List.of(
                new EventStream.SubscribeCommand("devices", POSITION, listener),
                new EventStream.UnsubscribeCommand("s-1"),
                new EventStream.AdvanceCommand("s-1", POSITION, false),
                new EventStream.SubscriptionEventsQuery("s-1", 10)), received);
    }

    @Test
    void deviceEventsReportReachesTheHandlerAndReportLostIsNotImplemented() {
        assertEquals(Unit.INSTANCE, devices.report("device-1", TIME, REPORT).orThrow());
        assertEquals(List.of(new DeviceEvents.ReportCommand("device-1", TIME, REPORT)), received);
        // The reportLost call is not recorded, so received still holds only the report.
        assertEquals(CoreDomainMessages.notImplemented("ReportLost"), devices.reportLost("device-1", TIME, LOST).failure());
    }

    @Test
    void deviceAuthorityAndSubscriberCallsReachTheirHandlers() {
        assertEquals(Unit.INSTANCE, authority.reportDeviceAuthoritySnapshots(TIME, "cloud-1", ImmutableList.of(snapshot())).orThrow());
        assertEquals(Unit.INSTANCE, subscriber.eventsAvailable("s-1").orThrow());
        assertEquals(List.of(
                new DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand(TIME, "cloud-1", ImmutableList.of(snapshot())),
                new EventStreamSubscriber.EventsAvailableCommand("s-1")), received);
    }

    @Test
    void handlersThatAreNotOverriddenAreNotImplemented() {
        // Nothing is overridden in these subclasses, so the calls below reach the inherited
        // handlers.
        final EventStream bareStream = new EventStream.Materializer(new EventStreamAutoDispatcher() { });
        final EventStreamSubscriber bareSubscriber = new EventStreamSubscriber.Materializer(new EventStreamSubscriberAutoDispatcher() { });
        final DeviceAuthorityEvents bareAuthority = new DeviceAuthorityEvents.Materializer(new DeviceAuthorityEventsAutoDispatcher() { });

        // The notImplemented label is the bare operation name, while validation labels below add
        // the API name. Null stream and since pass validation here.
        assertEquals(CoreDomainMessages.notImplemented("Subscribe"), bareStream.subscribe(null, null, new NotificationUrl("u")).failure());
        assertEquals(CoreDomainMessages.notImplemented("SubscriptionEvents"), bareStream.subscriptionEvents("s-1", 1).failure());
        assertEquals(CoreDomainMessages.notImplemented("EventsAvailable"), bareSubscriber.eventsAvailable("s-1").failure());
        assertEquals(CoreDomainMessages.notImplemented("ReportDeviceAuthoritySnapshots"),
                bareAuthority.reportDeviceAuthoritySnapshots(TIME, "cloud-1", ImmutableList.of(snapshot())).failure());
    }

    @Test
    void invalidArgumentsFailWithTheLabelAndEveryParameterWithoutDispatching() {
        // The label joins operation and API, e.g. UnsubscribeEventStream, and a single space
        // counts as blank.
        assertEquals(invalid("UnsubscribeEventStream", "subscriptionId", "must not be blank"), stream.unsubscribe(" ").failure());
        // Both bad parameters are reported in one failure, in parameter order; the null since
        // passes.
        assertEquals(invalid("SubscribeEventStream", "stream", "must not contain markup", "listener", "must not be null"),
                stream.subscribe("<b>x</b>", null, null).failure());
        // The null notifyListener is allowed, so only subscriptionId and position are listed.
        assertEquals(invalid("AdvanceEventStream", "subscriptionId", "must not be blank", "position", "must not be null"),
                stream.advance(null, null, null).failure());
        assertEquals(invalid("EventStreamSubscriptionEvents", "subscriptionId", "must not contain markup"),
                stream.subscriptionEvents("<i>s</i>", 1).failure());
        // Both nulls are listed, while agentTimestamp TIME passes.
        assertEquals(invalid("ReportDeviceEvents", "reportingDeviceUid", "must not be null", "report", "must not be null"),
                devices.report(null, TIME, null).failure());
        assertEquals(invalid("ReportLostDeviceEvents", "agentTimestamp", "must not be null"), devices.reportLost("device-1", null, LOST).failure());
        // An empty snapshots list fails "must not be empty", so the list must hold at least one
        // snapshot.
        assertEquals(invalid("ReportDeviceAuthoritySnapshotsDeviceAuthorityEvents", "snapshots", "must not be empty"),
                authority.reportDeviceAuthoritySnapshots(TIME, "cloud-1", ImmutableList.of()).failure());
        assertEquals(invalid("EventsAvailableEventStreamSubscriber", "subscriptionId", "must not be blank"), subscriber.eventsAvailable("").failure());
        // No handler ran for any invalid call, so validation happens before dispatch.
        assertEquals(List.of(), received);
    }

    @Test
    void optionalArgumentsPassValidation() {
        assertEquals(new SubscriptionResponse("s-1"), stream.subscribe(null, null, new NotificationUrl("u")).orThrow());
        // A blank stream passes, so the blank check applies to subscriptionId but not to stream.
        stream.subscribe("  ", null, new NotificationUrl("u")).orThrow();
        stream.advance("s-1", POSITION, null).orThrow();
        // The null since reaches the handler unchanged.
        assertNull(((EventStream.SubscribeCommand) received.get(0)).since());
        // Index 2 is the advance, after the two subscribes, and its null notifyListener arrived as
        // true.
        assertEquals(new EventStream.AdvanceCommand("s-1", POSITION, true), received.get(2));
        // A negative second argument is accepted, so this operation sets no lower bound on it.
        assertTrue(stream.subscriptionEvents("s-1", -1).isSuccess());
    }
}
