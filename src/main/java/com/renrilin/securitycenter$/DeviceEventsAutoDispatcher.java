/*
 * Routes ReportCommand and ReportLostCommand messages to overridable handlers for subclasses of
 * AutoApiDispatcher. The static block maps each command class to a dispatcher built from a private
 * wrapper method. The constructor passes that map, this class and the message base type to the
 * superclass. Subclasses override report and reportLost; a handler that is not overridden returns
 * a not-implemented failure.
 */
package com.renrilin.securitycenter$;

import com.renrilin.domain.core.AutoApiDispatcher;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.securitycenter.DeviceEvents;
import com.google.common.collect.ImmutableMap;

public abstract class DeviceEventsAutoDispatcher extends AutoApiDispatcher<DeviceEvents.Message, DeviceEventsAutoDispatcher> {
    protected DeviceEventsAutoDispatcher() {
        super(DeviceEventsAutoDispatcher.class, DeviceEvents.Message.class, DISPATCH_MAP);
    }
    
    private final static ImmutableMap<Class<? extends DeviceEvents.Message>, Dispatcher<DeviceEvents.Message, DeviceEventsAutoDispatcher>> DISPATCH_MAP;
    
    /**
     * Default handler; fails with a not-implemented result unless overridden.
     */
    protected Result<Unit> report(DeviceEvents.ReportCommand message) {
        return Result.failure(CoreDomainMessages.notImplemented("Report"));
    }
    
    /**
     * Private wrapper whose call to report is virtual, so the method reference registered below
     * reaches a subclass override.
     */
    private Result<Unit> dispatchReport(DeviceEvents.ReportCommand message) {
        return report(message);
    }
    
    /**
     * Default handler; fails with a not-implemented result unless overridden.
     */
    protected Result<Unit> reportLost(DeviceEvents.ReportLostCommand message) {
        return Result.failure(CoreDomainMessages.notImplemented("ReportLost"));
    }
    
    private Result<Unit> dispatchReportLost(DeviceEvents.ReportLostCommand message) {
        return reportLost(message);
    }
    
    static {
        // ImmutableMap.Builder throws at build() on a duplicate key, so each command class may be
        // registered only once or class initialization fails.
        ImmutableMap.Builder<Class<? extends DeviceEvents.Message>, Dispatcher<DeviceEvents.Message, DeviceEventsAutoDispatcher>> builder = ImmutableMap.builder();
        builder.put(DeviceEvents.ReportCommand.class, makeDispatcher(DeviceEvents.ReportCommand.class, DeviceEventsAutoDispatcher::dispatchReport));
        builder.put(DeviceEvents.ReportLostCommand.class, makeDispatcher(DeviceEvents.ReportLostCommand.class, DeviceEventsAutoDispatcher::dispatchReportLost));
        DISPATCH_MAP = builder.build();
    }
}
