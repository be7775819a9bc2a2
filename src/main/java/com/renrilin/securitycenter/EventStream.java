package com.renrilin.securitycenter;

import com.renrilin.domain.core.ApiDispatcher;
import com.renrilin.domain.core.ApiMaterializer;
import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.core.ResultType;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Preconditions;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.google.common.base.Objects;

import javax.inject.Inject;

public interface EventStream extends AutoCloseable {

    /**
     * Subscribe to an event stream
     *
     * @param stream   The name of the stream to which the listener will be subscribing
     * @param since    the position in the stream where the listener would like to establish a subscription
     * @param listener the location where the event notification should be sent to a loosely-coupled notification location
     * @return the subscription response that includes the resolved stream, subscription id, and the position the subscription has been established at
     */
    public Result<SubscriptionResponse> subscribe(
            /**
             * The name of the stream to which the listener will be subscribing
             **/
            String stream,
            /**
             * the position in the stream where the listener would like to establish a subscription
             **/
            EventStreamPosition since,
            /**
             * the location where the event notification should be sent to a loosely-coupled notification location
             **/
            EventStreamNotificationTarget listener);

    /**
     * Dispose of the current subscription resource and disable event publishing for the associated subscription
     *
     * @param subscriptionId
     */
    public Result<Unit> unsubscribe(
            /**
             * the name of the subscription to dispose of
             **/
            String subscriptionId);

    /**
     * "Advance" a subscription to the given position.
     *
     * @param subscriptionId
     * @param position       The position to advance to
     * @param notifyListener will this advancement result in a notification
     */
    public Result<Unit> advance(String subscriptionId,
                                EventStreamPosition position,
                                Boolean notifyListener);

    /**
     * Query a subscription directly for its next events.
     *
     * @param subscriptionId The identifier of the subscription you want retrieve events from
     * @param count          the maximum number of events you want to retrieve
     * @return an event query response containing the position and events retrieved
     */
    public Result<EventQueryResponse> subscriptionEvents(
            /**
             * The identifier of the subscription you want retrieve events from
             **/
            String subscriptionId,
            /**
             * the maximum number of events you want to retrieve
             **/
            int count);

    /**
     * Describes an event stream subscription
     */
    @ResultType(SubscriptionResponse.class)
    public static final class SubscribeCommand implements Message {
        /**
         * Only the stream markup check and a non-null listener are enforced. The since position
         * may be null.
         */
        private final String stream;
        private final EventStreamPosition since;
        private final EventStreamNotificationTarget listener;

        public SubscribeCommand(final String stream, final EventStreamPosition since, final EventStreamNotificationTarget listener) {
            this(stream, since, listener, true);

        }

        /**
         * Validation is skipped only when the caller has just run validate$$ on the same
         * arguments, as tryCreate does.
         */
        private SubscribeCommand(final String stream, final EventStreamPosition since, final EventStreamNotificationTarget listener, final boolean requiresValidation$$) {
            //initialization
            this.stream = stream;
            this.since = since;
            this.listener = listener;

            if (requiresValidation$$) {
                // An invalid argument throws here, so the public constructor and the with-copies
                // never return an unvalidated command.
                validate$$(this.stream, this.since, this.listener)
                        .mapFailure(SubscribeCommand::mapValidationFailure$$)
                        .orThrow();
            }
        }

        public final String stream() {
            return stream;
        }

        public final EventStreamPosition since() {
            return since;
        }

        public final EventStreamNotificationTarget listener() {
            return listener;
        }

        /**
         * Create a copy of this SubscribeCommand with a new value for stream.
         * @param value the new value for the stream field
         * @return a copy of the original with the new value for the stream field
         * @see SubscribeCommand#stream
         */
        public final SubscribeCommand withStream(String value) {
            // This is built through the validating constructor, so an invalid value throws.
            return new SubscribeCommand(value, this.since, this.listener);

        }

        /**
         * Create a copy of this SubscribeCommand with a new value for since.
         * @param value the new value for the since field
         * @return a copy of the original with the new value for the since field
         * @see SubscribeCommand#since
         */
        public final SubscribeCommand withSince(EventStreamPosition value) {
            return new SubscribeCommand(this.stream, value, this.listener);

        }

