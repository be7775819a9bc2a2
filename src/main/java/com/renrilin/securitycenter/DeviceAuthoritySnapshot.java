/*
 * Immutable value tying a tenant id to an organization, user and device snapshot, with all four
 * required to be non-null. Instances come from the validating public constructor, from tryCreate
 * (which returns a Result instead), from a Dto whose nested DTOs are each converted first, or from
 * the fluent Essence. Each with-method and Essence.create go back through the public constructor,
 * so every instance has passed validate$$. This class is the element type of the snapshot lists in
 * DeviceAuthorityEvents and DeviceAuthoritySnapshotsReceived.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.primitives.ParameterValidation;
import com.renrilin.domain.primitives.Result;
import com.renrilin.domain.primitives.StatusObserver;
import com.renrilin.domain.primitives.Unit;
import com.renrilin.domain.primitives.bulletins.Bulletin;
import com.google.common.base.Objects;

/**
 * Represents the identity of a user and device at a given point in time according to a specific organization.
 */
public final class DeviceAuthoritySnapshot {
  /**
   * Identifier of the tenant.
   */
  private final String tenantUid;
  /**
   * The organization according to which the user is known in the tenant.
   */
  private final DeviceOrgSnapshot org;
  /**
   * The user that owns the device.
   */
  private final DeviceUserSnapshot user;
  /**
   * The device.
   */
  private final DeviceSnapshot device;

  /**
   * Always validates, so any instance made here has four non-null fields.
   */
  public DeviceAuthoritySnapshot(
      String tenantUid,
      DeviceOrgSnapshot org,
      DeviceUserSnapshot user,
      DeviceSnapshot device) {
    this(tenantUid, org, user, device, true);
  }

  /**
   * requiresValidation is false only when tryCreate has just run the same checks, which avoids
   * running them twice.
   */
  private DeviceAuthoritySnapshot(
      String tenantUid,
      DeviceOrgSnapshot org,
      DeviceUserSnapshot user,
      DeviceSnapshot device,
      boolean requiresValidation) {
    this.tenantUid = tenantUid;
    this.org = org;
    this.user = user;
    this.device = device;
    // Runs after assignment so it checks the stored values. A failure is labelled with this
    // class's name and given to orThrow.
    if (requiresValidation) {
      validate$$(this.tenantUid, this.org, this.user, this.device)
          .mapFailure(DeviceAuthoritySnapshot::mapValidationFailure)
          .orThrow();
    }
  }

  public final String tenantUid() {
    return this.tenantUid;
  }

  public final DeviceOrgSnapshot org() {
    return this.org;
  }

  public final DeviceUserSnapshot user() {
    return this.user;
  }

  public final DeviceSnapshot device() {
    return this.device;
  }

  /**
   * Returns a new, revalidated instance: passing null to any with-method takes the failing path in
   * the constructor.
   */
  public final DeviceAuthoritySnapshot withTenantUid(String value) {
    return new DeviceAuthoritySnapshot(value, this.org, this.user, this.device);
  }

  public final DeviceAuthoritySnapshot withOrg(DeviceOrgSnapshot value) {
    return new DeviceAuthoritySnapshot(this.tenantUid, value, this.user, this.device);
  }

  public final DeviceAuthoritySnapshot withUser(DeviceUserSnapshot value) {
    return new DeviceAuthoritySnapshot(this.tenantUid, this.org, value, this.device);
  }

  public final DeviceAuthoritySnapshot withDevice(DeviceSnapshot value) {
    return new DeviceAuthoritySnapshot(this.tenantUid, this.org, this.user, value);
  }

  private static Bulletin mapValidationFailure(Bulletin failure) {
    return CoreDomainMessages.valueValidationFailed(
        "DeviceAuthoritySnapshot",
        failure);
  }

  /**
   * Example: with a null device, validate$$ fails, no object is created, and the caller receives
   * the wrapped failure as a Result.
   */
  public static Result<DeviceAuthoritySnapshot> tryCreate(
      String tenantUid,
      DeviceOrgSnapshot org,
      DeviceUserSnapshot user,
      DeviceSnapshot device) {
    return validate$$(tenantUid, org, user, device)
        .then(() -> Result.success(new DeviceAuthoritySnapshot(tenantUid, org, user, device, false)))
        .mapFailure(DeviceAuthoritySnapshot::mapValidationFailure);
  }

