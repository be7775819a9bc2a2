/*
 * Carries the identifier of a created subscription as an immutable, validated string. The throwing
 * public constructor and Essence.create check it with validate$$ and orThrow, while tryCreate
 * checks first and returns a Result. withId, the Essence builder and the Dto are routes into those
 * two paths.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;

public final class SubscriptionResponse
{
    private final String id;

    /**
     * Creates a new instance of SubscriptionResponse.
     * @param id Identifier for the created subscription
     */
    public SubscriptionResponse(final String id)
    {
        this(id, true);
    }

    /**
     * requiresValidation is false only when called from tryCreate, which has already run
     * validate$$ on the same id.
     */
    private SubscriptionResponse(final String id, final boolean requiresValidation)
    {
        this.id = id;
        if (requiresValidation)
        {
            validate$$(this.id)
                    .mapFailure(SubscriptionResponse::mapValidationFailure)
                    .orThrow();
        }
    }

    /**
     * @return Identifier for the created subscription
     */
    public final String id()
    {
        return id;
    }

    public final SubscriptionResponse withId(final String id)
    {
        // Validates the new id through the public constructor; the current instance is left
        // unchanged because its field is final.
        return new SubscriptionResponse(id);
    }

    private static Bulletin mapValidationFailure(final Bulletin failure)
    {
        // Wraps any notBlank or markup failure so that it names SubscriptionResponse as the value
        // that failed.
        return CoreDomainMessages.valueValidationFailed(SubscriptionResponse.class.getSimpleName(), failure);
    }

    /**
     * @param id Identifier for the created subscription
     */
    public static Result<SubscriptionResponse> tryCreate(final String id)
    {
        return validate$$(id)
                .then(() -> Result.success(new SubscriptionResponse(id, false)))
                .mapFailure(SubscriptionResponse::mapValidationFailure);
    }

    public static final Result<Unit> validate$$(final String id)
    {
        // containsNoMarkup is aggregated onto the notBlank result, and that combination onto the
        // initial success, both using the parameter name "id".
        return Result.success()
                .aggregate(ParameterValidation.notBlank(id, "id")
                        .aggregate(ParameterValidation.containsNoMarkup(id, "id")));
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj)
    {
        // null and objects of other classes are never equal; since the class is final, the
        // getClass test works as an exact type check.
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final SubscriptionResponse other = (SubscriptionResponse) obj;
        return com.google.common.base.Objects.equal(id, other.id);
    }

    public static SubscriptionResponse.Essence from()
    {
        return new SubscriptionResponse.Essence();
    }

    public SubscriptionResponse.Essence with()
    {
        return new SubscriptionResponse.Essence(this);
    }

    public static final class Dto
    {
        public String id;

        public Result<SubscriptionResponse> tryCreate()
        {
            final StatusObserver status = new StatusObserver();

            return status.bind(() -> SubscriptionResponse.tryCreate(id));
        }
    }

    @SuppressWarnings({"unused"})
    public static final class Essence
    {
        private String id;

        private Essence()
        {
        }

        private Essence(SubscriptionResponse original)
        {
            this.id = original.id;
        }

        public Essence id(String id)
        {
            this.id = id;
            return this;
        }

        // A builder made by from() without a call to id(...) passes null here, which the notBlank
        // check in validate$$ receives.
        public Result<SubscriptionResponse> tryCreate()
        {
            return SubscriptionResponse.tryCreate(id);
        }

        public SubscriptionResponse create()
        {
            return new SubscriptionResponse(id, true);
        }
    }
}
