/*
 * Holds valid domain values, built from one another, that the test classes reuse and compare with
 * equals. invalid builds the expected validation failure from a label and parameter-rule pairs.
 */
package com.renrilin.securitycenter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation.InvalidParameter;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.securitycenter.device.AgentStarted;
import com.renrilin.securitycenter.stream.DeviceEventReport;
import com.renrilin.securitycenter.stream.DeviceEventsReceived;
import com.renrilin.securitycenter.stream.DeviceMetadata;
import com.renrilin.securitycenter.stream.DurableDeviceEvent;
import com.renrilin.securitycenter.stream.DurableDeviceEventReport;
import com.renrilin.securitycenter.stream.EventLossReason;
import com.renrilin.securitycenter.stream.LostDeviceEventReport;

import java.util.Date;

/**
 * Valid values that the tests share.
 */
public final class TestValues {
    /**
     * 1000 ms after the epoch, which is why the JSON tests expect 1000 for dates.
     */
    public static final Date TIME = new Date(1_000L);
    public static final EventStreamPosition POSITION = new EventStreamPosition("p-1");
    public static final AgentStarted STARTED = new AgentStarted(TIME, "agent-1", "1.0");
    public static final DeviceMetadata METADATA = new DeviceMetadata(TIME, "host", "example.org", ImmutableList.of("10.0.0.7"));
    /**
     * REPORT reuses STARTED and METADATA, so comparisons across tests stay equal.
     */
    public static final DeviceEventReport REPORT = new DeviceEventReport("r-1", "agent-1", ImmutableList.of(STARTED), METADATA);
    public static final LostDeviceEventReport LOST = new LostDeviceEventReport("r-2", "agent-1", ImmutableSet.of(EventLossReason.AGENT_CRASH), TIME, TIME, 3);
    /**
     * RECEIVED wraps the same STARTED event, with event id e-1, in a durable report.
     */
    public static final DeviceEventsReceived RECEIVED = new DeviceEventsReceived(TIME, "cloud-1", "tenant-1", "device-1", null, TIME,
            new DurableDeviceEventReport("r-1", "agent-1", ImmutableList.of(new DurableDeviceEvent("e-1", STARTED)), METADATA));
    /**
     * One retrieved event at POSITION, with POSITION again as the response's own position.
     */
    public static final EventQueryResponse EVENTS = new EventQueryResponse(ImmutableList.of(new RetrievedStreamEvent(POSITION, RECEIVED)), POSITION);

    private TestValues() {
    }

    /**
     * A method rather than a constant; each call builds a new value that equals the others.
     */
    public static DeviceAuthoritySnapshot snapshot() {
        return new DeviceAuthoritySnapshot("tenant-1", new DeviceOrgSnapshot("org-1"),
                new DeviceUserSnapshot("user-1", "alice", TIME), new DeviceSnapshot("device-1", true, TIME));
    }

    /**
     * The failure of the value or command with that label, for the given parameter and rule pairs.
     */
    public static Bulletin invalid(String label, String... parameterRules) {
        final ImmutableList.Builder<Bulletin> details = ImmutableList.builder();
        // The arguments are read in pairs: ("subscriptionId", "must not be blank") becomes one
        // InvalidParameter. An odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < parameterRules.length; i += 2) {
            details.add(new InvalidParameter(parameterRules[i], parameterRules[i + 1]));
        }
        // The details keep the given order, so callers must list parameters in the order the
        // validation reports them.
        return new CoreDomainMessages.ValueValidationFailed(details.build(), label);
    }
}
