/*
 * Defines the call that reports a batch of device authority snapshots, together with the command
 * message that carries the batch. Materializer implements the call by validating the arguments
 * into a ReportDeviceAuthoritySnapshotsCommand and passing it to the inherited send$$, which uses
 * the injected ApiDispatcher. The command is immutable and can be built four ways: its public
 * constructor, tryCreate, the mutable Dto, or the fluent Essence. All of these routes apply the
 * same rules in validate$$, either as a thrown failure or as a returned Result.
 */
package com.renrilin.securitycenter;

import com.renrilin.domain.core.ApiDispatcher;
import com.renrilin.domain.core.ApiMaterializer;
import com.renrilin.domain.core.ConversionUtils;
import com.renrilin.domain.core.CoreDomainMessages;
import com.renrilin.domain.core.ResultType;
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

import javax.inject.Inject;

public interface DeviceAuthorityEvents extends AutoCloseable {
  /**
   * Reports device authority snapshots to SecurityCenter.
   *
   * @param sourceTimestamp The time these snapshots were created by the platform.
   * @param cloudUid CloudUid identifying the source.
   * @param snapshots The device authority data in question.
   */
  Result<Unit> reportDeviceAuthoritySnapshots(Date sourceTimestamp, String cloudUid, ImmutableList<DeviceAuthoritySnapshot> snapshots);

  /**
   * Implements the interface on top of ApiMaterializer, so callers get a Result and never build
   * commands themselves.
   */
  public class Materializer extends ApiMaterializer<Message> implements DeviceAuthorityEvents {
    @Inject()
    public Materializer(ApiDispatcher<Message> dispatcher) {
      super(dispatcher);
    }

    @Override
    public Result<Unit> reportDeviceAuthoritySnapshots(Date sourceTimestamp, String cloudUid,
        ImmutableList<DeviceAuthoritySnapshot> snapshots) {
      // tryCreate checks the arguments before anything is sent, and bind carries the built command
      // into send$$. A validation failure comes back as the Result's failure, already wrapped by
      // mapValidationFailure.
      return ReportDeviceAuthoritySnapshotsCommand
          .tryCreate(sourceTimestamp, cloudUid, snapshots)
          .bind(message -> send$$(message, Unit.class));
    }
  }

  public interface Message {
  }

  /**
   * Declares Unit as the reply type, which matches the Unit.class that Materializer passes to
   * send$$.
   */
  @ResultType(Unit.class)
  public final class ReportDeviceAuthoritySnapshotsCommand implements Message {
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
     * Every public construction validates, so a command made this way always holds a non-null
     * timestamp and cloudUid and a non-empty snapshot list.
     */
    public ReportDeviceAuthoritySnapshotsCommand(
        Date sourceTimestamp,
        String cloudUid,
        ImmutableList<DeviceAuthoritySnapshot> snapshots) {
      this(sourceTimestamp, cloudUid, snapshots, true);
    }

    /**
     * The flag lets tryCreate skip a second validation pass after it has already run validate$$ on
     * the same arguments.
     */
    private ReportDeviceAuthoritySnapshotsCommand(
        Date sourceTimestamp,
        String cloudUid,
        ImmutableList<DeviceAuthoritySnapshot> snapshots,
        boolean requiresValidation) {
      this.sourceTimestamp = sourceTimestamp;
      this.cloudUid = cloudUid;
      // Validation below runs on the value stored here, not on the raw argument.
      this.snapshots = Preconditions.select(snapshots);
      if (requiresValidation) {
        // Fields are assigned first so the check sees exactly what the object will hold. A failure
        // is relabelled and handed to orThrow instead of being returned, because constructors
        // cannot return a Result.
        validate$$(this.sourceTimestamp, this.cloudUid, this.snapshots)
            .mapFailure(ReportDeviceAuthoritySnapshotsCommand::mapValidationFailure)
            .orThrow();
      }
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
     * Each with-method builds a new command through the public constructor, so the changed value
     * is validated again and the original stays unchanged.
     */
    public final ReportDeviceAuthoritySnapshotsCommand withSourceTimestamp(Date value) {
      return new ReportDeviceAuthoritySnapshotsCommand(value, this.cloudUid, this.snapshots);
    }

    public final ReportDeviceAuthoritySnapshotsCommand withCloudUid(String value) {
      return new ReportDeviceAuthoritySnapshotsCommand(this.sourceTimestamp, value, this.snapshots);
    }

    public final ReportDeviceAuthoritySnapshotsCommand withSnapshots(ImmutableList<DeviceAuthoritySnapshot> value) {
      return new ReportDeviceAuthoritySnapshotsCommand(this.sourceTimestamp, this.cloudUid, value);
    }

    /**
     * Wraps the field-level bulletin in a validation-failed message labelled with this command's
     * name, so the caller can tell which message was rejected.
     */
    private static Bulletin mapValidationFailure(Bulletin failure) {
      return CoreDomainMessages.valueValidationFailed(
          "ReportDeviceAuthoritySnapshotsDeviceAuthorityEvents",
          failure);
    }

    /**
     * Validates first and constructs with requiresValidation=false only on success. For example, a
     * null cloudUid yields a failed Result wrapped by mapValidationFailure, with no exception and
     * no object.
     */
    public static Result<ReportDeviceAuthoritySnapshotsCommand> tryCreate(
        Date sourceTimestamp,
        String cloudUid,
        ImmutableList<DeviceAuthoritySnapshot> snapshots) {
      return validate$$(sourceTimestamp, cloudUid, snapshots)
          .then(() -> Result.success(new ReportDeviceAuthoritySnapshotsCommand(sourceTimestamp, cloudUid, snapshots, false)))
          .mapFailure(ReportDeviceAuthoritySnapshotsCommand::mapValidationFailure);
    }

    /**
     * Each check is evaluated as an argument before aggregate is called, so all three run even
     * when an earlier one fails. The rules are: sourceTimestamp and cloudUid must be non-null, and
     * snapshots must be non-empty.
     */
    public static final Result<Unit> validate$$(
        Date sourceTimestamp,
        String cloudUid,
        ImmutableList<DeviceAuthoritySnapshot> snapshots) {
      return Result.success()
          .aggregate(ParameterValidation.notNull(sourceTimestamp, "sourceTimestamp"))
          .aggregate(ParameterValidation.notNull(cloudUid, "cloudUid"))
          .aggregate(ParameterValidation.notEmpty(snapshots, "snapshots"));
    }

    @Override()
    public int hashCode() {
      return Objects.hashCode(
          this.sourceTimestamp,
          this.cloudUid,
          this.snapshots);
    }

    /**
     * Requires the exact same class and then compares the same three fields that hashCode uses,
     * which keeps the two methods consistent.
     */
    @Override()
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      final ReportDeviceAuthoritySnapshotsCommand other = (ReportDeviceAuthoritySnapshotsCommand)obj;
      return Objects.equal(this.sourceTimestamp, other.sourceTimestamp)
          && Objects.equal(this.cloudUid, other.cloudUid)
          && Objects.equal(this.snapshots, other.snapshots);
    }

