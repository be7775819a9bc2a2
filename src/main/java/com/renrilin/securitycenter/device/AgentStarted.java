/*
 * Models an immutable record that an agent instance started, holding the agent's timestamp, an
 * instance identifier and a version string. Every construction path runs validate$$. The public
 * constructor and Essence.create() throw through orThrow when a check fails, while tryCreate
 * returns a failed Result instead. The Dto and Essence.tryCreate both delegate to tryCreate, and
 * the with* methods return new validated events rather than changing this one.
 */
package com.renrilin.securitycenter.device;

import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.util.Date;

public final class AgentStarted extends DeviceEvent {
    private final     Date   agentTimestamp;
    private final     String instanceId;
    private final     String version;

    @Override
    public final Date  agentTimestamp() { return agentTimestamp; }

    public final String    instanceId() { return instanceId; }

    public final String    version() { return version; }

    public AgentStarted(final Date agentTimestamp, final String instanceId, final String version) {
        this(agentTimestamp, instanceId, version, true);
    }

    /**
     * Shared by all construction paths. requiresValidation is false only when the caller has
     * already run validate$$, as tryCreate does, so the checks are not repeated. Fields are
     * assigned first, so the checks read the stored values.
     */
    private AgentStarted(final Date agentTimestamp, final String instanceId, final String version, final boolean requiresValidation) {
        this.agentTimestamp = agentTimestamp;
        this.instanceId = instanceId;
        this.version = version;

        if (requiresValidation) {
            validate$$(this.agentTimestamp, this.instanceId, this.version).mapFailure(AgentStarted::mapValidationFailure).orThrow();
        }
    }

    /**
     * Rebuilds through the public constructor, so a null value throws instead of producing an
     * invalid copy.
     */
    public final AgentStarted withAgentTimestamp(final Date value) {
        return new AgentStarted(value, this.instanceId, this.version);
    }

    public final AgentStarted withInstanceId(final String value) {
        return new AgentStarted(this.agentTimestamp, value, this.version);
    }

    public final AgentStarted withVersion(final String value) {
        return new AgentStarted(this.agentTimestamp, this.instanceId, value);
    }

    /**
     * Wraps a validation failure in a message naming AgentStarted, so callers can tell which event
     * type rejected its input.
     */
    private static Bulletin mapValidationFailure(final Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed(AgentStarted.class.getSimpleName(), failure);
    }

    /**
     * The event is built inside then, so nothing is constructed when validation fails:
     * tryCreate(null, "a", "1.0") returns a failed Result naming AgentStarted instead of throwing.
     */
    public static Result<AgentStarted> tryCreate(final Date agentTimestamp, final String instanceId, final String version) {
        return validate$$(agentTimestamp, instanceId, version)
            .then(() -> Result.success(new AgentStarted(agentTimestamp, instanceId, version, false)))
            .mapFailure(AgentStarted::mapValidationFailure);
    }

    /**
     * Each check is an argument expression, so every check runs before aggregation. The version
     * check combines notBlank with containsNoMarkup first and then joins the null checks.
     */
    public static final Result<Unit> validate$$(final Date agentTimestamp, final String instanceId, final String version) {
        return Result.success()
                .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
                .aggregate(ParameterValidation.notNull(instanceId, "instanceId"))
                .aggregate(ParameterValidation.notBlank(version, "version")
                        .aggregate(ParameterValidation.containsNoMarkup(version, "version")));
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(agentTimestamp, instanceId, version);
    }

    /**
     * Requires the exact runtime class and null-safe Guava equality on the same three fields that
     * hashCode combines.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final AgentStarted other = (AgentStarted) obj;
        return com.google.common.base.Objects.equal(this.agentTimestamp, other.agentTimestamp)
                && com.google.common.base.Objects.equal(this.instanceId, other.instanceId)
                && com.google.common.base.Objects.equal(this.version, other.version);
    }

    public static final class Dto extends DeviceEvent.Dto {
        public Date agentTimestamp;
        public String instanceId;
        public String version;

        /**
         * Builds a fresh StatusObserver for each call and lets bind wrap the factory result. No
         * field needs conversion because all three already have their domain types.
         */
        public Result<AgentStarted> tryCreate() {
            final StatusObserver status = new StatusObserver();
            return status.bind(() -> AgentStarted.tryCreate(
                agentTimestamp,
                instanceId,
                version
            ));
        }
    }

    public static Essence from()
    {
        return new Essence();
    }

    public Essence with()
    {
        return new Essence(this);
    }

    /**
     * Holds values with no checks until tryCreate or create is called, so fields may be set in any
     * order or left null.
     */
    public static final class Essence {
        private Date agentTimestamp;
        private String instanceId;
        private String version;

        public Essence agentTimestamp(final Date value)
        {
            this.agentTimestamp = value;
            return this;
        }

        public Essence instanceId(final String value)
        {
            this.instanceId = value;
            return this;
        }

        public Essence version(final String value)
        {
            this.version = value;
            return this;
        }

        public Result<AgentStarted> tryCreate()
        {
            return AgentStarted.tryCreate(
                this.agentTimestamp,
                this.instanceId,
                this.version
            );
        }

        /**
         * Uses the validating constructor, so unset fields throw here instead of returning a
         * failed Result.
         */
        public AgentStarted create()
        {
            return new AgentStarted(
                this.agentTimestamp,
                this.instanceId,
                this.version,
                true
            );
        }

        private Essence() { }

        private Essence(AgentStarted source) {
            this.agentTimestamp = source.agentTimestamp;
            this.instanceId = source.instanceId;
            this.version = source.version;
        }
    }

}
