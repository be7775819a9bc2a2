/*
 * Tests each generated AwsClient end to end. A helper serves an AutoDispatcher over HTTP with the
 * shared mapper, and a client built from that endpoint calls every operation. The handlers come
 * from RecordingServices, so each test compares the client's results with what the handlers
 * returned, and the commands the handlers received with the ones the calls should produce. Hosts
 * opened during a test are collected and closed after it. The last two tests check that a
 * handler's failure arrives as an equal bulletin and that an endpoint with nothing listening gives
 * a failed Result instead of an exception.
 */
package com.renrilin.securitycenter$;

import static com.renrilin.securitycenter.TestValues.EVENTS;
import static com.renrilin.securitycenter.TestValues.LOST;
import static com.renrilin.securitycenter.TestValues.POSITION;
import static com.renrilin.securitycenter.TestValues.REPORT;
import static com.renrilin.securitycenter.TestValues.TIME;
import static com.renrilin.securitycenter.TestValues.snapshot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.renrilin.awspop.AwsPopServiceHost;
import com.renrilin.bulletins.SecurityCenterMessages;
import com.renrilin.domain.core.ApiDispatcher;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.serialization.PrimitivesJacksonModule;
import com.renrilin.securitycenter.DeviceAuthorityEvents;
import com.renrilin.securitycenter.DeviceEvents;
import com.renrilin.securitycenter.EventStream;
import com.renrilin.securitycenter.EventStreamSubscriber;
import com.renrilin.securitycenter.NotificationUrl;
import com.renrilin.securitycenter.RecordingServices;
import com.renrilin.securitycenter.SubscriptionResponse;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each AwsClient over HTTP to the stand-in host serving an AutoDispatcher subclass.
 */
class AwsClientsTest {
    /**
     * One mapper serves every host; it includes the security center module so the typed messages,
     * events and bulletins decode.
     */
    static final ObjectMapper MAPPER = PrimitivesJacksonModule.buildMapper(new SecurityCenterJacksonModule());
    /**
     * JUnit Jupiter creates a new test instance per method by default, so received starts empty in
     * each test.
     */
    final RecordingServices services = new RecordingServices();
    /**
     * Every host opened by host(); stopHosts closes them after each test.
     */
    final List<AutoCloseable> hosts = new ArrayList<>();

    /** Hosts the service and gives the endpoint to build a client for. */
    <M> String host(ApiDispatcher<M> service, Class<M> messageType) throws IOException {
        final AwsPopServiceHost<M> host = new AwsPopServiceHost<>(service, messageType, MAPPER);
        // The host is recorded before its endpoint is returned, so it is closed after the test
        // even if building the client or a call fails.
        hosts.add(host);
        return host.endpoint().toString();
    }

    @AfterEach
    void stopHosts() throws Exception {
        for (AutoCloseable host : hosts) {
            host.close();
        }
    }

    @Test
    void eventStreamClientReachesTheService() throws Exception {
        final EventStream stream = EventStreamAwsClient.builder(host(services.stream, EventStream.Message.class), "us-east-1").build();
        final NotificationUrl listener = new NotificationUrl("https://listener.example/events");

        // The recording subscribe handler always answers s-1, which the later calls reuse.
        assertEquals(new SubscriptionResponse("s-1"), stream.subscribe("devices", POSITION, listener).orThrow());
        assertEquals(Unit.INSTANCE, stream.unsubscribe("s-1").orThrow());
        // The null notifyListener reaches the handler as true, as the received AdvanceCommand
        // below shows.
        assertEquals(Unit.INSTANCE, stream.advance("s-1", POSITION, null).orThrow());
        assertEquals(EVENTS, stream.subscriptionEvents("s-1", 10).orThrow());
        // The handlers saw the commands in call order, equal to ones built locally, so every field
        // survived the trip to the host.
        assertEquals(List.of(
                new EventStream.SubscribeCommand("devices", POSITION, listener),
                new EventStream.UnsubscribeCommand("s-1"),
                new EventStream.AdvanceCommand("s-1", POSITION, true),
                new EventStream.SubscriptionEventsQuery("s-1", 10)), services.received);
    }

    @Test
    void deviceEventsClientReachesTheServiceAndGetsItsNotImplementedFailure() throws Exception {
        final DeviceEvents devices = DeviceEventsAwsClient.builder(host(services.devices, DeviceEvents.Message.class), "us-east-1").build();

        assertEquals(Unit.INSTANCE, devices.report("device-1", TIME, REPORT).orThrow());
        // RecordingServices does not override reportLost, so the inherited notImplemented bulletin
        // labelled ReportLost comes back, and the command is not recorded.
        assertEquals(CoreDomainMessages.notImplemented("ReportLost"), devices.reportLost("device-1", TIME, LOST).failure());
        assertEquals(List.of(new DeviceEvents.ReportCommand("device-1", TIME, REPORT)), services.received);
    }

    @Test
    void deviceAuthorityAndSubscriberClientsReachTheirServices() throws Exception {
        // These two clients use a different region name from the other tests, and the calls still
        // reach the local hosts.
        final DeviceAuthorityEvents authority = DeviceAuthorityEventsAwsClient.builder(
                host(services.authority, DeviceAuthorityEvents.Message.class), "eu-west-1").build();
        final EventStreamSubscriber subscriber = EventStreamSubscriberAwsClient.builder(
                host(services.subscriber, EventStreamSubscriber.Message.class), "eu-west-1").build();

        // snapshot() builds a new, equal value on each call, so the expected command compares
        // equal to the received one.
        assertEquals(Unit.INSTANCE, authority.reportDeviceAuthoritySnapshots(TIME, "cloud-1", ImmutableList.of(snapshot())).orThrow());
        assertEquals(Unit.INSTANCE, subscriber.eventsAvailable("s-1").orThrow());
        assertEquals(List.of(
                new DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand(TIME, "cloud-1", ImmutableList.of(snapshot())),
                new EventStreamSubscriber.EventsAvailableCommand("s-1")), services.received);
    }

    @Test
    void aHandlersFailureArrivesTyped() throws Exception {
        // The nested bulletin carries an extra argument, so the check also covers details and
        // callerToken crossing intact.
        final SecurityCenterMessages.SubscriberDidNotExist gone = new SecurityCenterMessages.SubscriberDidNotExist(
                ImmutableList.of(new SecurityCenterMessages.InvalidCallerToken(ImmutableList.of(), "token-1")));
        final EventStreamSubscriberAutoDispatcher service = new EventStreamSubscriberAutoDispatcher() {
            @Override
            protected Result<Unit> eventsAvailable(EventStreamSubscriber.EventsAvailableCommand message) {
                return Result.failure(gone);
            }
        };
        final EventStreamSubscriber subscriber = EventStreamSubscriberAwsClient.builder(host(service, EventStreamSubscriber.Message.class), "us-east-1").build();

        // The decoded failure must equal the handler's, class and nested details included.
        assertEquals(gone, subscriber.eventsAvailable("s-1").failure());
    }

    @Test
    void aHostThatIsNotListeningGivesAFailedResult() throws Exception {
        final int port;
        // Binding port 0 takes a free port, and closing the socket right away leaves nothing
        // listening on it for the client.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final EventStream stream = EventStreamAwsClient.builder("http://127.0.0.1:" + port, "us-east-1").build();

        // The refused connection comes back as a DispatchFailed failure inside the Result; only
        // its type is checked.
        assertTrue(stream.unsubscribe("s-1").failure() instanceof CoreDomainMessages.DispatchFailed);
    }
}
