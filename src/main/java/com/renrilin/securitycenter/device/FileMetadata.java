/*
 * Models immutable descriptive data about a file: its type, owner, length, checksum and three
 * timestamps. The public constructor and the with copiers validate and throw. tryCreate validates
 * first, returns a Result, and then builds with the private constructor without validating again.
 * Essence is a mutable builder that ends in either path. Dto carries the type as a String,
 * converts it to FileType through ConversionUtils with a StatusObserver, and then calls tryCreate.
 * length and the three timestamps are never checked, so they may be null.
 */
package com.renrilin.securitycenter.device;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.google.common.base.Objects;

import java.util.Date;

public final class FileMetadata {
    /**
     * The only field that validate$$ passes to a notNull check.
     */
    private final FileType type;
    private final String owner;
    /**
     * Boxed Long, so the length can be null; validate$$ places no check on it.
     */
    private final Long length;
    private final String md5Checksum;
    private final Date creationTimestamp;
    private final Date modificationTimestamp;
    private final Date contentModificationTimestamp;

    /**
     * Validating constructor: passes requiresValidation true, so a failed check ends in orThrow.
     */
    public FileMetadata(FileType type, String owner, Long length, String md5Checksum, Date creationTimestamp, Date modificationTimestamp,
            Date contentModificationTimestamp) {
        this(type, owner, length, md5Checksum, creationTimestamp, modificationTimestamp, contentModificationTimestamp, true);
    }

    /**
     * Data constructor used by every path; tryCreate passes false because it has already validated
     * the same arguments.
     */
    private FileMetadata(FileType type, String owner, Long length, String md5Checksum, Date creationTimestamp, Date modificationTimestamp,
            Date contentModificationTimestamp, boolean requiresValidation) {
        this.type = type;
        this.owner = owner;
        this.length = length;
        this.md5Checksum = md5Checksum;
        this.creationTimestamp = creationTimestamp;
        this.modificationTimestamp = modificationTimestamp;
        this.contentModificationTimestamp = contentModificationTimestamp;

        // Checks the assigned fields and wraps any failure with the class name before orThrow.
        if (requiresValidation)
            validate$$(this.type, this.owner, this.length, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp, this.contentModificationTimestamp)
                    .mapFailure(FileMetadata::mapValidationFailure)
                    .orThrow();

    }

    public final FileType type() {
        return this.type;
    }

    public final String owner() {
        return this.owner;
    }

    public final Long length() {
        return this.length;
    }

    public final String md5Checksum() {
        return this.md5Checksum;
    }

    public final Date creationTimestamp() {
        return this.creationTimestamp;
    }

    public final Date modificationTimestamp() {
        return this.modificationTimestamp;
    }

    public final Date contentModificationTimestamp() {
        return this.contentModificationTimestamp;
    }

    /**
     * Each with copier goes through the public constructor, so the whole object is checked again
     * and an invalid new value throws.
     */
    public final FileMetadata withType(FileType value) {
        return new FileMetadata(value, this.owner, this.length, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp,
                this.contentModificationTimestamp);
    }

    public final FileMetadata withOwner(String value) {
        return new FileMetadata(this.type, value, this.length, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp,
                this.contentModificationTimestamp);
    }

    public final FileMetadata withLength(Long value) {
        return new FileMetadata(this.type, this.owner, value, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp,
                this.contentModificationTimestamp);
    }

    public final FileMetadata withMd5Checksum(String value) {
        return new FileMetadata(this.type, this.owner, this.length, value, this.creationTimestamp, this.modificationTimestamp,
                this.contentModificationTimestamp);
    }

    public final FileMetadata withCreationTimestamp(Date value) {
        return new FileMetadata(this.type, this.owner, this.length, this.md5Checksum, value, this.modificationTimestamp, this.contentModificationTimestamp);
    }

    public final FileMetadata withModificationTimestamp(Date value) {
        return new FileMetadata(this.type, this.owner, this.length, this.md5Checksum, this.creationTimestamp, value, this.contentModificationTimestamp);
    }

    public final FileMetadata withContentModificationTimestamp(Date value) {
        return new FileMetadata(this.type, this.owner, this.length, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp, value);
    }

    /**
     * Wraps field-level bulletins into one valueValidationFailed bulletin tagged FileMetadata.
     */
    private static Bulletin mapValidationFailure(Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed("FileMetadata", failure);
    }

    /**
     * This is a safe constructor function that will validate all parameters prior to calling the private data constructor.
     */
    public static Result<FileMetadata> tryCreate(FileType type, String owner, Long length, String md5Checksum, Date creationTimestamp, Date modificationTimestamp,
            Date contentModificationTimestamp) {
        // Validates before constructing, then builds with requiresValidation false; mapFailure is
        // the last step of the chain.
        return validate$$(type, owner, length, md5Checksum, creationTimestamp, modificationTimestamp, contentModificationTimestamp)
                .then(() -> Result.success(new FileMetadata(type, owner, length, md5Checksum, creationTimestamp, modificationTimestamp, contentModificationTimestamp, false)))
                .mapFailure(FileMetadata::mapValidationFailure);
    }

