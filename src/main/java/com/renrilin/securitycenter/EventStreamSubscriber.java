/*
 * Declares a subscriber that is told when events are available for a subscription, and a
 * Materializer that turns each call into a message for an ApiDispatcher. eventsAvailable is the
 * only operation. Materializer checks the subscription id by building an EventsAvailableCommand
 * with tryCreate and binds the result to send$$, expecting a Unit reply. EventsAvailableCommand
 * follows the same value pattern as the other types here: a checked public constructor, tryCreate
 * returning a Result, an Essence builder and a Dto.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.ApiDispatcher;
import com.renrilin.domain.core.ApiMaterializer;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.core.ResultType;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;

public interface EventStreamSubscriber
        extends AutoCloseable
{
    Result<Unit> eventsAvailable(String subscriptionId);

    /**
     * Marker type for the commands the Materializer sends; ApiMaterializer and the dispatcher are
     * parameterised on it.
     */
    interface Message {}

    /**
     * The Unit result type declared here matches the Unit.class that Materializer passes to
     * send$$.
     */
    @ResultType(Unit.class)
    final class EventsAvailableCommand
            implements Message
    {
        private final String subscriptionId;

        /**
         * Creates a new instance of EventsAvailableCommand.
         * @param subscriptionId Subscription to request events for
         */
        public EventsAvailableCommand(final String subscriptionId)
        {
            this(subscriptionId, true);
        }

        /**
         * Only tryCreate passes false, after validate$$ has already succeeded, so the id is not
         * checked twice.
         */
        private EventsAvailableCommand(final String subscriptionId, final boolean requiresValidation)
        {
            this.subscriptionId = subscriptionId;
            if (requiresValidation)
            {
                validate$$(this.subscriptionId)
                        .mapFailure(EventsAvailableCommand::mapValidationFailure)
                        .orThrow();
            }
        }

        /**
         * @return Subscription to request events for
         */
        public final String subscriptionId()
        {
            return subscriptionId;
        }

        public final EventsAvailableCommand withSubscriptionId(final String subscriptionId)
        {
            return new EventsAvailableCommand(subscriptionId);
        }

        private static Bulletin mapValidationFailure(final Bulletin failure)
        {
            // Failures are labelled with a fixed string rather than the class's simple name,
            // unlike the other value types here.
            return CoreDomainMessages.valueValidationFailed("EventsAvailableEventStreamSubscriber", failure);
        }

        /**
         * @param subscriptionId Subscription to request events for
         */
        public static Result<EventsAvailableCommand> tryCreate(final String subscriptionId)
        {
            return validate$$(subscriptionId)
                    .then(() -> Result.success(new EventsAvailableCommand(subscriptionId, false)))
                    .mapFailure(EventsAvailableCommand::mapValidationFailure);
        }

        public static final Result<Unit> validate$$(final String subscriptionId)
        {
            // Combines the notBlank and containsNoMarkup outcomes for subscriptionId on top of an
            // initial success.
            return Result.success()
                    .aggregate(ParameterValidation.notBlank(subscriptionId, "subscriptionId")
                            .aggregate(ParameterValidation.containsNoMarkup(subscriptionId, "subscriptionId")));
        }

        @Override
        public int hashCode()
        {
            return com.google.common.base.Objects.hashCode(subscriptionId);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            final EventsAvailableCommand other = (EventsAvailableCommand) obj;
            return com.google.common.base.Objects.equal(subscriptionId, other.subscriptionId);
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
            public String subscriptionId;

            public Result<EventsAvailableCommand> tryCreate()
            {
                final StatusObserver status = new StatusObserver();

                // A fresh StatusObserver is created for each call, and tryCreate is passed to its
                // bind.
                return status.bind(() -> EventsAvailableCommand.tryCreate(subscriptionId));
            }
        }

        @SuppressWarnings({"unused"})
        public static final class Essence
        {
            private String subscriptionId;

            private Essence()
            {
            }

            // Copies the current id so that with() can build a changed command without touching
            // the original.
            private Essence(EventsAvailableCommand original)
            {
                this.subscriptionId = original.subscriptionId;
            }

            public Essence subscriptionId(String subscriptionId)
            {
                this.subscriptionId = subscriptionId;
                return this;
            }

            public Result<EventsAvailableCommand> tryCreate()
            {
                return EventsAvailableCommand.tryCreate(subscriptionId);
            }

            public EventsAvailableCommand create()
            {
                // Unlike tryCreate, this path validates inside the constructor and runs orThrow on
                // the mapped result, which matters when subscriptionId was never set and is still
                // null.
                return new EventsAvailableCommand(subscriptionId, true);
            }
        }
    }

    class Materializer
            extends ApiMaterializer<EventStreamSubscriber.Message>
            implements EventStreamSubscriber
    {
        /**
         * The dispatcher is supplied by dependency injection and handed to ApiMaterializer, which
         * provides the send$$ used below.
         */
        @javax.inject.Inject
        public Materializer(ApiDispatcher<EventStreamSubscriber.Message> dispatcher)
        {
            super(dispatcher);
        }

        @Override
        public Result<Unit> eventsAvailable(final String subscriptionId)
        {
            // The command is built with tryCreate rather than the throwing constructor, so an
            // invalid id comes back through the Result. bind then hands the built command to
            // send$$ with Unit.class as the expected reply type.
            return EventsAvailableCommand.tryCreate(subscriptionId).bind(message -> send$$(message, Unit.class));
        }
    }
}