  /**
   * Only nullness is checked here. Each check is evaluated before aggregate, so all four run
   * regardless of earlier failures.
   */
  public static final Result<Unit> validate$$(
      String tenantUid,
      DeviceOrgSnapshot org,
      DeviceUserSnapshot user,
      DeviceSnapshot device) {
    return Result.success()
        .aggregate(ParameterValidation.notNull(tenantUid, "tenantUid"))
        .aggregate(ParameterValidation.notNull(org, "org"))
        .aggregate(ParameterValidation.notNull(user, "user"))
        .aggregate(ParameterValidation.notNull(device, "device"));
  }

  @Override()
  public int hashCode() {
    return Objects.hashCode(
        this.tenantUid,
        this.org,
        this.user,
        this.device);
  }

  /**
   * Exact-class match followed by field-wise comparison over the same four fields that hashCode
   * uses.
   */
  @Override()
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final DeviceAuthoritySnapshot other = (DeviceAuthoritySnapshot)obj;
    return Objects.equal(this.tenantUid, other.tenantUid)
        && Objects.equal(this.org, other.org)
        && Objects.equal(this.user, other.user)
        && Objects.equal(this.device, other.device);
  }

  public static Essence from() {
    return new Essence();
  }

  public Essence with() {
    return new Essence(this);
  }

  /**
   * Mutable counterpart whose nested parts are themselves DTOs, so it can be filled field by field
   * before conversion.
   */
  public static final class Dto {
    public String tenantUid;
    public DeviceOrgSnapshot.Dto org;
    public DeviceUserSnapshot.Dto user;
    public DeviceSnapshot.Dto device;

    /**
     * The three nested DTOs are converted against one shared StatusObserver, and tenantUid is
     * passed through as is. The final tryCreate runs inside status.bind, which combines it with
     * the conversion outcome.
     */
    public Result<DeviceAuthoritySnapshot> tryCreate() {
      final StatusObserver status = new StatusObserver();
      final DeviceOrgSnapshot org = ConversionUtils.conv(
          this.org,
          DeviceOrgSnapshot.Dto::tryCreate,
          status);
      final DeviceUserSnapshot user = ConversionUtils.conv(
          this.user,
          DeviceUserSnapshot.Dto::tryCreate,
          status);
      final DeviceSnapshot device = ConversionUtils.conv(
          this.device,
          DeviceSnapshot.Dto::tryCreate,
          status);
      return status.bind(() -> DeviceAuthoritySnapshot.tryCreate(
            this.tenantUid,
            org,
            user,
            device
          ));
    }
  }

  /**
   * Fluent builder with no defaults: from() followed directly by create() reaches the constructor
   * with four nulls and fails validation.
   */
  public static final class Essence {
    private String tenantUid;
    private DeviceOrgSnapshot org;
    private DeviceUserSnapshot user;
    private DeviceSnapshot device;

    private Essence() {
    }

    /**
     * Copies references only; the nested snapshot objects are shared with the original.
     */
    private Essence(DeviceAuthoritySnapshot original) {
      this.tenantUid = original.tenantUid;
      this.org = original.org;
      this.user = original.user;
      this.device = original.device;
    }

    public Essence tenantUid(String value) {
      this.tenantUid = value;
      return this;
    }

    public Essence org(DeviceOrgSnapshot value) {
      this.org = value;
      return this;
    }

    public Essence user(DeviceUserSnapshot value) {
      this.user = value;
      return this;
    }

    public Essence device(DeviceSnapshot value) {
      this.device = value;
      return this;
    }

    public Result<DeviceAuthoritySnapshot> tryCreate() {
      return DeviceAuthoritySnapshot.tryCreate(
          this.tenantUid,
          this.org,
          this.user,
          this.device
        );
    }

    /**
     * Goes through the public constructor, so failures reach orThrow. tryCreate above reports the
     * same failures as a Result.
     */
    public DeviceAuthoritySnapshot create() {
      return new DeviceAuthoritySnapshot(
          this.tenantUid,
          this.org,
          this.user,
          this.device
        );
    }
  }
}
