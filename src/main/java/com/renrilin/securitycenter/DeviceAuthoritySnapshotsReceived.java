/*
 * Stream event recording that a batch of device authority snapshots was received. It adds a
 * service-side receipt time to the source time, cloudUid and snapshot list. The class follows the
 * same pattern as the report command: a validating public constructor, a tryCreate that returns a
 * Result, a private constructor that skips revalidation, with-methods that rebuild, a Dto for
 * conversion and an Essence builder. Every route runs validate$$, which requires both timestamps
 * and cloudUid to be non-null and the list to be non-empty. serviceTimestamp overrides the
 * StreamEvent accessor, and the Dto extends StreamEvent.Dto.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Preconditions;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.renrilin.securitycenter.stream.StreamEvent;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stream event carrying device authority snapshots received from a platform.
 */
public final class DeviceAuthoritySnapshotsReceived extends StreamEvent {
  /**
   * The time this information was received at the service level.
   */
  private final Date serviceTimestamp;
  /**
   * The time these snapshots were created by the platform.
   */
  private final Date sourceTimestamp;
  /**
   * The CloudUid associated with the platform from where this data came.
   */
  private final String cloudUid;
  /**
   * The device authority data in question.
   */
  private final ImmutableList<DeviceAuthoritySnapshot> snapshots;

  /**
   * Always validates, so an event built here always has both timestamps, a cloudUid and at least
   * one snapshot.
   */
  public DeviceAuthoritySnapshotsReceived(
      Date serviceTimestamp,
      Date sourceTimestamp,
      String cloudUid,
      ImmutableList<DeviceAuthoritySnapshot> snapshots) {
    this(serviceTimestamp, sourceTimestamp, cloudUid, snapshots, true);
  }

  /**
   * Called with false only from tryCreate, after validate$$ has already passed on the same
   * arguments.
   */
  private DeviceAuthoritySnapshotsReceived(
      Date serviceTimestamp,
      Date sourceTimestamp,
      String cloudUid,
      ImmutableList<DeviceAuthoritySnapshot> snapshots,
      boolean requiresValidation) {
    this.serviceTimestamp = serviceTimestamp;
    this.sourceTimestamp = sourceTimestamp;
    this.cloudUid = cloudUid;
    // The list is passed through Preconditions.select before storage, and the check below inspects
    // the stored result.
    this.snapshots = Preconditions.select(snapshots);
    if (requiresValidation) {
      // All four fields are assigned before validation. On failure, the wrapped bulletin goes to
      // orThrow because a constructor cannot return a Result.
      validate$$(this.serviceTimestamp, this.sourceTimestamp, this.cloudUid, this.snapshots)
          .mapFailure(DeviceAuthoritySnapshotsReceived::mapValidationFailure)
          .orThrow();
    }
  }

  /**
   * Supplies the StreamEvent accessor for the receipt time held by this event.
   */
  @Override
  public final Date serviceTimestamp() {
    return this.serviceTimestamp;
  }

  public final Date sourceTimestamp() {
    return this.sourceTimestamp;
  }

  public final String cloudUid() {
    return this.cloudUid;
  }

  public final ImmutableList<DeviceAuthoritySnapshot> snapshots() {
    return this.snapshots;
  }

  /**
   * Each with-method rebuilds through the public constructor, so replacing a timestamp with null
   * or the list with an empty one fails validation.
   */
  public final DeviceAuthoritySnapshotsReceived withServiceTimestamp(Date value) {
    return new DeviceAuthoritySnapshotsReceived(value, this.sourceTimestamp, this.cloudUid, this.snapshots);
  }

  public final DeviceAuthoritySnapshotsReceived withSourceTimestamp(Date value) {
    return new DeviceAuthoritySnapshotsReceived(this.serviceTimestamp, value, this.cloudUid, this.snapshots);
  }

  public final DeviceAuthoritySnapshotsReceived withCloudUid(String value) {
    return new DeviceAuthoritySnapshotsReceived(this.serviceTimestamp, this.sourceTimestamp, value, this.snapshots);
  }

  public final DeviceAuthoritySnapshotsReceived withSnapshots(ImmutableList<DeviceAuthoritySnapshot> value) {
    return new DeviceAuthoritySnapshotsReceived(this.serviceTimestamp, this.sourceTimestamp, this.cloudUid, value);
  }

  /**
   * Prefixes field failures with this event's name so the caller can tell which type rejected its
   * input.
   */
  private static Bulletin mapValidationFailure(Bulletin failure) {
    return CoreDomainMessages.valueValidationFailed(
        "DeviceAuthoritySnapshotsReceived",
        failure);
  }

  /**
   * Example: a valid sourceTimestamp, cloudUid and snapshot list with a null serviceTimestamp fail
   * the first check. A failed Result is returned and no event exists.
   */
  public static Result<DeviceAuthoritySnapshotsReceived> tryCreate(
      Date serviceTimestamp,
      Date sourceTimestamp,
      String cloudUid,
      ImmutableList<DeviceAuthoritySnapshot> snapshots) {
    return validate$$(serviceTimestamp, sourceTimestamp, cloudUid, snapshots)
        .then(() -> Result.success(new DeviceAuthoritySnapshotsReceived(serviceTimestamp, sourceTimestamp, cloudUid, snapshots, false)))
        .mapFailure(DeviceAuthoritySnapshotsReceived::mapValidationFailure);
  }

