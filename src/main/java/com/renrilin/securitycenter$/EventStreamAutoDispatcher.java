/*
 * Routes the four EventStream messages, three commands and one query, to overridable handlers for
 * subclasses of AutoApiDispatcher. A static map built at class initialization ties each message
 * class to a dispatcher made from a private wrapper. The constructor hands that map, this class
 * and the message base type to the superclass. Subclasses override subscribe, unsubscribe, advance
 * and subscriptionEvents. Subscribe yields a SubscriptionResponse, subscriptionEvents an
 * EventQueryResponse, and the other two Unit; any handler left alone returns a not-implemented
 * failure.
 */
package com.renrilin.securitycenter$;

import com.renrilin.domain.core.AutoApiDispatcher;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.securitycenter.EventQueryResponse;
import com.renrilin.securitycenter.EventStream;
import com.renrilin.securitycenter.SubscriptionResponse;
import com.google.common.collect.ImmutableMap;

public abstract class EventStreamAutoDispatcher extends AutoApiDispatcher<EventStream.Message, EventStreamAutoDispatcher> {
    protected EventStreamAutoDispatcher() {
        super(EventStreamAutoDispatcher.class, EventStream.Message.class, DISPATCH_MAP);
    }
    
    /**
     * Static and immutable with one entry per message class, so every dispatcher instance shares
     * the same routing.
     */
    private final static ImmutableMap<Class<? extends EventStream.Message>, Dispatcher<EventStream.Message, EventStreamAutoDispatcher>> DISPATCH_MAP;
    
    /**
     * Default handler; fails with a not-implemented result unless overridden.
     */
    protected Result<SubscriptionResponse> subscribe(EventStream.SubscribeCommand message) {
        // The failure still carries the handler's result type, so callers get a
        // Result<SubscriptionResponse> whether or not the method is overridden.
        return Result.failure(CoreDomainMessages.notImplemented("Subscribe"));
    }
    
    /**
     * The method reference in the static block points here, and this virtual call then runs a
     * subclass's subscribe if one exists.
     */
    private Result<SubscriptionResponse> dispatchSubscribe(EventStream.SubscribeCommand message) {
        return subscribe(message);
    }
    
    /**
     * Default handler; fails with a not-implemented result unless overridden.
     */
    protected Result<Unit> unsubscribe(EventStream.UnsubscribeCommand message) {
        return Result.failure(CoreDomainMessages.notImplemented("Unsubscribe"));
    }
    
    private Result<Unit> dispatchUnsubscribe(EventStream.UnsubscribeCommand message) {
        return unsubscribe(message);
    }
    
    /**
     * Default handler; fails with a not-implemented result unless overridden.
     */
    protected Result<Unit> advance(EventStream.AdvanceCommand message) {
        return Result.failure(CoreDomainMessages.notImplemented("Advance"));
    }
    
    private Result<Unit> dispatchAdvance(EventStream.AdvanceCommand message) {
        return advance(message);
    }
    
    /**
     * Default handler; fails with a not-implemented result unless overridden.
     */
    protected Result<EventQueryResponse> subscriptionEvents(EventStream.SubscriptionEventsQuery message) {
        return Result.failure(CoreDomainMessages.notImplemented("SubscriptionEvents"));
    }
    
    private Result<EventQueryResponse> dispatchSubscriptionEvents(EventStream.SubscriptionEventsQuery message) {
        return subscriptionEvents(message);
    }
    
    static {
        // Guava rejects duplicate keys at build(), so each message class may appear only once; a
        // new message needs both a handler pair and an entry here.
        ImmutableMap.Builder<Class<? extends EventStream.Message>, Dispatcher<EventStream.Message, EventStreamAutoDispatcher>> builder = ImmutableMap.builder();
        builder.put(EventStream.SubscribeCommand.class, makeDispatcher(EventStream.SubscribeCommand.class, EventStreamAutoDispatcher::dispatchSubscribe));
        builder.put(EventStream.UnsubscribeCommand.class, makeDispatcher(EventStream.UnsubscribeCommand.class, EventStreamAutoDispatcher::dispatchUnsubscribe));
        builder.put(EventStream.AdvanceCommand.class, makeDispatcher(EventStream.AdvanceCommand.class, EventStreamAutoDispatcher::dispatchAdvance));
        builder.put(EventStream.SubscriptionEventsQuery.class, makeDispatcher(EventStream.SubscriptionEventsQuery.class, EventStreamAutoDispatcher::dispatchSubscriptionEvents));
        DISPATCH_MAP = builder.build();
    }
}
