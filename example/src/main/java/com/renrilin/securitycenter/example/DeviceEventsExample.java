/*
 * Builds a DeviceEvents service by subclassing DeviceEventsAutoDispatcher, serves it over HTTP
 * with AwsPopServiceHost, and calls both operations through a DeviceEventsAwsClient built from the
 * host's endpoint. The host's mapper includes SecurityCenterJacksonModule so the typed commands
 * and events can be written and read. Host and client open in one try-with-resources, so they
 * close in reverse order (client, then host) after the calls. Running it prints what the handler
 * saw, then a success for report and a not-implemented failure for reportLost.
 */
package com.renrilin.securitycenter.example;

import com.renrilin.awspop.AwsPopServiceHost;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.serialization.PrimitivesJacksonModule;
import com.renrilin.securitycenter$.DeviceEventsAutoDispatcher;
import com.renrilin.securitycenter$.DeviceEventsAwsClient;
import com.renrilin.securitycenter$.SecurityCenterJacksonModule;
import com.renrilin.securitycenter.DeviceEvents;
import com.renrilin.securitycenter.device.AgentStarted;
import com.renrilin.securitycenter.device.DetectionSource;
import com.renrilin.securitycenter.device.FileInspected;
import com.renrilin.securitycenter.device.FileMetadata;
import com.renrilin.securitycenter.device.FileType;
import com.renrilin.securitycenter.device.NewFileDetected;
import com.renrilin.securitycenter.stream.DeviceEventReport;
import com.renrilin.securitycenter.stream.DeviceMetadata;
import com.renrilin.securitycenter.stream.EventLossReason;
import com.renrilin.securitycenter.stream.LostDeviceEventReport;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Date;

/**
 * The README's example: a DeviceEvents service hosted on 127.0.0.1 by the stand-in host, called
 * over HTTP through DeviceEventsAwsClient. The service handles report and leaves reportLost to
 * the default handler, whose not-implemented failure comes back over the wire.
 */
public final class DeviceEventsExample {
    public static void main(String[] args) throws Exception {
        // Only report is overridden, so a reportLost call reaches the inherited handler.
        final DeviceEventsAutoDispatcher service = new DeviceEventsAutoDispatcher() {
            @Override
            protected Result<Unit> report(DeviceEvents.ReportCommand message) {
                System.out.println("service: report " + message.report().reportId() + " from " + message.reportingDeviceUid() + " holds");
                // Prints one line per event with its simple class name and agent timestamp as an
                // Instant: here AgentStarted, then FileInspected.
                message.report().events().forEach(event -> System.out.println("  " + event.getClass().getSimpleName() + " at " + event.agentTimestamp().toInstant()));
                // Result.success() with no value gives Result<Unit>, which the client sees as
                // Unit.INSTANCE.
                return Result.success();
            }
        };
        // One Date is shared by every timestamp in the report, the metadata and the lost report.
        final Date now = new Date();
        // The builder takes the events as varargs; the FileInspected nests one NewFileDetected
        // detection and FileMetadata with some fields left null.
        final DeviceEventReport report = DeviceEventReport.from()
                .reportId("report-1")
                .agentInstanceId("agent-1")
                .events(new AgentStarted(now, "agent-1", "2.3.0"),
                        new FileInspected(now, "/home/alice/Downloads", "setup.sh",
                                ImmutableList.of(new NewFileDetected(now, DetectionSource.WATCHER)),
                                new FileMetadata(FileType.FILE, "alice", 4096L, null, now, now, now), null))
                .deviceMetadata(new DeviceMetadata(now, "laptop-7", "example.org", ImmutableList.of()))
                .create();
        // The arguments are the report id, agent instance id, set of loss reasons, first and last
        // event agent timestamps, and a count of 5.
        final LostDeviceEventReport lost = new LostDeviceEventReport("report-2", "agent-1", ImmutableSet.of(EventLossReason.AGENT_CRASH), now, now, 5);

        try (AwsPopServiceHost<DeviceEvents.Message> host = new AwsPopServiceHost<>(service, DeviceEvents.Message.class,
                PrimitivesJacksonModule.buildMapper(new SecurityCenterJacksonModule()));
             DeviceEvents client = DeviceEventsAwsClient.builder(host.endpoint().toString(), "us-east-1").build()) {
            System.out.println("service listening at " + host.endpoint());
            // Each client call returns a Result, so the printed text is either the success or the
            // failure bulletin rather than a thrown exception.
            System.out.println("client: report -> " + client.report("device-1", now, report));
            System.out.println("client: reportLost -> " + client.reportLost("device-1", now, lost));
        }
    }
}