        /**
         * Create a copy of this SubscribeCommand with a new value for listener.
         * @param value the new value for the listener field
         * @return a copy of the original with the new value for the listener field
         * @see SubscribeCommand#listener
         */
        public final SubscribeCommand withListener(EventStreamNotificationTarget value) {
            return new SubscribeCommand(this.stream, this.since, value);

        }

        private static Bulletin mapValidationFailure$$(Bulletin failure) {
            // Failures are reported under SubscribeEventStream, not under the class name.
            return CoreDomainMessages.valueValidationFailed("SubscribeEventStream", failure);
        }

        public static Result<SubscribeCommand> tryCreate(final String stream, final EventStreamPosition since,
                                                         final EventStreamNotificationTarget listener) {
            // This validates once, then builds without validating again, and returns a failure
            // instead of throwing.
            return validate$$(stream, since, listener)
                    .then(() -> Result.success(new SubscribeCommand(stream, since, listener, false)))
                    .mapFailure(SubscribeCommand::mapValidationFailure$$);
        }

        public static final Result<Unit> validate$$(final String stream, final EventStreamPosition since,
                                                    final EventStreamNotificationTarget listener) {
            // The stream value is checked only for markup and is not required to be non-blank,
            // unlike subscriptionId in the other commands.
            return Result.success()
                    .aggregate(ParameterValidation.containsNoMarkup(stream, "stream"))
                    .aggregate(ParameterValidation.notNull(listener, "listener"));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(stream, since, listener);
        }

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final SubscribeCommand other = (SubscribeCommand) obj;
            return Objects.equal(this.stream, other.stream)
                    && Objects.equal(this.since, other.since)
                    && Objects.equal(this.listener, other.listener);
        }

        public static Essence from() {
            return new Essence();
        }

        public Essence with() {
            return new Essence(this);
        }

        public static final class Dto {
            public String stream;
            public EventStreamPosition.Dto since;
            /**
             * The listener is passed through as is. Only since goes through Dto conversion.
             */
            public EventStreamNotificationTarget listener;

            public Result<SubscribeCommand> tryCreate() {
                final StatusObserver status$$ = new StatusObserver();
                // Conversion failures for since are collected in the observer, and creation is
                // bound to that status.
                final EventStreamPosition since = ConversionUtils.conv(this.since, EventStreamPosition.Dto::tryCreate, status$$);

                return status$$.bind(() -> SubscribeCommand.tryCreate(stream, since, listener));
            }
        }

        /**
         * Unset fields stay null. create() throws if listener is null, while tryCreate returns a
         * failure.
         */
        public static final class Essence {
            private String stream;
            private EventStreamPosition since;
            private EventStreamNotificationTarget listener;

            private Essence() {
            }

            private Essence(final SubscribeCommand original) {
                this.stream = original.stream;
                this.since = original.since;
                this.listener = original.listener;
            }

            public Essence stream(final String value) {
                this.stream = value;
                return this;
            }

            public Essence since(final EventStreamPosition value) {
                this.since = value;
                return this;
            }

            public Essence listener(final EventStreamNotificationTarget value) {
                this.listener = value;
                return this;
            }

            public Result<SubscribeCommand> tryCreate() {
                return SubscribeCommand.tryCreate(this.stream,
                        this.since,
                        this.listener);
            }

