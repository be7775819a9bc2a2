/*
 * Pairs an EventStreamPosition with the StreamEvent read at that position, as an immutable value
 * whose two fields must both be non-null. The public constructor and Essence.create validate and
 * call orThrow, while tryCreate validates first, returns a Result and builds without rechecking.
 * The Dto converts the nested position and event Dtos through ConversionUtils.conv into one shared
 * StatusObserver before it assembles the pair. The with-methods and Essence build a new instance
 * rather than changing this one.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.securitycenter.stream.StreamEvent;

public final class RetrievedStreamEvent
{
    private final EventStreamPosition position;

    private final StreamEvent event;

    /**
     * Creates a new instance of RetrievedStreamEvent.
     * @param position Unique identifier unique for the event within the stream containing it
     * @param event Carrier of SecurityCenter events
     */
    public RetrievedStreamEvent(final EventStreamPosition position, final StreamEvent event)
    {
        this(position, event, true);
    }

    /**
     * Only tryCreate passes false, after validate$$ has succeeded for the same two arguments.
     */
    private RetrievedStreamEvent(final EventStreamPosition position, final StreamEvent event, final boolean requiresValidation)
    {
        this.position = position;
        this.event = event;
        if (requiresValidation)
        {
            validate$$(this.position, this.event)
                    .mapFailure(RetrievedStreamEvent::mapValidationFailure)
                    .orThrow();
        }
    }

    /**
     * @return Unique identifier unique for the event within the stream containing it
     */
    public final EventStreamPosition position()
    {
        return position;
    }

    /**
     * @return Carrier of SecurityCenter events
     */
    public final StreamEvent event()
    {
        return event;
    }

    public final RetrievedStreamEvent withPosition(final EventStreamPosition position)
    {
        // Goes through the public constructor, so the unchanged event is validated again along
        // with the new position.
        return new RetrievedStreamEvent(position, event);
    }

    public final RetrievedStreamEvent withEvent(final StreamEvent event)
    {
        return new RetrievedStreamEvent(position, event);
    }

    private static Bulletin mapValidationFailure(final Bulletin failure)
    {
        return CoreDomainMessages.valueValidationFailed(RetrievedStreamEvent.class.getSimpleName(), failure);
    }

    /**
     * @param position Unique identifier unique for the event within the stream containing it
     * @param event Carrier of SecurityCenter events
     */
    public static Result<RetrievedStreamEvent> tryCreate(final EventStreamPosition position, final StreamEvent event)
    {
        return validate$$(position, event)
                .then(() -> Result.success(new RetrievedStreamEvent(position, event, false)))
                .mapFailure(RetrievedStreamEvent::mapValidationFailure);
    }

    public static final Result<Unit> validate$$(final EventStreamPosition position, final StreamEvent event)
    {
        // Both notNull checks are combined onto the starting success, one after the other, with
        // the parameter names "position" and "event".
        return Result.success()
                .aggregate(ParameterValidation.notNull(position, "position"))
                .aggregate(ParameterValidation.notNull(event, "event"));
    }

    @Override
    public int hashCode()
    {
        // Hashes the pair in order with Guava, which stays consistent with equals, since equals
        // requires both position and event to match under Objects.equal.
        return com.google.common.base.Objects.hashCode(position, event);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final RetrievedStreamEvent other = (RetrievedStreamEvent) obj;
        return com.google.common.base.Objects.equal(position, other.position) && com.google.common.base.Objects.equal(event, other.event);
    }

    public static Essence from()
    {
        return new Essence();
    }

    public Essence with()
    {
        return new Essence(this);
    }

    public static final class Dto
    {
        /**
         * Nested Dto fields for the position and the event, each converted separately in
         * tryCreate.
         */
        public EventStreamPosition.Dto position;

        public StreamEvent.Dto event;

        public Result<RetrievedStreamEvent> tryCreate()
        {
            final StatusObserver status = new StatusObserver();

            // Both conversions report into the same status, and they run before bind so that
            // status has seen each of them when the final tryCreate is bound.
            final EventStreamPosition _position = ConversionUtils.conv(position, EventStreamPosition.Dto::tryCreate, status);
            final StreamEvent _event = ConversionUtils.conv(event, StreamEvent.Dto::tryCreate, status);

            return status.bind(() -> RetrievedStreamEvent.tryCreate(_position, _event));
        }
    }

    @SuppressWarnings({"unused"})
    public static final class Essence
    {
        private EventStreamPosition position;

        private StreamEvent event;

        private Essence()
        {
        }

        // Copies both references, not the objects they point to, so with() shares the existing
        // position and event.
        private Essence(RetrievedStreamEvent original)
        {
            this.position = original.position;
            this.event = original.event;
        }

        public Essence position(EventStreamPosition position)
        {
            this.position = position;
            return this;
        }

        public Essence event(StreamEvent event)
        {
            this.event = event;
            return this;
        }

        // Delegates with whatever fields were set; an unset position or event is null and reaches
        // the notNull checks in validate$$.
        public Result<RetrievedStreamEvent> tryCreate()
        {
            return RetrievedStreamEvent.tryCreate(position, event);
        }

        public RetrievedStreamEvent create()
        {
            // Uses the validating constructor directly, so missing fields are reported by its
            // validate$$ and orThrow call rather than returned as a Result.
            return new RetrievedStreamEvent(position, event, true);
        }
    }
}
