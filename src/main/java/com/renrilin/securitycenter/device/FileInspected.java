/*
 * Models an immutable device event recording that an agent inspected one file, carrying its path,
 * name, metadata, a list of detection events and a change flag. Every way of building it runs
 * through validate$$. The public constructor and the with copiers validate and throw, while
 * tryCreate returns a Result and then calls the private constructor with validation switched off.
 * Essence is a mutable builder that ends in tryCreate or create. Dto holds loosely typed input:
 * its nested detections and metadata are converted first, with the outcome recorded in a
 * StatusObserver, before FileInspected.tryCreate runs.
 */
package com.renrilin.securitycenter.device;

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
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

public final class FileInspected extends DeviceEvent {
    private final Date agentTimestamp;
    private final String filePath;
    private final String fileName;
    private final ImmutableList<FileDetectionEvent> detections;
    private final FileMetadata metadata;
    /**
     * Stored as a primitive, so null can never reach this field; the constructor gets its value
     * from Preconditions.select, passing the boxed argument and
     * DEFAULT_UPDATED_SINCE_LAST_DETECTION_EVENT.
     */
    private final boolean updatedSinceLastDetectionEvent;
    /**
     * Fallback given to Preconditions.select for the boxed flag; its value false also matches the
     * default of Essence's primitive field, so a builder that never sets the flag carries false
     * too.
     */
    public static final boolean DEFAULT_UPDATED_SINCE_LAST_DETECTION_EVENT = false;

    /**
     * Validating constructor: delegates with requiresValidation true, so invalid arguments end in
     * orThrow instead of coming back as a Result.
     */
    public FileInspected(Date agentTimestamp, String filePath, String fileName, ImmutableList<FileDetectionEvent> detections, FileMetadata metadata,
            Boolean updatedSinceLastDetectionEvent) {
        this(agentTimestamp, filePath, fileName, detections, metadata, updatedSinceLastDetectionEvent, true);
    }

    /**
     * Data constructor shared by every path; requiresValidation is false only when tryCreate has
     * already run validate$$ on the same arguments, which avoids a second pass.
     */
    private FileInspected(Date agentTimestamp, String filePath, String fileName, ImmutableList<FileDetectionEvent> detections, FileMetadata metadata,
            Boolean updatedSinceLastDetectionEvent, boolean requiresValidation) {
        this.agentTimestamp = agentTimestamp;
        this.filePath = filePath;
        this.fileName = fileName;
        // Detections pass through Preconditions.select before they are stored, and the check at
        // the end of this constructor sees the stored list, not the raw argument.
        this.detections = Preconditions.select(detections);
        this.metadata = metadata;
        this.updatedSinceLastDetectionEvent = Preconditions.select(updatedSinceLastDetectionEvent, DEFAULT_UPDATED_SINCE_LAST_DETECTION_EVENT);

        // Validation runs after assignment so it checks the stored values; a failure bulletin is
        // wrapped with the class name by mapValidationFailure before orThrow.
        if (requiresValidation)
            validate$$(this.agentTimestamp, this.filePath, this.fileName, this.detections, this.metadata, this.updatedSinceLastDetectionEvent)
                    .mapFailure(FileInspected::mapValidationFailure)
                    .orThrow();
    }

    @Override
    public final Date agentTimestamp() {
        return this.agentTimestamp;
    }

    public final String filePath() {
        return this.filePath;
    }

    public final String fileName() {
        return this.fileName;
    }

    public final ImmutableList<FileDetectionEvent> detections() {
        return this.detections;
    }

    public final FileMetadata metadata() {
        return this.metadata;
    }

    public final boolean updatedSinceLastDetectionEvent() {
        return this.updatedSinceLastDetectionEvent;
    }

    /**
     * Each with copier builds a fresh instance through the public constructor, so all six fields
     * are checked again and a copy with an invalid new value throws.
     */
    public final FileInspected withAgentTimestamp(Date value) {
        return new FileInspected(value, this.filePath, this.fileName, this.detections, this.metadata, this.updatedSinceLastDetectionEvent);
    }

    public final FileInspected withFilePath(String value) {
        return new FileInspected(this.agentTimestamp, value, this.fileName, this.detections, this.metadata, this.updatedSinceLastDetectionEvent);
    }