  /**
   * All four checks are evaluated as arguments before aggregate runs, so each one is always
   * performed. Only the list is checked for emptiness; the other three are checked only for null.
   */
  public static final Result<Unit> validate$$(
      Date serviceTimestamp,
      Date sourceTimestamp,
      String cloudUid,
      ImmutableList<DeviceAuthoritySnapshot> snapshots) {
    return Result.success()
        .aggregate(ParameterValidation.notNull(serviceTimestamp, "serviceTimestamp"))
        .aggregate(ParameterValidation.notNull(sourceTimestamp, "sourceTimestamp"))
        .aggregate(ParameterValidation.notNull(cloudUid, "cloudUid"))
        .aggregate(ParameterValidation.notEmpty(snapshots, "snapshots"));
  }

  @Override()
  public int hashCode() {
    return Objects.hashCode(
        this.serviceTimestamp,
        this.sourceTimestamp,
        this.cloudUid,
        this.snapshots);
  }

  /**
   * Requires the same class and equal values in all four fields, which mirrors hashCode so equal
   * events hash alike.
   */
  @Override()
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final DeviceAuthoritySnapshotsReceived other = (DeviceAuthoritySnapshotsReceived)obj;
    return Objects.equal(this.serviceTimestamp, other.serviceTimestamp)
        && Objects.equal(this.sourceTimestamp, other.sourceTimestamp)
        && Objects.equal(this.cloudUid, other.cloudUid)
        && Objects.equal(this.snapshots, other.snapshots);
  }

  /**
   * from() gives an empty Essence, and with() gives one seeded from this event.
   */
  public static Essence from() {
    return new Essence();
  }

  public Essence with() {
    return new Essence(this);
  }

  /**
   * Extends the StreamEvent DTO type, so it can be handled wherever StreamEvent.Dto is expected.
   */
  public static final class Dto extends StreamEvent.Dto {
    public Date serviceTimestamp;
    public Date sourceTimestamp;
    public String cloudUid;
    public final List<DeviceAuthoritySnapshot.Dto> snapshots;

    /**
     * The snapshot list is created here and is final, so callers add to it rather than assign it.
     * If it stays empty, the final tryCreate fails notEmpty.
     */
    public Dto() {
      this.snapshots = new ArrayList<>();
    }

    /**
     * Element DTOs are converted one by one into a shared StatusObserver. The timestamps and
     * cloudUid are passed unchanged, and status.bind combines the conversion outcome with the
     * event's own validation.
     */
    public Result<DeviceAuthoritySnapshotsReceived> tryCreate() {
      final StatusObserver status = new StatusObserver();
      final ImmutableList<DeviceAuthoritySnapshot> snapshots = ConversionUtils.conv(
          this.snapshots,
          DeviceAuthoritySnapshot.Dto::tryCreate,
          status);
      return status.bind(() -> DeviceAuthoritySnapshotsReceived.tryCreate(
            this.serviceTimestamp,
            this.sourceTimestamp,
            this.cloudUid,
            snapshots
          ));
    }
  }

  /**
   * Mutable builder. Nothing is checked until tryCreate or create.
   */
  public static final class Essence {
    private Date serviceTimestamp;
    private Date sourceTimestamp;
    private String cloudUid;
    private ImmutableList.Builder<DeviceAuthoritySnapshot> snapshots;

    private Essence() {
      this.snapshots = ImmutableList.builder();
    }

    /**
     * A new builder pre-filled with the original snapshots, so appends here never affect the
     * source event's list.
     */
    private Essence(DeviceAuthoritySnapshotsReceived original) {
      this.serviceTimestamp = original.serviceTimestamp;
      this.sourceTimestamp = original.sourceTimestamp;
      this.cloudUid = original.cloudUid;
      this.snapshots = ImmutableList.<DeviceAuthoritySnapshot>builder().addAll(original.snapshots);
    }

    public Essence serviceTimestamp(Date value) {
      this.serviceTimestamp = value;
      return this;
    }

    public Essence sourceTimestamp(Date value) {
      this.sourceTimestamp = value;
      return this;
    }

    public Essence cloudUid(String value) {
      this.cloudUid = value;
      return this;
    }

    /**
     * The array and collection overloads discard previously added snapshots and start a new
     * builder.
     */
    public Essence snapshots(DeviceAuthoritySnapshot... values) {
      this.snapshots = ImmutableList.<DeviceAuthoritySnapshot>builder().addAll(Iterators.forArray(values));
      return this;
    }

    public Essence snapshots(Collection<DeviceAuthoritySnapshot> values) {
      this.snapshots = ImmutableList.<DeviceAuthoritySnapshot>builder().addAll(values);
      return this;
    }

    /**
     * Gives the action the live builder, so it appends to the snapshots already present, including
     * those copied by with().
     */
    public Essence snapshots(Consumer<ImmutableList.Builder<DeviceAuthoritySnapshot>> action) {
      action.accept(this.snapshots);
      return this;
    }

    public Result<DeviceAuthoritySnapshotsReceived> tryCreate() {
      return DeviceAuthoritySnapshotsReceived.tryCreate(
          this.serviceTimestamp,
          this.sourceTimestamp,
          this.cloudUid,
          this.snapshots.build()
        );
    }

    /**
     * Builds through the public constructor: an empty snapshot builder or a missing field is
     * passed to orThrow rather than returned as a failed Result.
     */
    public DeviceAuthoritySnapshotsReceived create() {
      return new DeviceAuthoritySnapshotsReceived(
          this.serviceTimestamp,
          this.sourceTimestamp,
          this.cloudUid,
          this.snapshots.build()
        );
    }
  }
}
