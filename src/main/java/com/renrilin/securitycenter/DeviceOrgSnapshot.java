/*
 * Wraps a single uid in an immutable value that must not be null. The public constructor and
 * Essence.create validate and throw; tryCreate, Dto.tryCreate and Essence.tryCreate return a
 * Result, and failures carry the DeviceOrgSnapshot label. Dto and Essence are mutable staging
 * forms that end in those same factories.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.google.common.base.Objects;

public final class DeviceOrgSnapshot {
    private final String uid;

    /**
     * Always validates; new DeviceOrgSnapshot(null) fails the uid check and is handed to orThrow.
     */
    public DeviceOrgSnapshot(String uid) {
        this(uid, true);
    }

    // Factory methods that have already validated the values skip the check here.
    private DeviceOrgSnapshot(String uid, boolean requiresValidation$$) {
        this.uid = uid;
        if (requiresValidation$$) {
            validate$$(this.uid)
                    .mapFailure(DeviceOrgSnapshot::mapValidationFailure$$)
                    .orThrow();
        }
    }

    public final String uid() {
        return uid;
    }

    /**
     * Goes through the public constructor, so withUid(null) fails just like a direct construction.
     */
    public final DeviceOrgSnapshot withUid(String value) {
        return new DeviceOrgSnapshot(value);
    }

    private static Bulletin mapValidationFailure$$(Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed("DeviceOrgSnapshot", failure);
    }

    /**
     * The lambda passes false because validate$$ has just checked uid; mapFailure adds the
     * DeviceOrgSnapshot label.
     */
    public static Result<DeviceOrgSnapshot> tryCreate(String uid) {
        return validate$$(uid)
                .then(() -> Result.success(new DeviceOrgSnapshot(uid, false)))
                .mapFailure(DeviceOrgSnapshot::mapValidationFailure$$);
    }

    /**
     * The only rule is the not-null check on uid.
     */
    public static final Result<Unit> validate$$(String uid) {
        return Result.success()
                     .aggregate(ParameterValidation.notNull(uid, "uid"));
    }

    /**
     * Hashes only uid, the single field equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(uid);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceOrgSnapshot other = (DeviceOrgSnapshot) obj;
        return Objects.equal(uid, other.uid);
    }

    public static Essence from() {
        return new Essence();
    }

    public Essence with() {
        return new Essence(this);
    }


    public static final class Dto {
        public String uid;

        /**
         * There is no nested value to convert, so the fresh status$$ only wraps the one tryCreate
         * call.
         */
        public Result<DeviceOrgSnapshot> tryCreate() {
            StatusObserver status$$ = new StatusObserver();
            return status$$.bind(() -> DeviceOrgSnapshot.tryCreate(uid));
        }
    }


    public static final class Essence {
        private String uid;

        private Essence() {}

        private Essence(DeviceOrgSnapshot original) {
            uid = original.uid;
        }

        public Essence uid(String value) {
            uid = value;
            return this;
        }

        public Result<DeviceOrgSnapshot> tryCreate() {
            return DeviceOrgSnapshot.tryCreate(uid);
        }

        /**
         * Passes true, so a builder whose uid was never set fails validation here.
         */
        public DeviceOrgSnapshot create() {
            return new DeviceOrgSnapshot(uid, true);
        }
    }
}
