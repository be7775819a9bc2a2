/*
 * Holds a single string key as an immutable value that marks a place in an event stream, and
 * checks it on every construction path except the private one used after a check has already
 * passed. The public constructor and create() validate and call orThrow, whereas tryCreate
 * validates first and hands back a Result, then builds the instance without a second check. The
 * Essence builder and the Dto both end in tryCreate or the validating constructor, so they share
 * validate$$ and mapValidationFailure.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;

@SuppressWarnings("SimplifiableIfStatement")
public final class EventStreamPosition
{
    private final String key;

    /**
     * Creates a new instance of EventStreamPosition.
     * @param key Value that uniquely identifies the last retrieved event.
     */
    public EventStreamPosition(final String key)
    {
        this(key, true);
    }

    /**
     * With requiresValidation false the key is stored unchecked; only tryCreate passes false, and
     * it does so after validate$$ has succeeded for the same key.
     */
    private EventStreamPosition(final String key, final boolean requiresValidation)
    {
        this.key = key;
        if (requiresValidation)
        {
            validate$$(this.key)
                    .mapFailure(EventStreamPosition::mapValidationFailure)
                    .orThrow();
        }
    }

    /**
     * @return Value that uniquely identifies the last retrieved event.
     */
    public final String key()
    {
        return key;
    }

    public final EventStreamPosition withKey(final String key)
    {
        // Goes through the public constructor, so the new key is validated, and this instance,
        // whose field is final, stays as it was.
        return new EventStreamPosition(key);
    }

    private static Bulletin mapValidationFailure(final Bulletin failure)
    {
        return CoreDomainMessages.valueValidationFailed(EventStreamPosition.class.getSimpleName(), failure);
    }

    /**
     * @param key Value that uniquely identifies the last retrieved event.
     */
    public static Result<EventStreamPosition> tryCreate(final String key)
    {
        return validate$$(key)
                .then(() -> Result.success(new EventStreamPosition(key, false)))
                .mapFailure(EventStreamPosition::mapValidationFailure);
    }

    public static final Result<Unit> validate$$(final String key)
    {
        // Starts from a success and combines the notBlank and containsNoMarkup outcomes for the
        // same key, reporting the parameter as "key".
        return Result.success()
                .aggregate(ParameterValidation.notBlank(key, "key")
                        .aggregate(ParameterValidation.containsNoMarkup(key, "key")));
    }

    @Override
    public int hashCode()
    {
        // Guava hashes a one-element array, so a null key gives 31, and equals agrees with this
        // through Objects.equal.
        return com.google.common.base.Objects.hashCode(key);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        // The class is final, so the getClass comparison matches only other EventStreamPosition
        // instances.
        if (getClass() != obj.getClass()) return false;
        final EventStreamPosition other = (EventStreamPosition) obj;
        return com.google.common.base.Objects.equal(key, other.key);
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
        public String key;

        public Result<EventStreamPosition> tryCreate()
        {
            final StatusObserver status = new StatusObserver();

            return status.bind(() -> EventStreamPosition.tryCreate(key));
        }
    }

    @SuppressWarnings({"unused"})
    public static final class Essence
    {
        private String key;

        private Essence()
        {
        }

        private Essence(EventStreamPosition original)
        {
            this.key = original.key;
        }

        public Essence key(String key)
        {
            this.key = key;
            return this;
        }

        public Result<EventStreamPosition> tryCreate()
        {
            return EventStreamPosition.tryCreate(key);
        }

        public EventStreamPosition create()
        {
            return new EventStreamPosition(key, true);
        }
    }
}
