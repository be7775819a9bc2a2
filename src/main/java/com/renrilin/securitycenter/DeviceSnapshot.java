/*
 * Holds an immutable snapshot of a device's uid, active flag and modification timestamp, with uid
 * and timestamp required to be non-null. Validation takes a boxed Boolean, so one validate$$
 * serves both the primitive-taking factories and tryCreateSafely, which Dto uses because its
 * active field can be null. The constructor and Essence.create throw on failure, while the
 * tryCreate methods return a Result labelled DeviceSnapshot. Essence and the with methods always
 * end in a new, validated instance.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.google.common.base.Objects;

import java.util.Date;

public final class DeviceSnapshot {
    private final String uid;
    private final boolean active;
    private final Date modificationTimestamp;

    /**
     * Always validates; new DeviceSnapshot("d1", true, null) fails the modificationTimestamp check
     * and is handed to orThrow.
     */
    public DeviceSnapshot(String uid, boolean active, Date modificationTimestamp) {
        this(uid, active, modificationTimestamp, true);
    }

    // Factory methods that have already validated the values skip the check here.
    private DeviceSnapshot(String uid, boolean active, Date modificationTimestamp, boolean requiresValidation$$) {
        this.uid = uid;
        this.active = active;
        this.modificationTimestamp = modificationTimestamp;
        if (requiresValidation$$) {
            validate$$(this.uid, this.active, this.modificationTimestamp)
                    .mapFailure(DeviceSnapshot::mapValidationFailure$$)
                    .orThrow();
        }
    }

    public final String uid() {
        return uid;
    }

    public final boolean active() {
        return active;
    }

    public final Date modificationTimestamp() {
        return modificationTimestamp;
    }

    /**
     * Each with method goes through the public constructor, so every copy is validated again.
     */
    public final DeviceSnapshot withUid(String value) {
        return new DeviceSnapshot(value, active, modificationTimestamp);
    }

    public final DeviceSnapshot withActive(boolean value) {
        return new DeviceSnapshot(uid, value, modificationTimestamp);
    }

    public final DeviceSnapshot withModificationTimestamp(Date value) {
        return new DeviceSnapshot(uid, active, value);
    }

    private static Bulletin mapValidationFailure$$(Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed("DeviceSnapshot", failure);
    }

    /**
     * Takes a primitive flag, so only uid and modificationTimestamp can fail here; tryCreate("d1",
     * true, null), for example, returns a failure for modificationTimestamp.
     */
    public static Result<DeviceSnapshot> tryCreate(String uid, boolean active, Date modificationTimestamp) {
        return validate$$(uid, active, modificationTimestamp)
                .then(() -> Result.success(new DeviceSnapshot(uid, active, modificationTimestamp, false)))
                .mapFailure(DeviceSnapshot::mapValidationFailure$$);
    }

    // Accepts a possibly null flag; validation rejects null before it is unboxed.
    public static Result<DeviceSnapshot> tryCreateSafely(String uid, Boolean active, Date modificationTimestamp) {
        return validate$$(uid, active, modificationTimestamp)
                .then(() -> Result.success(new DeviceSnapshot(uid, active.booleanValue(), modificationTimestamp, false)))
                .mapFailure(DeviceSnapshot::mapValidationFailure$$);
    }

    /**
     * A primitive argument is autoboxed on the way in and can never be null, so among the callers
     * shown only tryCreateSafely can make the active check fail.
     */
    public static final Result<Unit> validate$$(String uid, Boolean active, Date modificationTimestamp) {
        return Result.success()
                     .aggregate(ParameterValidation.notNull(uid, "uid"))
                     .aggregate(ParameterValidation.notNull(active, "active"))
                     .aggregate(ParameterValidation.notNull(modificationTimestamp, "modificationTimestamp"));
    }

    @Override
    public int hashCode() {
        // active is boxed for Objects.hashCode; hashCode and equals cover the same three fields.
        return Objects.hashCode(uid, active, modificationTimestamp);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceSnapshot other = (DeviceSnapshot) obj;
        return Objects.equal(uid, other.uid)
                && Objects.equal(active, other.active)
                && Objects.equal(modificationTimestamp, other.modificationTimestamp);
    }

    public static Essence from() {
        return new Essence();
    }

    public Essence with() {
        return new Essence(this);
    }


    /**
     * Uses a Boolean so a missing flag stays null and is rejected by validation instead of
     * silently becoming false.
     */
    public static final class Dto {
        public String uid;
        public Boolean active;
        public Date modificationTimestamp;

        public Result<DeviceSnapshot> tryCreate() {
            StatusObserver status$$ = new StatusObserver();
            // Calls tryCreateSafely rather than tryCreate because active may still be null at this
            // point.
            return status$$.bind(() -> DeviceSnapshot.tryCreateSafely(uid, active, modificationTimestamp));
        }
    }


    public static final class Essence {
        private String uid;
        /**
         * Primitive, so a builder from from() has active false unless set, and create or tryCreate
         * never fail on this field.
         */
        private boolean active;
        private Date modificationTimestamp;

        private Essence() {}

        /**
         * Copies references, so the builder shares the original's Date object.
         */
        private Essence(DeviceSnapshot original) {
            uid = original.uid;
            active = original.active;
            modificationTimestamp = original.modificationTimestamp;
        }

        public Essence uid(String value) {
            uid = value;
            return this;
        }

        public Essence active(boolean value) {
            active = value;
            return this;
        }

        public Essence modificationTimestamp(Date value) {
            modificationTimestamp = value;
            return this;
        }

        public Result<DeviceSnapshot> tryCreate() {
            return DeviceSnapshot.tryCreate(uid, active, modificationTimestamp);
        }

        /**
         * Passes true so the constructor validates; a builder with uid or modificationTimestamp
         * unset fails here.
         */
        public DeviceSnapshot create() {
            return new DeviceSnapshot(uid, active, modificationTimestamp, true);
        }
    }
}