    public final FileInspected withFileName(String value) {
        return new FileInspected(this.agentTimestamp, this.filePath, value, this.detections, this.metadata, this.updatedSinceLastDetectionEvent);
    }

    public final FileInspected withDetections(ImmutableList<FileDetectionEvent> value) {
        return new FileInspected(this.agentTimestamp, this.filePath, this.fileName, value, this.metadata, this.updatedSinceLastDetectionEvent);
    }

    public final FileInspected withMetadata(FileMetadata value) {
        return new FileInspected(this.agentTimestamp, this.filePath, this.fileName, this.detections, value, this.updatedSinceLastDetectionEvent);
    }

    /**
     * Takes a boxed Boolean, which the constructor passes to Preconditions.select together with
     * the false default.
     */
    public final FileInspected withUpdatedSinceLastDetectionEvent(Boolean value) {
        return new FileInspected(this.agentTimestamp, this.filePath, this.fileName, this.detections, this.metadata, value);
    }

    /**
     * Wraps any field-level bulletin in one valueValidationFailed bulletin tagged FileInspected;
     * both the constructor and tryCreate use it.
     */
    private static Bulletin mapValidationFailure(Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed("FileInspected", failure);
    }

    /**
     * This is a safe constructor function that will validate all parameters prior to calling the private data constructor.
     */
    public static Result<FileInspected> tryCreate(Date agentTimestamp, String filePath, String fileName, ImmutableList<FileDetectionEvent> detections,
            FileMetadata metadata, Boolean updatedSinceLastDetectionEvent) {
        // Validation comes first, and the instance is built inside the then step with
        // requiresValidation false; mapFailure sits at the end of the chain, after then.
        return validate$$(agentTimestamp, filePath, fileName, detections, metadata, updatedSinceLastDetectionEvent)
                .then(() -> Result.success(new FileInspected(agentTimestamp, filePath, fileName, detections, metadata, updatedSinceLastDetectionEvent, false)))
                .mapFailure(FileInspected::mapValidationFailure);
    }

    /**
     * Checks five of the six parameters; updatedSinceLastDetectionEvent has no check because the
     * constructor hands it to Preconditions.select with a default. filePath and fileName each
     * chain notBlank with containsNoMarkup before joining the outer aggregate. metadata is only
     * checked for null here, because FileMetadata validates itself in both its constructor and its
     * tryCreate.
     */
    public static final Result<Unit> validate$$(Date agentTimestamp, String filePath, String fileName, ImmutableList<FileDetectionEvent> detections,
            FileMetadata metadata, Boolean updatedSinceLastDetectionEvent) {
        return Result.success()
                .aggregate(ParameterValidation.notNull(agentTimestamp, "agentTimestamp"))
                .aggregate(ParameterValidation.notBlank(filePath, "filePath")
                        .aggregate(ParameterValidation.containsNoMarkup(filePath, "filePath")))
                .aggregate(ParameterValidation.notBlank(fileName, "fileName")
                        .aggregate(ParameterValidation.containsNoMarkup(fileName, "fileName")))
                .aggregate(ParameterValidation.notEmpty(detections, "detections"))
                .aggregate(ParameterValidation.notNull(metadata, "metadata"));
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(this.agentTimestamp, this.filePath, this.fileName, this.detections, this.metadata,
                this.updatedSinceLastDetectionEvent);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Exact class comparison; because the class is final, this only matches other
        // FileInspected instances.
        if (getClass() != obj.getClass())
            return false;

        FileInspected other = (FileInspected) obj;
        return Objects.equal(this.agentTimestamp, other.agentTimestamp) && Objects.equal(this.filePath, other.filePath) && Objects.equal(this.fileName, other.fileName)
                && Objects.equal(this.detections, other.detections) && Objects.equal(this.metadata, other.metadata)
                && Objects.equal(this.updatedSinceLastDetectionEvent, other.updatedSinceLastDetectionEvent);
    }

    /**
     * Starts an empty Essence: each reference field null, detections an empty builder and the flag
     * false.
     */
    public static Essence from() {
        return new Essence();
    }

    /**
     * Starts an Essence seeded with this instance's values, so several fields can change before a
     * single validation.
     */
    public Essence with() {
        return new Essence(this);
    }

