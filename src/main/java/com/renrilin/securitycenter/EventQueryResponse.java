/*
 * Holds the outcome of one event stream query: the immutable list of retrieved events and the
 * stream position the query reached. Instances come from four places. The public constructor
 * validates and throws on failure. tryCreate validates first and returns a failed Result instead.
 * The Essence builder calls either of those, and the Dto converts its nested DTOs and then calls
 * tryCreate. Every path checks both fields with validate$$, and mapValidationFailure$$ wraps any
 * failure so the message names EventQueryResponse.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Preconditions;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public final class EventQueryResponse {

    /**
     * The events retrieved from the event stream query.
     **/
    private final ImmutableList<RetrievedStreamEvent> retrievedEvents;
    /**
     * The position the query retrieved up to.
     **/
    private final EventStreamPosition lastPosition;

    public EventQueryResponse(final ImmutableList<RetrievedStreamEvent> retrievedEvents,
                              final EventStreamPosition lastPosition) {
        this(retrievedEvents, lastPosition, true);
    }

    private EventQueryResponse(final ImmutableList<RetrievedStreamEvent> retrievedEvents,
                               final EventStreamPosition lastPosition, final boolean requiresValidation$$) {
        //initialization
        this.retrievedEvents = Preconditions.select(retrievedEvents);
        this.lastPosition = lastPosition;

        // The false flag is passed only by tryCreate, which has already run validate$$ on the same
        // arguments, so the check is not repeated there.
        if (requiresValidation$$) {
            // A failed validation is wrapped and then raised by orThrow, so a successfully
            // constructed instance always has non-null fields.
            validate$$(this.retrievedEvents, this.lastPosition)
                    .mapFailure(EventQueryResponse::mapValidationFailure$$)
                    .orThrow();
        }
    }

    public final ImmutableList<RetrievedStreamEvent> retrievedEvents() {
        return retrievedEvents;
    }

    public final EventStreamPosition lastPosition() {
        return lastPosition;
    }

    /**
     * Create a copy of this EventQueryResponse with a new value for retrievedEvents.
     * @param value the new value for the retrievedEvents field
     * @return a copy of the original with the new value for the retrievedEvents field
     * @see EventQueryResponse#retrievedEvents
     */
    public final EventQueryResponse withRetrievedEvents(ImmutableList<RetrievedStreamEvent> value) {
        // This goes through the public validating constructor, so a null value throws instead of
        // returning a failed Result.
        return new EventQueryResponse(value, this.lastPosition);

    }

    /**
     * Create a copy of this EventQueryResponse with a new value for lastPosition.
     * @param value the new value for the lastPosition field
     * @return a copy of the original with the new value for the lastPosition field
     * @see EventQueryResponse#lastPosition
     */
    public final EventQueryResponse withLastPosition(EventStreamPosition value) {
        return new EventQueryResponse(this.retrievedEvents, value);

    }

    private static Bulletin mapValidationFailure$$(Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed("EventQueryResponse", failure);
    }

    public static Result<EventQueryResponse> tryCreate(final ImmutableList<RetrievedStreamEvent> retrievedEvents,
                                                       final EventStreamPosition lastPosition) {
        // The instance is built only after validation succeeds, and the false flag skips a second
        // check inside the constructor.
        return validate$$(retrievedEvents, lastPosition)
                .then(() -> Result.success(new EventQueryResponse(retrievedEvents, lastPosition, false)))
                .mapFailure(EventQueryResponse::mapValidationFailure$$);
    }

    public static final Result<Unit> validate$$(final ImmutableList<RetrievedStreamEvent> retrievedEvents,
                                                final EventStreamPosition lastPosition) {
        // Starts from success and chains a not-null check for each field, naming the field in each
        // failure.
        return Result.success()
                .aggregate(ParameterValidation.notNull(retrievedEvents, "retrievedEvents"))
                .aggregate(ParameterValidation.notNull(lastPosition, "lastPosition"));
    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, which keeps it consistent with equals below.
        return Objects.hashCode(retrievedEvents, lastPosition);
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        // The exact class must match, not just a subtype, before the fields are compared.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final EventQueryResponse other = (EventQueryResponse) obj;
        return Objects.equal(this.retrievedEvents, other.retrievedEvents)
                && Objects.equal(this.lastPosition, other.lastPosition);
    }

    public static Essence from() {
        return new Essence();
    }

    /**
     * Seeds a builder with this instance's values, so several fields can change with only one
     * validation at create or tryCreate.
     */
    public Essence with() {
        return new Essence(this);
    }

    public static final class Dto {
        public final List<RetrievedStreamEvent.Dto> retrievedEvents = new ArrayList<>();
        public EventStreamPosition.Dto lastPosition;

        public Result<EventQueryResponse> tryCreate() {
            final StatusObserver status$$ = new StatusObserver();
            // Each nested DTO is converted by its own tryCreate, and conversion problems are
            // recorded in status$$ instead of stopping at the first one.
            final ImmutableList<RetrievedStreamEvent> retrievedEvents = ConversionUtils.conv(this.retrievedEvents, RetrievedStreamEvent.Dto::tryCreate, status$$);
            final EventStreamPosition lastPosition = ConversionUtils.conv(this.lastPosition, EventStreamPosition.Dto::tryCreate, status$$);

            // bind combines the recorded conversion status with the result of the final validated
            // creation.
            return status$$.bind(() -> EventQueryResponse.tryCreate(retrievedEvents, lastPosition));
        }
    }

    public static final class Essence {
        /**
         * Starts as an empty builder, so from().create() yields an empty list but still fails if
         * lastPosition is unset.
         */
        private ImmutableList.Builder<RetrievedStreamEvent> retrievedEvents = ImmutableList.builder();
        private EventStreamPosition lastPosition;

        private Essence() {
        }

        private Essence(final EventQueryResponse original) {
            // Copies the original's events into a fresh builder, so later additions do not affect
            // the original's list.
            this.retrievedEvents = ImmutableList.<RetrievedStreamEvent>builder().addAll(original.retrievedEvents);
            this.lastPosition = original.lastPosition;
        }

        public Essence retrievedEvents(final RetrievedStreamEvent... values) {
            // Replaces the builder rather than appending. For example, retrievedEvents(a, b)
            // followed by retrievedEvents(c) yields [c]. Guava builders reject null elements.
            this.retrievedEvents = ImmutableList.<RetrievedStreamEvent>builder().addAll(Iterators.forArray(values));
            return this;
        }

        public Essence retrievedEvents(final Collection<RetrievedStreamEvent> values) {
            this.retrievedEvents = ImmutableList.<RetrievedStreamEvent>builder().addAll(values);
            return this;
        }

        public Essence retrievedEvents(final Consumer<ImmutableList.Builder<RetrievedStreamEvent>> action) {
            // Unlike the other two overloads, this one appends to the current builder. For
            // example, retrievedEvents(a, b) followed by adding c here yields [a, b, c].
            action.accept(this.retrievedEvents);
            return this;
        }

        public Essence lastPosition(final EventStreamPosition value) {
            this.lastPosition = value;
            return this;
        }

        public Result<EventQueryResponse> tryCreate() {
            // build() snapshots the current contents and leaves the builder usable, so tryCreate
            // or create can be called again.
            return EventQueryResponse.tryCreate(this.retrievedEvents.build(),
                    this.lastPosition);
        }

        public EventQueryResponse create() {
            // Passes true so validation runs and throws on failure, whereas tryCreate returns the
            // failure as a Result.
            return new EventQueryResponse(this.retrievedEvents.build(),
                    this.lastPosition, true);
        }
    }
}
