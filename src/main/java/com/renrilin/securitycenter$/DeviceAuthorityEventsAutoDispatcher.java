/*
 * Routes the single ReportDeviceAuthoritySnapshotsCommand message to an overridable handler for
 * subclasses of AutoApiDispatcher. A static map, built once at class initialization, ties the
 * command class to a dispatcher made from a private method. The constructor hands that map, this
 * class and the message base type to the superclass. A subclass overrides
 * reportDeviceAuthoritySnapshots to supply real behaviour; otherwise the handler returns a failure
 * result.
 */
package com.renrilin.securitycenter$;

import com.renrilin.domain.core.AutoApiDispatcher;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.securitycenter.DeviceAuthorityEvents;
import com.google.common.collect.ImmutableMap;

public abstract class DeviceAuthorityEventsAutoDispatcher extends AutoApiDispatcher<DeviceAuthorityEvents.Message, DeviceAuthorityEventsAutoDispatcher> {
    protected DeviceAuthorityEventsAutoDispatcher() {
        super(DeviceAuthorityEventsAutoDispatcher.class, DeviceAuthorityEvents.Message.class, DISPATCH_MAP);
    }
    
    /**
     * Read by the constructor; class initialization finishes the static block before any instance
     * can exist, so the field is never null there.
     */
    private final static ImmutableMap<Class<? extends DeviceAuthorityEvents.Message>, Dispatcher<DeviceAuthorityEvents.Message, DeviceAuthorityEventsAutoDispatcher>> DISPATCH_MAP;
    
    /**
     * Default handler; fails with a not-implemented result unless overridden.
     */
    protected Result<Unit> reportDeviceAuthoritySnapshots(DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand message) {
        return Result.failure(CoreDomainMessages.notImplemented("ReportDeviceAuthoritySnapshots"));
    }
    
    /**
     * Calls the protected handler virtually, so a subclass override is what the map's method
     * reference ends up running.
     */
    private Result<Unit> dispatchReportDeviceAuthoritySnapshots(DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand message) {
        return reportDeviceAuthoritySnapshots(message);
    }
    
    static {
        ImmutableMap.Builder<Class<? extends DeviceAuthorityEvents.Message>, Dispatcher<DeviceAuthorityEvents.Message, DeviceAuthorityEventsAutoDispatcher>> builder = ImmutableMap.builder();
        builder.put(DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand.class, makeDispatcher(DeviceAuthorityEvents.ReportDeviceAuthoritySnapshotsCommand.class, DeviceAuthorityEventsAutoDispatcher::dispatchReportDeviceAuthoritySnapshots));
        DISPATCH_MAP = builder.build();
    }
}