    /**
     * from() starts an empty Essence, and with() starts one pre-filled from this command, for
     * edits that touch several fields.
     */
    public static Essence from() {
      return new Essence();
    }

    public Essence with() {
      return new Essence(this);
    }

    /**
     * Mutable holder with public fields. The snapshot list is final and starts empty, so callers
     * add elements to it rather than replace it. Left untouched, it carries an empty list that the
     * notEmpty rule exists to reject.
     */
    public static final class Dto {
      public Date sourceTimestamp;
      public String cloudUid;
      public final List<DeviceAuthoritySnapshot.Dto> snapshots;

      public Dto() {
        this.snapshots = new ArrayList<>();
      }

      /**
       * Converts each element DTO with a shared StatusObserver. The final factory is run through
       * status.bind, which combines it with whatever the conversions reported.
       */
      public Result<ReportDeviceAuthoritySnapshotsCommand> tryCreate() {
        final StatusObserver status = new StatusObserver();
        final ImmutableList<DeviceAuthoritySnapshot> snapshots = ConversionUtils.conv(
            this.snapshots,
            DeviceAuthoritySnapshot.Dto::tryCreate,
            status);
        return status.bind(() -> ReportDeviceAuthoritySnapshotsCommand.tryCreate(
              this.sourceTimestamp,
              this.cloudUid,
              snapshots
            ));
      }
    }

    /**
     * Fluent builder whose fields stay unchecked until tryCreate or create.
     */
    public static final class Essence {
      private Date sourceTimestamp;
      private String cloudUid;
      private ImmutableList.Builder<DeviceAuthoritySnapshot> snapshots;

      private Essence() {
        this.snapshots = ImmutableList.builder();
      }

      /**
       * The snapshots are copied into a fresh builder, so later additions only affect the command
       * this Essence builds.
       */
      private Essence(ReportDeviceAuthoritySnapshotsCommand original) {
        this.sourceTimestamp = original.sourceTimestamp;
        this.cloudUid = original.cloudUid;
        this.snapshots = ImmutableList.<DeviceAuthoritySnapshot>builder().addAll(original.snapshots);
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
       * Both array and collection overloads replace the current builder. Guava's builder rejects
       * null elements with a NullPointerException.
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
       * Unlike the other overloads, this one hands the current builder to the action, which
       * appends to whatever is already there.
       */
      public Essence snapshots(Consumer<ImmutableList.Builder<DeviceAuthoritySnapshot>> action) {
        action.accept(this.snapshots);
        return this;
      }

      public Result<ReportDeviceAuthoritySnapshotsCommand> tryCreate() {
        return ReportDeviceAuthoritySnapshotsCommand.tryCreate(
            this.sourceTimestamp,
            this.cloudUid,
            this.snapshots.build()
          );
      }

      /**
       * Uses the public constructor, so invalid state is passed to orThrow, whereas tryCreate
       * above returns it as a failed Result.
       */
      public ReportDeviceAuthoritySnapshotsCommand create() {
        return new ReportDeviceAuthoritySnapshotsCommand(
            this.sourceTimestamp,
            this.cloudUid,
            this.snapshots.build()
          );
      }
    }
  }
}