    /**
     * Mutable transfer shape with public fields and nested Dto types; detections is final and
     * starts empty, so callers add to it rather than replace it.
     */
    public static final class Dto extends DeviceEvent.Dto {
        public Date agentTimestamp;
        public String filePath;
        public String fileName;
        public final List<FileDetectionEvent.Dto> detections = new ArrayList<>();
        public FileMetadata.Dto metadata;
        public Boolean updatedSinceLastDetectionEvent;

        /**
         * Converts the nested detections and metadata first, recording each conversion in status,
         * then wraps the call to FileInspected.tryCreate in status.bind so the conversion outcome
         * and the final validation are tied to one Result.
         */
        public Result<FileInspected> tryCreate() {
            StatusObserver status = new StatusObserver();
            ImmutableList<FileDetectionEvent> detections = ConversionUtils.conv(this.detections, FileDetectionEvent.Dto::tryCreate, status);
            FileMetadata metadata = ConversionUtils.conv(this.metadata, FileMetadata.Dto::tryCreate, status);
            return status.bind(() -> FileInspected.tryCreate(this.agentTimestamp, this.filePath, this.fileName, detections, metadata,
                    this.updatedSinceLastDetectionEvent));
        }
    }

    /**
     * Mutable builder whose setters return this for chaining; detections is kept as an
     * ImmutableList.Builder so elements can be appended before the list is built.
     */
    public static final class Essence {
        private Date agentTimestamp;
        private String filePath;
        private String fileName;
        private ImmutableList.Builder<FileDetectionEvent> detections = ImmutableList.builder();
        private FileMetadata metadata;
        private boolean updatedSinceLastDetectionEvent;

        private Essence() {
        }

        /**
         * Copies the fields and pre-fills a new builder with the original's detections, so later
         * appends leave the original's immutable list untouched.
         */
        private Essence(FileInspected original) {
            this.agentTimestamp = original.agentTimestamp;
            this.filePath = original.filePath;
            this.fileName = original.fileName;
            this.detections = ImmutableList.<FileDetectionEvent> builder()
                    .addAll(original.detections);
            this.metadata = original.metadata;
            this.updatedSinceLastDetectionEvent = original.updatedSinceLastDetectionEvent;
        }

        public Essence agentTimestamp(Date value) {
            this.agentTimestamp = value;
            return this;
        }

        public Essence filePath(String value) {
            this.filePath = value;
            return this;
        }

        public Essence fileName(String value) {
            this.fileName = value;
            return this;
        }

        /**
         * Replaces the whole builder and drops earlier detections; for example detections(a, b)
         * followed by detections(c) builds a list holding only c.
         */
        public Essence detections(FileDetectionEvent... values) {
            this.detections = ImmutableList.<FileDetectionEvent> builder()
                    .addAll(Iterators.forArray(values));
            return this;
        }

        /**
         * Replaces the builder in the same way as the varargs form, so earlier detections are
         * dropped.
         */
        public Essence detections(Collection<FileDetectionEvent> values) {
            this.detections = ImmutableList.<FileDetectionEvent> builder()
                    .addAll(values);
            return this;
        }

        /**
         * Unlike the other detections setters, this hands the current builder to action, so
         * elements are appended to whatever is already there.
         */
        public Essence detections(Consumer<ImmutableList.Builder<FileDetectionEvent>> action) {
            action.accept(this.detections);
            return this;
        }

        public Essence metadata(FileMetadata value) {
            this.metadata = value;
            return this;
        }

        /**
         * Primitive parameter, so the builder can never carry null for this flag.
         */
        public Essence updatedSinceLastDetectionEvent(boolean value) {
            this.updatedSinceLastDetectionEvent = value;
            return this;
        }

        /**
         * Builds the list from the builder on each call and returns validation problems as a
         * Result.
         */
        public Result<FileInspected> tryCreate() {
            return FileInspected.tryCreate(this.agentTimestamp, this.filePath, this.fileName, this.detections.build(), this.metadata,
                    this.updatedSinceLastDetectionEvent);
        }

        /**
         * Goes through the public constructor, so invalid builder state throws instead of being
         * returned.
         */
        public FileInspected create() {
            return new FileInspected(this.agentTimestamp, this.filePath, this.fileName, this.detections.build(), this.metadata,
                    this.updatedSinceLastDetectionEvent);
        }
    }
}