    /**
     * Three checks: type goes to notNull, and owner and md5Checksum go to containsNoMarkup. length
     * and the three timestamps have no checks, so tryCreate passes them through with any value,
     * including null.
     */
    public static final Result<Unit> validate$$(FileType type, String owner, Long length, String md5Checksum, Date creationTimestamp, Date modificationTimestamp,
            Date contentModificationTimestamp) {
        return Result.success()
                .aggregate(ParameterValidation.notNull(type, "type"))
                .aggregate(ParameterValidation.containsNoMarkup(owner, "owner"))
                .aggregate(ParameterValidation.containsNoMarkup(md5Checksum, "md5Checksum"));
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares.
        return Objects.hashCode(this.type, this.owner, this.length, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp,
                this.contentModificationTimestamp);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // Exact class match; the class is final, so only FileMetadata instances can compare equal.
        if (getClass() != obj.getClass())
            return false;

        FileMetadata other = (FileMetadata) obj;
        return Objects.equal(this.type, other.type) && Objects.equal(this.owner, other.owner) && Objects.equal(this.length, other.length)
                && Objects.equal(this.md5Checksum, other.md5Checksum) && Objects.equal(this.creationTimestamp, other.creationTimestamp)
                && Objects.equal(this.modificationTimestamp, other.modificationTimestamp)
                && Objects.equal(this.contentModificationTimestamp, other.contentModificationTimestamp);
    }

    /**
     * Empty builder with every field null; unless type is set, validate$$ sees a null type.
     */
    public static Essence from() {
        return new Essence();
    }

    /**
     * Builder seeded from this instance, so several fields can change before a single validation.
     */
    public Essence with() {
        return new Essence(this);
    }

    /**
     * Input shape whose type is a String, so turning it into a FileType is a conversion step done
     * before validate$$; the other fields pass through unchanged.
     */
    public static final class Dto {
        public String type;
        public String owner;
        public Long length;
        public String md5Checksum;
        public Date creationTimestamp;
        public Date modificationTimestamp;
        public Date contentModificationTimestamp;

        /**
         * Converts type through ConversionUtils with status, then runs FileMetadata.tryCreate
         * inside status.bind so the conversion outcome and the validation meet in one Result.
         */
        public Result<FileMetadata> tryCreate() {
            StatusObserver status = new StatusObserver();
            FileType type = ConversionUtils.conv(this.type, FileType.class, status);
            return status.bind(() -> FileMetadata.tryCreate(type, this.owner, this.length, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp,
                    this.contentModificationTimestamp));
        }
    }

    /**
     * Mutable builder whose setters store values without checks and return this; nothing is
     * validated until tryCreate or create.
     */
    public static final class Essence {
        private FileType type;
        private String owner;
        private Long length;
        private String md5Checksum;
        private Date creationTimestamp;
        private Date modificationTimestamp;
        private Date contentModificationTimestamp;

        private Essence() {
        }

        /**
         * Copies all seven fields by reference from an existing instance.
         */
        private Essence(FileMetadata original) {
            this.type = original.type;
            this.owner = original.owner;
            this.length = original.length;
            this.md5Checksum = original.md5Checksum;
            this.creationTimestamp = original.creationTimestamp;
            this.modificationTimestamp = original.modificationTimestamp;
            this.contentModificationTimestamp = original.contentModificationTimestamp;
        }

        public Essence type(FileType value) {
            this.type = value;
            return this;
        }

        public Essence owner(String value) {
            this.owner = value;
            return this;
        }

        public Essence length(Long value) {
            this.length = value;
            return this;
        }

        public Essence md5Checksum(String value) {
            this.md5Checksum = value;
            return this;
        }

        public Essence creationTimestamp(Date value) {
            this.creationTimestamp = value;
            return this;
        }

        public Essence modificationTimestamp(Date value) {
            this.modificationTimestamp = value;
            return this;
        }

        public Essence contentModificationTimestamp(Date value) {
            this.contentModificationTimestamp = value;
            return this;
        }

        /**
         * Returns check failures as a Result instead of throwing.
         */
        public Result<FileMetadata> tryCreate() {
            return FileMetadata.tryCreate(this.type, this.owner, this.length, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp,
                    this.contentModificationTimestamp);
        }

        /**
         * Uses the public constructor, so invalid builder state throws.
         */
        public FileMetadata create() {
            return new FileMetadata(this.type, this.owner, this.length, this.md5Checksum, this.creationTimestamp, this.modificationTimestamp,
                    this.contentModificationTimestamp);
        }
    }
}
