/*
 * Models an immutable event that a file was deleted, holding the agent's timestamp and whether
 * SCANNER or WATCHER detected it. It extends FileDetectionEvent rather than DeviceEvent, and its
 * nested Dto extends FileDetectionEvent.Dto. validate$$ checks only that both values are non-null.
 * The public constructor and Essence.create() throw on failure, while tryCreate returns a Result.
 * The Dto turns a source name into a DetectionSource before delegating to tryCreate.
 */
package com.renrilin.securitycenter.device;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;

import java.util.Date;

public final class FileDeleted extends FileDetectionEvent {
    private final     Date            agentTimestamp;
    private final     DetectionSource detectionSource;

    @Override
    public final Date           agentTimestamp()
    {
        return agentTimestamp;
    }

    @Override
    public final DetectionSource           detectionSource()
    {
        return detectionSource;
    }

    public FileDeleted(final Date agentTimestamp, final DetectionSource detectionSource) {
        this(agentTimestamp, detectionSource, true);
    }

    /**
     * Stores the values first, then validates them only when requiresValidation is true. tryCreate
     * passes false because it ran validate$$ on the same arguments beforehand.
     */
    private FileDeleted(
        final Date agentTimestamp,
        final DetectionSource detectionSource,
        final boolean requiresValidation
    ) {
        this.agentTimestamp = agentTimestamp;
        this.detectionSource = detectionSource;

        if (requiresValidation)
        {
            validate$$(this.agentTimestamp, this.detectionSource)
                .mapFailure(FileDeleted::mapValidationFailure)
                .orThrow();
        }
    }

    public final FileDeleted withAgentTimestamp(final Date value)
    {
        return new FileDeleted(
            value,
            this.detectionSource
        );
    }

    /**
     * Rebuilds through the public constructor, so passing null throws instead of yielding an event
     * without a source.
     */
    public final FileDeleted withDetectionSource(final DetectionSource value)
    {
        return new FileDeleted(
            this.agentTimestamp,
            value
        );
    }

    /**
     * Adds the name FileDeleted to each failure so the caller can see which event rejected its
     * input.
     */
    private static Bulletin mapValidationFailure(final Bulletin failure)
    {
        return CoreDomainMessages.valueValidationFailed(
            FileDeleted.class.getSimpleName(),
            failure
        );
    }

    /**
     * Builds the event inside then, so no instance exists on failure. tryCreate(date, null)
     * returns a failed Result naming detectionSource, wrapped with FileDeleted.
     */
    public static Result<FileDeleted> tryCreate(
        final Date agentTimestamp,
        final DetectionSource detectionSource
    ) {
        return validate$$(
                    agentTimestamp,
                    detectionSource
                )
                .then(() -> Result.success(
                    new FileDeleted(
                        agentTimestamp,
                        detectionSource,
                        false
                    )
                ))
                .mapFailure(FileDeleted::mapValidationFailure);
    }

    /**
     * Only null checks are made; both calls run before aggregation because they are arguments.
     */
    public static final Result<Unit> validate$$(
        final Date agentTimestamp,
        final DetectionSource detectionSource
    ) {
        return Result.success()
                .aggregate(ParameterValidation.notNull(
                    agentTimestamp,
                    "agentTimestamp"
                ))
                .aggregate(ParameterValidation.notNull(
                    detectionSource,
                    "detectionSource"
                ));
    }

    @Override
    public int hashCode()
    {
        return com.google.common.base.Objects.hashCode(
            agentTimestamp,
            detectionSource
        );
    }

    /**
     * Requires the exact same runtime class and null-safe equality on both fields, the same pair
     * that hashCode combines.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final FileDeleted other = (FileDeleted) obj;
        return com.google.common.base.Objects.equal(this.agentTimestamp, other.agentTimestamp)
            && com.google.common.base.Objects.equal(this.detectionSource, other.detectionSource);
    }

    public static final class Dto extends FileDetectionEvent.Dto
    {
        public Date agentTimestamp;
        /**
         * Held as text from serialized input and converted to DetectionSource in tryCreate.
         */
        public String detectionSource;

        /**
         * Narrows the base Dto return type to Result<FileDeleted>. The conversion writes into
         * status before the factory runs, and bind uses that same observer around the factory
         * call.
         */
        public Result<FileDeleted> tryCreate()
        {
            final StatusObserver status = new StatusObserver();

            final DetectionSource detectionSource = ConversionUtils.conv(this.detectionSource, DetectionSource.class, status);

            return status.bind(() -> FileDeleted.tryCreate(
                agentTimestamp,
                detectionSource
            ));
        }
    }

    public static Essence from() { return new Essence(); }

    public Essence with() { return new Essence(this); }

    /**
     * Mutable builder with no checks until tryCreate or create. with() seeds it from an existing
     * event, so one field can be changed and the rest kept.
     */
    public static final class Essence
    {
        private Date agentTimestamp;
        private DetectionSource detectionSource;

        public Essence agentTimestamp(final Date value)
        {
            this.agentTimestamp = value;
            return this;
        }

        public Essence detectionSource(final DetectionSource value)
        {
            this.detectionSource = value;
            return this;
        }

        public Result<FileDeleted> tryCreate()
        {
            return FileDeleted.tryCreate(
                this.agentTimestamp,
                this.detectionSource
            );
        }

        /**
         * Uses the validating constructor, so an unset field throws here instead of returning a
         * failed Result.
         */
        public FileDeleted create()
        {
            return new FileDeleted(
                this.agentTimestamp,
                this.detectionSource,
                true
            );
        }

        private Essence() { }

        private Essence(
            final FileDeleted source
        ) {
            this.agentTimestamp = source.agentTimestamp;
            this.detectionSource = source.detectionSource;
        }
    }
}
