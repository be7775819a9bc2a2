/*
 * Holds an immutable snapshot of a device user: uid, username and modification timestamp. Besides
 * the not-null checks on uid and timestamp, username must pass both a non-blank and a no-markup
 * check, which are combined with each other before joining the rest. Construction follows the same
 * paths as the other snapshots here: the constructor and Essence.create throw, while the tryCreate
 * methods return a Result labelled DeviceUserSnapshot. Dto and Essence are mutable staging forms
 * that end in those factories.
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

public final class DeviceUserSnapshot {
    private final String uid;
    private final String username;
    private final Date modificationTimestamp;

    /**
     * Always validates; new DeviceUserSnapshot("u1", "   ", date) fails the username blank check
     * and is handed to orThrow.
     */
    public DeviceUserSnapshot(String uid, String username, Date modificationTimestamp) {
        this(uid, username, modificationTimestamp, true);
    }

    // Factory methods that have already validated the values skip the check here.
    private DeviceUserSnapshot(String uid, String username, Date modificationTimestamp, boolean requiresValidation$$) {
        this.uid = uid;
        this.username = username;
        this.modificationTimestamp = modificationTimestamp;
        if (requiresValidation$$) {
            validate$$(this.uid, this.username, this.modificationTimestamp)
                    .mapFailure(DeviceUserSnapshot::mapValidationFailure$$)
                    .orThrow();
        }
    }

    public final String uid() {
        return uid;
    }

    public final String username() {
        return username;
    }

    public final Date modificationTimestamp() {
        return modificationTimestamp;
    }

    /**
     * Each with method goes through the public constructor, so withUsername re-runs the blank and
     * markup checks on the new value.
     */
    public final DeviceUserSnapshot withUid(String value) {
        return new DeviceUserSnapshot(value, username, modificationTimestamp);
    }

    public final DeviceUserSnapshot withUsername(String value) {
        return new DeviceUserSnapshot(uid, value, modificationTimestamp);
    }

    public final DeviceUserSnapshot withModificationTimestamp(Date value) {
        return new DeviceUserSnapshot(uid, username, value);
    }

    /**
     * Wraps a field-level failure under the DeviceUserSnapshot label.
     */
    private static Bulletin mapValidationFailure$$(Bulletin failure) {
        return CoreDomainMessages.valueValidationFailed("DeviceUserSnapshot", failure);
    }

    /**
     * The lambda passes false because validate$$ has just checked all three values.
     */
    public static Result<DeviceUserSnapshot> tryCreate(String uid, String username, Date modificationTimestamp) {
        return validate$$(uid, username, modificationTimestamp)
                .then(() -> Result.success(new DeviceUserSnapshot(uid, username, modificationTimestamp, false)))
                .mapFailure(DeviceUserSnapshot::mapValidationFailure$$);
    }

    /**
     * Both username checks are built as arguments before either aggregate call, so
     * containsNoMarkup is evaluated for every username, including one that is null or has already
     * failed notBlank.
     */
    public static final Result<Unit> validate$$(String uid, String username, Date modificationTimestamp) {
        return Result.success()
                     .aggregate(ParameterValidation.notNull(uid, "uid"))
                     .aggregate(ParameterValidation.notBlank(username, "username")
                                                   .aggregate(ParameterValidation.containsNoMarkup(
                                                           username,
                                                           "username")))
                     .aggregate(ParameterValidation.notNull(modificationTimestamp, "modificationTimestamp"));
    }

    /**
     * Hashes the same three fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(uid, username, modificationTimestamp);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceUserSnapshot other = (DeviceUserSnapshot) obj;
        return Objects.equal(uid, other.uid)
                && Objects.equal(username, other.username)
                && Objects.equal(modificationTimestamp, other.modificationTimestamp);
    }

    public static Essence from() {
        return new Essence();
    }

    public Essence with() {
        return new Essence(this);
    }


    public static final class Dto {
        public String uid;
        public String username;
        public Date modificationTimestamp;

        /**
         * No nested conversion here, so status$$ only wraps the single tryCreate call; the
         * username rules apply to the DTO string exactly as given, with no trimming first.
         */
        public Result<DeviceUserSnapshot> tryCreate() {
            StatusObserver status$$ = new StatusObserver();
            return status$$.bind(() -> DeviceUserSnapshot.tryCreate(uid, username, modificationTimestamp));
        }
    }


    /**
     * Mutable builder whose setters return this; from() leaves every field null, so create on an
     * untouched builder fails validation.
     */
    public static final class Essence {
        private String uid;
        private String username;
        private Date modificationTimestamp;

        private Essence() {}

        /**
         * Copies references, so the builder shares the original's Date object.
         */
        private Essence(DeviceUserSnapshot original) {
            uid = original.uid;
            username = original.username;
            modificationTimestamp = original.modificationTimestamp;
        }

        public Essence uid(String value) {
            uid = value;
            return this;
        }

        public Essence username(String value) {
            username = value;
            return this;
        }

        public Essence modificationTimestamp(Date value) {
            modificationTimestamp = value;
            return this;
        }

        public Result<DeviceUserSnapshot> tryCreate() {
            return DeviceUserSnapshot.tryCreate(uid, username, modificationTimestamp);
        }

        /**
         * Passes true so the constructor runs every check, including the username rules.
         */
        public DeviceUserSnapshot create() {
            return new DeviceUserSnapshot(uid, username, modificationTimestamp, true);
        }
    }
}