            public SubscribeCommand create() {
                return new SubscribeCommand(this.stream,
                        this.since,
                        this.listener, true);
            }
        }
    }

    /**
     * Queries a subscription for its next events
     */
    @ResultType(EventQueryResponse.class)
    public static final class SubscriptionEventsQuery implements Message {
        private final String subscriptionId;
        /**
         * No range is enforced on count. Zero and negative values pass validation.
         */
        private final int count;

        public SubscriptionEventsQuery(final String subscriptionId, final int count) {
            this(subscriptionId, count, true);

        }

        /**
         * Validation is skipped only when validate$$ has already run on the same arguments.
         */
        private SubscriptionEventsQuery(final String subscriptionId, final int count, final boolean requiresValidation$$) {
            //initialization
            this.subscriptionId = subscriptionId;
            this.count = count;

            if (requiresValidation$$) {
                validate$$(this.subscriptionId, this.count)
                        .mapFailure(SubscriptionEventsQuery::mapValidationFailure$$)
                        .orThrow();
            }
        }

        public final String subscriptionId() {
            return subscriptionId;
        }

        public final int count() {
            return count;
        }

        /**
         * Create a copy of this SubscriptionEventsQuery with a new value for subscriptionId.
         * @param value the new value for the subscriptionId field
         * @return a copy of the original with the new value for the subscriptionId field
         * @see SubscriptionEventsQuery#subscriptionId
         */
        public final SubscriptionEventsQuery withSubscriptionId(String value) {
            return new SubscriptionEventsQuery(value, this.count);

        }

        /**
         * Create a copy of this SubscriptionEventsQuery with a new value for count.
         * @param value the new value for the count field
         * @return a copy of the original with the new value for the count field
         * @see SubscriptionEventsQuery#count
         */
        public final SubscriptionEventsQuery withCount(int value) {
            return new SubscriptionEventsQuery(this.subscriptionId, value);

        }

        private static Bulletin mapValidationFailure$$(Bulletin failure) {
            // Failures are reported under EventStreamSubscriptionEvents, not under the class name.
            return CoreDomainMessages.valueValidationFailed("EventStreamSubscriptionEvents", failure);
        }

        public static Result<SubscriptionEventsQuery> tryCreate(final String subscriptionId, final int count) {
            return validate$$(subscriptionId, count)
                    .then(() -> Result.success(new SubscriptionEventsQuery(subscriptionId, count, false)))
                    .mapFailure(SubscriptionEventsQuery::mapValidationFailure$$);
        }

        /**
         * This takes a boxed count so that a null can be rejected as a validation failure.
         * validate$$ must run before the constructor, because passing a null Integer to its int
         * parameter would throw NullPointerException on unboxing.
         */
        public static Result<SubscriptionEventsQuery> tryCreateSafely(final String subscriptionId, final Integer count) {
            return validate$$(subscriptionId, count)
                    .then(() -> Result.success(new SubscriptionEventsQuery(subscriptionId, count, false)))
                    .mapFailure(SubscriptionEventsQuery::mapValidationFailure$$);
        }

        /**
         * count is an Integer, so int callers are boxed and always pass notNull. Only
         * tryCreateSafely can supply null.
         */
        public static final Result<Unit> validate$$(final String subscriptionId, final Integer count) {
            return Result.success()
                    .aggregate(ParameterValidation.notBlank(subscriptionId, "subscriptionId")
                            .aggregate(ParameterValidation.containsNoMarkup(subscriptionId, "subscriptionId")))
                    .aggregate(ParameterValidation.notNull(count, "count"));
        }

        @Override
        public int hashCode() {
            // count is boxed for hashing, which is consistent with the boxed comparison in equals.
            return Objects.hashCode(subscriptionId, count);
        }

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final SubscriptionEventsQuery other = (SubscriptionEventsQuery) obj;
            return Objects.equal(this.subscriptionId, other.subscriptionId)
                    && Objects.equal(this.count, other.count);
        }

        public static Essence from() {
            return new Essence();
        }

        public Essence with() {
            return new Essence(this);
        }

        public static final class Dto {
            public String subscriptionId;
            /**
             * A boxed field lets an absent count stay null and fail validation instead of silently
             * becoming 0.
             */
            public Integer count;

            public Result<SubscriptionEventsQuery> tryCreate() {
                // No field needs conversion here. The observer only carries the creation through
                // bind.
                final StatusObserver status$$ = new StatusObserver();

                // This goes through tryCreateSafely because count may be null.
                return status$$.bind(() -> SubscriptionEventsQuery.tryCreateSafely(subscriptionId, count));
            }
        }

        public static final class Essence {
            private String subscriptionId;
            /**
             * count defaults to 0, which passes validation, so an Essence without a count creates
             * a query for zero events.
             */
            private int count;

            private Essence() {
            }

            private Essence(final SubscriptionEventsQuery original) {
                this.subscriptionId = original.subscriptionId;
                this.count = original.count;
            }

            public Essence subscriptionId(final String value) {
                this.subscriptionId = value;
                return this;
            }

            public Essence count(final int value) {
                this.count = value;
                return this;
            }

            public Result<SubscriptionEventsQuery> tryCreate() {
                return SubscriptionEventsQuery.tryCreate(this.subscriptionId,
                        this.count);
            }

            public SubscriptionEventsQuery create() {
                return new SubscriptionEventsQuery(this.subscriptionId,
                        this.count, true);
            }
        }
    }

    /**
     * Removes an event stream subscription
     */
    @ResultType(Unit.class)
    public static final class UnsubscribeCommand implements Message {
        private final String subscriptionId;

        public UnsubscribeCommand(final String subscriptionId) {
            this(subscriptionId, true);

        }

        private UnsubscribeCommand(final String subscriptionId, final boolean requiresValidation$$) {
            //initialization
            this.subscriptionId = subscriptionId;

            // Validation requires subscriptionId to be non-blank and free of markup.
            if (requiresValidation$$) {
                validate$$(this.subscriptionId)
                        .mapFailure(UnsubscribeCommand::mapValidationFailure$$)
                        .orThrow();
            }
        }

        public final String subscriptionId() {
            return subscriptionId;
        }

        /**
         * Create a copy of this UnsubscribeCommand with a new value for subscriptionId.
         * @param value the new value for the subscriptionId field
         * @return a copy of the original with the new value for the subscriptionId field
         * @see UnsubscribeCommand#subscriptionId
         */
        public final UnsubscribeCommand withSubscriptionId(String value) {
            // This builds through the validating constructor, so a blank or markup-bearing value
            // throws.
            return new UnsubscribeCommand(value);

        }

        private static Bulletin mapValidationFailure$$(Bulletin failure) {
            // Failures are reported under UnsubscribeEventStream, not under the class name.
            return CoreDomainMessages.valueValidationFailed("UnsubscribeEventStream", failure);
        }

        public static Result<UnsubscribeCommand> tryCreate(final String subscriptionId) {
            return validate$$(subscriptionId)
                    .then(() -> Result.success(new UnsubscribeCommand(subscriptionId, false)))
                    .mapFailure(UnsubscribeCommand::mapValidationFailure$$);
        }

        public static final Result<Unit> validate$$(final String subscriptionId) {
            // The markup check is aggregated into the notBlank result, so both checks contribute
            // to one failure.
            return Result.success()
                    .aggregate(ParameterValidation.notBlank(subscriptionId, "subscriptionId")
                            .aggregate(ParameterValidation.containsNoMarkup(subscriptionId, "subscriptionId")));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(subscriptionId);
        }

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final UnsubscribeCommand other = (UnsubscribeCommand) obj;
            return Objects.equal(this.subscriptionId, other.subscriptionId);
        }

        public static Essence from() {
            return new Essence();
        }

        public Essence with() {
            return new Essence(this);
        }

        public static final class Dto {
            public String subscriptionId;

            /**
             * There is nothing to convert. The observer only carries the creation through bind.
             */
            public Result<UnsubscribeCommand> tryCreate() {
                final StatusObserver status$$ = new StatusObserver();

                return status$$.bind(() -> UnsubscribeCommand.tryCreate(subscriptionId));
            }
        }

        public static final class Essence {
            private String subscriptionId;

            private Essence() {
            }

            private Essence(final UnsubscribeCommand original) {
                this.subscriptionId = original.subscriptionId;
            }

            public Essence subscriptionId(final String value) {
                this.subscriptionId = value;
                return this;
            }

            public Result<UnsubscribeCommand> tryCreate() {
                return UnsubscribeCommand.tryCreate(this.subscriptionId);
            }

            public UnsubscribeCommand create() {
                return new UnsubscribeCommand(this.subscriptionId, true);
            }
        }
    }

    /**
     * Moves a subscription to a given position. notifyListener is optional and falls back to
     * DEFAULT_NOTIFY_LISTENER.
     */
    @ResultType(Unit.class)
    public static final class AdvanceCommand implements Message {
        /**
         * This is the value used when notifyListener is passed as null, including from a Dto that
         * omits it.
         */
        public static final boolean DEFAULT_NOTIFY_LISTENER = true;
        private final String subscriptionId;
        private final EventStreamPosition position;
        private final boolean notifyListener;

        public AdvanceCommand(final String subscriptionId, final EventStreamPosition position, final Boolean notifyListener) {
            this(subscriptionId, position, notifyListener, true);

        }

        private AdvanceCommand(final String subscriptionId, final EventStreamPosition position, final Boolean notifyListener, final boolean requiresValidation$$) {
            //initialization
            this.subscriptionId = subscriptionId;
            this.position = position;
            // The field is a primitive boolean, so a null argument has to be resolved here to
            // avoid an unboxing failure.
            this.notifyListener = Preconditions.select(notifyListener, DEFAULT_NOTIFY_LISTENER);

            if (requiresValidation$$) {
                // notifyListener is not validated; only subscriptionId and position are checked.
                validate$$(this.subscriptionId, this.position, this.notifyListener)
                        .mapFailure(AdvanceCommand::mapValidationFailure$$)
                        .orThrow();
            }
        }

        public final String subscriptionId() {
            return subscriptionId;
        }

        public final EventStreamPosition position() {
            return position;
        }

        public final boolean notifyListener() {
            return notifyListener;
        }

        /**
         * Create a copy of this AdvanceCommand with a new value for subscriptionId.
         * @param value the new value for the subscriptionId field
         * @return a copy of the original with the new value for the subscriptionId field
         * @see AdvanceCommand#subscriptionId
         */
        public final AdvanceCommand withSubscriptionId(String value) {
            // The resolved boolean is boxed back in, so a copy keeps the flag the original command
            // settled on.
            return new AdvanceCommand(value, this.position, this.notifyListener);

        }

        /**
         * Create a copy of this AdvanceCommand with a new value for position.
         * @param value the new value for the position field
         * @return a copy of the original with the new value for the position field
         * @see AdvanceCommand#position
         */
        public final AdvanceCommand withPosition(EventStreamPosition value) {
            return new AdvanceCommand(this.subscriptionId, value, this.notifyListener);

        }

        /**
         * Create a copy of this AdvanceCommand with a new value for notifyListener.
         * @param value the new value for the notifyListener field
         * @return a copy of the original with the new value for the notifyListener field
         * @see AdvanceCommand#notifyListener
         */
        public final AdvanceCommand withNotifyListener(Boolean value) {
            // A null value here again falls back to DEFAULT_NOTIFY_LISTENER.
            return new AdvanceCommand(this.subscriptionId, this.position, value);

        }

        private static Bulletin mapValidationFailure$$(Bulletin failure) {
            // Failures are reported under AdvanceEventStream, not under the class name.
            return CoreDomainMessages.valueValidationFailed("AdvanceEventStream", failure);
        }

        public static Result<AdvanceCommand> tryCreate(final String subscriptionId, final EventStreamPosition position,
                                                       final Boolean notifyListener) {
            // The Boolean is passed on boxed, so a null still reaches the constructor and falls
            // back to the default there.
            return validate$$(subscriptionId, position, notifyListener)
                    .then(() -> Result.success(
                            new AdvanceCommand(subscriptionId, position, notifyListener, false)))
                    .mapFailure(AdvanceCommand::mapValidationFailure$$);
        }

        public static final Result<Unit> validate$$(final String subscriptionId, final EventStreamPosition position,
                                                    final Boolean notifyListener) {
            // The position must be non-null, unlike since in SubscribeCommand.
            return Result.success()
                    .aggregate(ParameterValidation.notBlank(subscriptionId, "subscriptionId")
                            .aggregate(ParameterValidation.containsNoMarkup(subscriptionId, "subscriptionId")))
                    .aggregate(ParameterValidation.notNull(position, "position"));
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(subscriptionId, position, notifyListener);
        }

        @Override
        public boolean equals(Object obj) {
            if (null == obj) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final AdvanceCommand other = (AdvanceCommand) obj;
            return Objects.equal(this.subscriptionId, other.subscriptionId)
                    && Objects.equal(this.position, other.position)
                    && Objects.equal(this.notifyListener, other.notifyListener);
        }

        public static Essence from() {
            return new Essence();
        }

        public Essence with() {
            return new Essence(this);
        }

        public static final class Dto {
            public String subscriptionId;
            public EventStreamPosition.Dto position;
            /**
             * A Boolean field lets an omitted flag arrive as null and take
             * DEFAULT_NOTIFY_LISTENER.
             */
            public Boolean notifyListener;

            public Result<AdvanceCommand> tryCreate() {
                final StatusObserver status$$ = new StatusObserver();
                // Position conversion failures are collected before creation is bound to the
                // observer.
                final EventStreamPosition position = ConversionUtils.conv(this.position, EventStreamPosition.Dto::tryCreate, status$$);

                return status$$.bind(() -> AdvanceCommand.tryCreate(subscriptionId, position, notifyListener));
            }
        }

        public static final class Essence {
            private String subscriptionId;
            private EventStreamPosition position;
            /**
             * Starts at DEFAULT_NOTIFY_LISTENER, so from().create() without setting it gives the
             * same flag as a null Boolean passed to the constructor.
             */
            private boolean notifyListener = DEFAULT_NOTIFY_LISTENER;

            private Essence() {
            }

            private Essence(final AdvanceCommand original) {
                this.subscriptionId = original.subscriptionId;
                this.position = original.position;
                this.notifyListener = original.notifyListener;
            }

            public Essence subscriptionId(final String value) {
                this.subscriptionId = value;
                return this;
            }

            public Essence position(final EventStreamPosition value) {
                this.position = value;
                return this;
            }

            public Essence notifyListener(final boolean value) {
                this.notifyListener = value;
                return this;
            }

            public Result<AdvanceCommand> tryCreate() {
                return AdvanceCommand.tryCreate(this.subscriptionId,
                        this.position,
                        this.notifyListener);
            }

            public AdvanceCommand create() {
                return new AdvanceCommand(this.subscriptionId,
                        this.position,
                        this.notifyListener, true);
            }
        }
    }

    /**
     * Each method builds its message through tryCreate, so invalid arguments return a failed
     * Result and nothing is dispatched.
     */
    class Materializer extends ApiMaterializer<Message> implements EventStream {
        @Inject
        public Materializer(final ApiDispatcher<Message> dispatcher) {
            super(dispatcher);
        }

        @Override
        public Result<SubscriptionResponse> subscribe(final String stream, final EventStreamPosition since, final EventStreamNotificationTarget listener) {
            // The class passed to send$$ must match the @ResultType on SubscribeCommand.
            return SubscribeCommand.tryCreate(stream, since, listener)
                    .bind(message -> send$$(message, SubscriptionResponse.class));
        }

        @Override
        public Result<Unit> unsubscribe(final String subscriptionId) {
            return UnsubscribeCommand.tryCreate(subscriptionId)
                    .bind(message -> send$$(message, Unit.class));
        }

        @Override
        public Result<Unit> advance(final String subscriptionId, final EventStreamPosition position, final Boolean notifyListener) {
            return AdvanceCommand.tryCreate(subscriptionId, position, notifyListener)
                    .bind(message -> send$$(message, Unit.class));
        }

        @Override
        public Result<EventQueryResponse> subscriptionEvents(final String subscriptionId, final int count) {
            // count is boxed for validation, so only markup and blankness of subscriptionId can
            // fail here.
            return SubscriptionEventsQuery.tryCreate(subscriptionId, count)
                    .bind(message -> send$$(message, EventQueryResponse.class));
        }
    }

    /**
     * This is a marker type for everything the dispatcher accepts from this API.
     */
    public static interface Message {
    }
}
