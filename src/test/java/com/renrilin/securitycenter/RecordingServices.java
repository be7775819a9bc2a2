/*
 * Subclasses each API's AutoDispatcher with handlers that append the incoming message to one list
 * and return a fixed success, so tests can check both the result and what arrived. The four
 * services share that list, so a test driving several APIs sees their messages together in call
 * order. Messages reaching an inherited handler are not recorded.
 */
package com.renrilin.securitycenter;

import static com.renrilin.securitycenter.TestValues.EVENTS;

import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.securitycenter$.DeviceAuthorityEventsAutoDispatcher;
import com.renrilin.securitycenter$.DeviceEventsAutoDispatcher;
import com.renrilin.securitycenter$.EventStreamAutoDispatcher;
import com.renrilin.securitycenter$.EventStreamSubscriberAutoDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A service for each API, as a service would subclass its AutoDispatcher: every handler but
 * DeviceEvents' reportLost records the message it received and succeeds.
 */
public final class RecordingServices {
    /** The messages the services received, in order. */
    public final List<Object> received = new ArrayList<>();

    /**
     * subscribe always answers s-1, the id the tests pass to unsubscribe, advance and
     * subscriptionEvents.
     */
    public final EventStreamAutoDispatcher stream = new EventStreamAutoDispatcher() {
        @Override
        protected Result<SubscriptionResponse> subscribe(EventStream.SubscribeCommand message) {
            // The message is recorded before the result is built, so received matches the commands
            // dispatched, not only the successes.
            received.add(message);
            return Result.success(new SubscriptionResponse("s-1"));
        }

        @Override
        protected Result<Unit> unsubscribe(EventStream.UnsubscribeCommand message) {
            received.add(message);
            return Result.success();
        }

        @Override
        protected Result<Unit> advance(EventStream.AdvanceCommand message) {
            received.add(message);
            return Result.success();
        }

        @Override
        protected Result<EventQueryResponse> subscriptionEvents(EventStream.SubscriptionEventsQuery message) {
            received.add(message);
            // Every query gets the shared EVENTS, whatever subscription id or number it carries.
            return Result.success(EVENTS);
        }
    };

    public final DeviceEventsAutoDispatcher devices = new DeviceEventsAutoDispatcher() {
        @Override
        protected Result<Unit> report(DeviceEvents.ReportCommand message) {
            received.add(message);
            return Result.success();
        }
    };

    public final DeviceAuthorityEventsAutoDispatcher authority = new DeviceAuthorityEventsAutoDispatcher() {
        @Override
        protected Result<Unit> reportDeviceAuthoritySnapshots(DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand message) {
            received.add(message);
            return Result.success();
        }
    };

    public final EventStreamSubscriberAutoDispatcher subscriber = new EventStreamSubscriberAutoDispatcher() {
        @Override
        protected Result<Unit> eventsAvailable(EventStreamSubscriber.EventsAvailableCommand message) {
            received.add(message);
            return Result.success();
        }
    };
}
