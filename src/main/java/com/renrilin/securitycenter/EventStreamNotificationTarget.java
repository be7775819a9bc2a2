package com.renrilin.securitycenter;

import com.renrilin.domain.primitives.Result;

/**
 * Extensible point to support different types of listeners. Different listener types will extend this class
 * and provide a Dto and Essence implementation
 */
public abstract class EventStreamNotificationTarget {
    /**
     * Subtypes supply the conversion. SubscribeCommand.Dto holds a target directly and does not
     * use this Dto.
     */
    public abstract static class Dto {
        public abstract Result<? extends EventStreamNotificationTarget> tryCreate();
    }

    public abstract static class Essence {
    }
}
