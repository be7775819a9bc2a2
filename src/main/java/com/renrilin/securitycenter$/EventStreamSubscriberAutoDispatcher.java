/*
 * Routes the single EventsAvailableCommand message to an overridable handler for subclasses of
 * AutoApiDispatcher. The static block maps the command class to a dispatcher built from a private
 * wrapper. The constructor passes that map, this class and the message base type to the
 * superclass. Without an override, eventsAvailable returns a not-implemented failure.
 */
package com.renrilin.securitycenter$;

import com.renrilin.domain.core.AutoApiDispatcher;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.securitycenter.EventStreamSubscriber;
import com.google.common.collect.ImmutableMap;

public abstract class EventStreamSubscriberAutoDispatcher extends AutoApiDispatcher<EventStreamSubscriber.Message, EventStreamSubscriberAutoDispatcher> {
    protected EventStreamSubscriberAutoDispatcher() {
        super(EventStreamSubscriberAutoDispatcher.class, EventStreamSubscriber.Message.class, DISPATCH_MAP);
    }
    
    /**
     * Assigned once in the static block, before any constructor can read it.
     */
    private final static ImmutableMap<Class<? extends EventStreamSubscriber.Message>, Dispatcher<EventStreamSubscriber.Message, EventStreamSubscriberAutoDispatcher>> DISPATCH_MAP;
    
    /**
     * Default handler; fails with a not-implemented result unless overridden.
     */
    protected Result<Unit> eventsAvailable(EventStreamSubscriber.EventsAvailableCommand message) {
        return Result.failure(CoreDomainMessages.notImplemented("EventsAvailable"));
    }
    
    /**
     * Private, so the map's method reference stays fixed, yet its call to eventsAvailable is
     * virtual and runs a subclass override.
     */
    private Result<Unit> dispatchEventsAvailable(EventStreamSubscriber.EventsAvailableCommand message) {
        return eventsAvailable(message);
    }
    
    static {
        ImmutableMap.Builder<Class<? extends EventStreamSubscriber.Message>, Dispatcher<EventStreamSubscriber.Message, EventStreamSubscriberAutoDispatcher>> builder = ImmutableMap.builder();
        builder.put(EventStreamSubscriber.EventsAvailableCommand.class, makeDispatcher(EventStreamSubscriber.EventsAvailableCommand.class, EventStreamSubscriberAutoDispatcher::dispatchEventsAvailable));
        DISPATCH_MAP = builder.build();
    }
}
