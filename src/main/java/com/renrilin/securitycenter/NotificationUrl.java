/*
 * Wraps the URL at which a client receives event notifications as an immutable subtype of
 * EventStreamNotificationTarget, checked to be non-blank and free of markup. Construction, copying
 * through withUrl, the Essence builder and the Dto all end in either the throwing public
 * constructor or tryCreate. Those two paths share validate$$ and label failures with the class's
 * simple name.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;

public final class NotificationUrl
        extends EventStreamNotificationTarget
{
    private final String url;

    /**
     * Creates a new instance of NotificationUrl.
     * @param url Url where the client should receive event notifications
     */
    public NotificationUrl(final String url)
    {
        this(url, true);
    }

    /**
     * tryCreate passes false once validate$$ has succeeded; the public constructor and
     * Essence.create pass true.
     */
    private NotificationUrl(final String url, final boolean requiresValidation)
    {
        this.url = url;
        if (requiresValidation)
        {
            validate$$(this.url)
                    .mapFailure(NotificationUrl::mapValidationFailure)
                    .orThrow();
        }
    }

    /**
     * @return Url where the client should receive event notifications
     */
    public final String url()
    {
        return url;
    }

    public final NotificationUrl withUrl(final String url)
    {
        // Returns a new validated instance; this one keeps its old url because the field is final.
        return new NotificationUrl(url);
    }

    private static Bulletin mapValidationFailure(final Bulletin failure)
    {
        return CoreDomainMessages.valueValidationFailed(NotificationUrl.class.getSimpleName(), failure);
    }

    /**
     * @param url Url where the client should receive event notifications
     */
    public static Result<NotificationUrl> tryCreate(final String url)
    {
        return validate$$(url)
                .then(() -> Result.success(new NotificationUrl(url, false)))
                .mapFailure(NotificationUrl::mapValidationFailure);
    }

    public static final Result<Unit> validate$$(final String url)
    {
        // Combines the notBlank and containsNoMarkup outcomes for url; no other format rule is
        // applied in this method.
        return Result.success()
                .aggregate(ParameterValidation.notBlank(url, "url")
                        .aggregate(ParameterValidation.containsNoMarkup(url, "url")));
    }

    @Override
    public int hashCode()
    {
        // Guava's Objects.hashCode over the single url agrees with equals, which compares url with
        // Objects.equal, so two null urls count as equal.
        return com.google.common.base.Objects.hashCode(url);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final NotificationUrl other = (NotificationUrl) obj;
        return com.google.common.base.Objects.equal(url, other.url);
    }

    public static NotificationUrl.Essence from()
    {
        return new NotificationUrl.Essence();
    }

    public NotificationUrl.Essence with()
    {
        return new NotificationUrl.Essence(this);
    }

    public static final class Dto
    {
        public String url;

        /**
         * Converts the public url field through tryCreate inside a fresh StatusObserver, instead
         * of going through the throwing constructor.
         */
        public Result<NotificationUrl> tryCreate()
        {
            final StatusObserver status = new StatusObserver();

            return status.bind(() -> NotificationUrl.tryCreate(url));
        }
    }

    @SuppressWarnings({"unused"})
    public static final class Essence
    {
        private String url;

        private Essence()
        {
        }

        private Essence(NotificationUrl original)
        {
            // Seeds the builder with the existing url, which with() then lets callers replace
            // before building.
            this.url = original.url;
        }

        public Essence url(String url)
        {
            this.url = url;
            return this;
        }

        public Result<NotificationUrl> tryCreate()
        {
            return NotificationUrl.tryCreate(url);
        }

        public NotificationUrl create()
        {
            return new NotificationUrl(url, true);
        }
    }
}
