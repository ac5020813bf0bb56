/*
 * Defines the SQLite schema for workout sessions and cached workout plans, and hands out the two
 * DAOs that read and write it. Room opens the file through the delegate from createOpenDelegate.
 * That delegate creates the seven tables, turns on foreign-key enforcement on every open, and
 * compares each table's live shape with the expected one, stopping at the first mismatch. Table
 * names are repeated in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so a new or renamed table has to change in all
 * five together. Both DAOs are built lazily and receive this database instance.
 */
package app.bellatra.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import app.bellatra.core.database.workout.WorkoutSessionDao
import app.bellatra.core.database.workout.WorkoutSessionDao_Impl
import app.bellatra.core.database.workoutplan.CachedWorkoutPlanDao
import app.bellatra.core.database.workoutplan.CachedWorkoutPlanDao_Impl

import kotlin.reflect.KClass

/**
 * The concrete database holds two lazily built DAOs and an open delegate that owns schema creation
 * and checking. It also supplies the hooks Room queries for invalidation, clearing, type
 * converters and auto-migrations.
 */
@Suppress(names = ["CLASS_NAME_INCORRECT", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BellaTraDatabase_Impl : BellaTraDatabase() {
  /**
   * Built on the first call to workoutSessionDao() and reused after that. Kotlin's default lazy is
   * synchronized, so concurrent first calls still construct a single WorkoutSessionDao_Impl.
   */
  private val _workoutSessionDao: Lazy<WorkoutSessionDao> = lazy {
    WorkoutSessionDao_Impl(this)
  }

  /**
   * Same once-only lazy pattern for the cached-plan DAO. It is independent of _workoutSessionDao,
   * so using one DAO never builds the other.
   */
  private val _cachedWorkoutPlanDao: Lazy<CachedWorkoutPlanDao> = lazy {
    CachedWorkoutPlanDao_Impl(this)
  }

  /**
   * Room calls this to get the callbacks it runs while opening the file. The returned object
   * carries the schema version and the identity strings compared against the stored copy.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 7 is the schema version. The first string is the same value createAllTables writes into
    // room_master_table, so the stored value and this one agree only when the file was built from
    // this schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7,
        "c9ac4f138f30d3f28147f98d7db202ab", "4d1f6d22edfd149532e7b017274ffd9d") {
      // Creates every entity table, its indices and the bookkeeping table. Each statement uses IF
      // NOT EXISTS, so running it over a partly built schema adds only what is missing instead of
      // failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        // One row per workout: workoutId is the sole key, so a workout can hold at most one
        // session row. Only workoutId, stage and currentExerciseIndex are NOT NULL. The
        // timestamps, rest bounds and feedback fields may stay null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `workout_sessions` (`workoutId` TEXT NOT NULL, `sessionId` TEXT, `stage` TEXT NOT NULL, `currentExerciseIndex` INTEGER NOT NULL, `workoutStartedAtEpochMillis` INTEGER, `stageStartedAtEpochMillis` INTEGER, `completedAtEpochMillis` INTEGER, `restMinimumSeconds` INTEGER, `restMaximumSeconds` INTEGER, `restIsAfterExercise` INTEGER, `perceivedExertion` INTEGER, `hadDiscomfort` INTEGER, `desiredAdjustment` TEXT, `feedbackComment` TEXT, `feedbackSubmittedAtEpochMillis` INTEGER, PRIMARY KEY(`workoutId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `completed_workout_sets` (`workoutId` TEXT NOT NULL, `setId` TEXT NOT NULL, `completedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`workoutId`, `setId`), FOREIGN KEY(`workoutId`) REFERENCES `workout_sessions`(`workoutId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Index on the child column of the foreign key. onValidateSchema expects exactly this
        // name, column and order, so changing it here alone makes validation fail.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_completed_workout_sets_workoutId` ON `completed_workout_sets` (`workoutId`)")
        // A skipped exercise is stored once per (workoutId, exerciseId), together with the count
        // of sets done before the skip. Like completed sets, these rows cascade away when their
        // session row is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `skipped_workout_exercises` (`workoutId` TEXT NOT NULL, `exerciseId` TEXT NOT NULL, `completedSetCount` INTEGER NOT NULL, `skippedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`workoutId`, `exerciseId`), FOREIGN KEY(`workoutId`) REFERENCES `workout_sessions`(`workoutId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_skipped_workout_exercises_workoutId` ON `skipped_workout_exercises` (`workoutId`)")
        // Root of the cached plan tree. Every column is NOT NULL, so inserting a plan with a null
        // title, note or schemaVersion is rejected.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_workout_plans` (`workoutId` TEXT NOT NULL, `schemaVersion` TEXT NOT NULL, `title` TEXT NOT NULL, `estimatedDurationMinutes` INTEGER NOT NULL, `generationNote` TEXT NOT NULL, PRIMARY KEY(`workoutId`))")
        // Exercises attach to a plan through workoutId and keep their position in orderIndex.
        // Media fields are nullable, but both rest ranges are required. Cascade example: deleting
        // one plan row deletes its exercises, and each of those deletions in turn removes that
        // exercise's sets and technique tips.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_workout_exercises` (`workoutExerciseId` TEXT NOT NULL, `workoutId` TEXT NOT NULL, `exerciseId` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `mediaType` TEXT, `mediaUrl` TEXT, `thumbnailUrl` TEXT, `restBetweenSetsMinimumSeconds` INTEGER NOT NULL, `restBetweenSetsMaximumSeconds` INTEGER NOT NULL, `restAfterExerciseMinimumSeconds` INTEGER NOT NULL, `restAfterExerciseMaximumSeconds` INTEGER NOT NULL, PRIMARY KEY(`workoutExerciseId`), FOREIGN KEY(`workoutId`) REFERENCES `cached_workout_plans`(`workoutId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_workout_exercises_workoutId` ON `cached_workout_exercises` (`workoutId`)")
        // Sets hang off an exercise rather than the plan, forming the second cascade level.
        // repetitions and durationSeconds are both nullable, so the table itself does not force
        // either one to be filled.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_workout_sets` (`workoutSetId` TEXT NOT NULL, `workoutExerciseId` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `targetKind` TEXT NOT NULL, `repetitions` INTEGER, `durationSeconds` INTEGER, PRIMARY KEY(`workoutSetId`), FOREIGN KEY(`workoutExerciseId`) REFERENCES `cached_workout_exercises`(`workoutExerciseId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_workout_sets_workoutExerciseId` ON `cached_workout_sets` (`workoutExerciseId`)")
        // Tips have no id of their own. (workoutExerciseId, orderIndex) is the key, so each
        // position within an exercise holds at most one tip.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_workout_technique_tips` (`workoutExerciseId` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`workoutExerciseId`, `orderIndex`), FOREIGN KEY(`workoutExerciseId`) REFERENCES `cached_workout_exercises`(`workoutExerciseId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_workout_technique_tips_workoutExerciseId` ON `cached_workout_technique_tips` (`workoutExerciseId`)")
        // Bookkeeping table holding the identity string that Room compares with the one passed to
        // RoomOpenDelegate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // id is the primary key and is always 42 here, so INSERT OR REPLACE overwrites the one row
        // instead of adding another each time this runs.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c9ac4f138f30d3f28147f98d7db202ab')")
      }

      // Drops the seven entity tables but leaves room_master_table in place. IF EXISTS lets each
      // drop succeed even when that table was never created.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `workout_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `completed_workout_sets`")
        connection.execSQL("DROP TABLE IF EXISTS `skipped_workout_exercises`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_workout_plans`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_workout_exercises`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_workout_sets`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_workout_technique_tips`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on each open of the database, after any create or migrate step.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Hooks this connection into the invalidation tracker built by createInvalidationTracker,
        // which watches the seven tables listed there.
        internalInitInvalidationTracker(connection)
      }

      // Drops full-text-search sync triggers before migration steps run. The shadow-table map in
      // createInvalidationTracker is empty, so this schema declares no such tables itself.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table, builds the expected TableInfo and reads the live one. It returns a failure
      // carrying both descriptions at the first table that differs, and later tables are not
      // checked after that. A passing result comes back only when all seven tables match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // TableInfo.Column arguments are name, type affinity, NOT NULL flag, primary-key position,
        // default value and origin. A position of 0 means the column is not part of the key.
        val _columnsWorkoutSessions: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Position 1, with no other column having a positive position, marks workoutId as the sole
        // key, matching PRIMARY KEY(`workoutId`) in createAllTables.
        _columnsWorkoutSessions.put("workoutId", TableInfo.Column("workoutId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        // notNull false mirrors the nullable sessionId column. Changing nullability in only one of
        // the two places makes validation fail on the next check.
        _columnsWorkoutSessions.put("sessionId", TableInfo.Column("sessionId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("stage", TableInfo.Column("stage", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("currentExerciseIndex", TableInfo.Column("currentExerciseIndex",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("workoutStartedAtEpochMillis",
            TableInfo.Column("workoutStartedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("stageStartedAtEpochMillis",
            TableInfo.Column("stageStartedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("completedAtEpochMillis",
            TableInfo.Column("completedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("restMinimumSeconds", TableInfo.Column("restMinimumSeconds",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("restMaximumSeconds", TableInfo.Column("restMaximumSeconds",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("restIsAfterExercise",
            TableInfo.Column("restIsAfterExercise", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("perceivedExertion", TableInfo.Column("perceivedExertion",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("hadDiscomfort", TableInfo.Column("hadDiscomfort", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("desiredAdjustment",
            TableInfo.Column("desiredAdjustment", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("feedbackComment", TableInfo.Column("feedbackComment", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkoutSessions.put("feedbackSubmittedAtEpochMillis",
            TableInfo.Column("feedbackSubmittedAtEpochMillis", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // workout_sessions declares no foreign keys and no extra indices, so both sets stay empty
        // and the live table must have none either.
        val _foreignKeysWorkoutSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWorkoutSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWorkoutSessions: TableInfo = TableInfo("workout_sessions", _columnsWorkoutSessions,
            _foreignKeysWorkoutSessions, _indicesWorkoutSessions)
        // Reads the table's actual columns, foreign keys and indices from the open connection.
        val _existingWorkoutSessions: TableInfo = read(connection, "workout_sessions")
        // A difference in any column's type, nullability or key position, or in the foreign-key or
        // index sets, counts as a mismatch and ends validation here.
        if (!_infoWorkoutSessions.equals(_existingWorkoutSessions)) {
          // trimMargin strips everything up to each leading '|'. The message then reads as the
          // table and entity class, followed by the expected and found descriptions on separate
          // lines.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |workout_sessions(app.bellatra.core.database.workout.WorkoutSessionEntity).
              | Expected:
              |${_infoWorkoutSessions}
              | Found:
              |${_existingWorkoutSessions}
              """.trimMargin())
        }
        val _columnsCompletedWorkoutSets: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Positions 1 and 2 give the key order (workoutId, setId), matching PRIMARY
        // KEY(`workoutId`, `setId`).
        _columnsCompletedWorkoutSets.put("workoutId", TableInfo.Column("workoutId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompletedWorkoutSets.put("setId", TableInfo.Column("setId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCompletedWorkoutSets.put("completedAtEpochMillis",
            TableInfo.Column("completedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCompletedWorkoutSets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are the referenced table, on-delete action, on-update action, local columns
        // and referenced columns. This mirrors ON DELETE CASCADE ON UPDATE NO ACTION on workoutId.
        _foreignKeysCompletedWorkoutSets.add(TableInfo.ForeignKey("workout_sessions", "CASCADE",
            "NO ACTION", listOf("workoutId"), listOf("workoutId")))
        val _indicesCompletedWorkoutSets: MutableSet<TableInfo.Index> = mutableSetOf()
        // false marks the index non-unique. The name, column list and ASC order must all match the
        // CREATE INDEX statement.
        _indicesCompletedWorkoutSets.add(TableInfo.Index("index_completed_workout_sets_workoutId",
            false, listOf("workoutId"), listOf("ASC")))
        val _infoCompletedWorkoutSets: TableInfo = TableInfo("completed_workout_sets",
            _columnsCompletedWorkoutSets, _foreignKeysCompletedWorkoutSets,
            _indicesCompletedWorkoutSets)
        val _existingCompletedWorkoutSets: TableInfo = read(connection, "completed_workout_sets")
        if (!_infoCompletedWorkoutSets.equals(_existingCompletedWorkoutSets)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |completed_workout_sets(app.bellatra.core.database.workout.CompletedWorkoutSetEntity).
              | Expected:
              |${_infoCompletedWorkoutSets}
              | Found:
              |${_existingCompletedWorkoutSets}
              """.trimMargin())
        }
        val _columnsSkippedWorkoutExercises: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Positions 1 and 2 make (workoutId, exerciseId) the composite key in that order.
        _columnsSkippedWorkoutExercises.put("workoutId", TableInfo.Column("workoutId", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkippedWorkoutExercises.put("exerciseId", TableInfo.Column("exerciseId", "TEXT",
            true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkippedWorkoutExercises.put("completedSetCount",
            TableInfo.Column("completedSetCount", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkippedWorkoutExercises.put("skippedAtEpochMillis",
            TableInfo.Column("skippedAtEpochMillis", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSkippedWorkoutExercises: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Same cascading link to workout_sessions as completed_workout_sets.
        _foreignKeysSkippedWorkoutExercises.add(TableInfo.ForeignKey("workout_sessions", "CASCADE",
            "NO ACTION", listOf("workoutId"), listOf("workoutId")))
        val _indicesSkippedWorkoutExercises: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSkippedWorkoutExercises.add(TableInfo.Index("index_skipped_workout_exercises_workoutId",
            false, listOf("workoutId"), listOf("ASC")))
        val _infoSkippedWorkoutExercises: TableInfo = TableInfo("skipped_workout_exercises",
            _columnsSkippedWorkoutExercises, _foreignKeysSkippedWorkoutExercises,
            _indicesSkippedWorkoutExercises)
        val _existingSkippedWorkoutExercises: TableInfo = read(connection,
            "skipped_workout_exercises")
        if (!_infoSkippedWorkoutExercises.equals(_existingSkippedWorkoutExercises)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |skipped_workout_exercises(app.bellatra.core.database.workout.SkippedWorkoutExerciseEntity).
              | Expected:
              |${_infoSkippedWorkoutExercises}
              | Found:
              |${_existingSkippedWorkoutExercises}
              """.trimMargin())
        }
        val _columnsCachedWorkoutPlans: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedWorkoutPlans.put("workoutId", TableInfo.Column("workoutId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutPlans.put("schemaVersion", TableInfo.Column("schemaVersion", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutPlans.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutPlans.put("estimatedDurationMinutes",
            TableInfo.Column("estimatedDurationMinutes", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutPlans.put("generationNote", TableInfo.Column("generationNote", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Plans are the parent of the cached tree, so this table has no foreign keys or extra
        // indices.
        val _foreignKeysCachedWorkoutPlans: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedWorkoutPlans: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedWorkoutPlans: TableInfo = TableInfo("cached_workout_plans",
            _columnsCachedWorkoutPlans, _foreignKeysCachedWorkoutPlans, _indicesCachedWorkoutPlans)
        val _existingCachedWorkoutPlans: TableInfo = read(connection, "cached_workout_plans")
        if (!_infoCachedWorkoutPlans.equals(_existingCachedWorkoutPlans)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_workout_plans(app.bellatra.core.database.workoutplan.CachedWorkoutPlanEntity).
              | Expected:
              |${_infoCachedWorkoutPlans}
              | Found:
              |${_existingCachedWorkoutPlans}
              """.trimMargin())
        }
        val _columnsCachedWorkoutExercises: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedWorkoutExercises.put("workoutExerciseId",
            TableInfo.Column("workoutExerciseId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Position 0 marks workoutId as a plain foreign-key column here, while workoutExerciseId
        // alone is the key.
        _columnsCachedWorkoutExercises.put("workoutId", TableInfo.Column("workoutId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("exerciseId", TableInfo.Column("exerciseId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("description", TableInfo.Column("description", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("mediaType", TableInfo.Column("mediaType", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("mediaUrl", TableInfo.Column("mediaUrl", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("thumbnailUrl", TableInfo.Column("thumbnailUrl", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("restBetweenSetsMinimumSeconds",
            TableInfo.Column("restBetweenSetsMinimumSeconds", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("restBetweenSetsMaximumSeconds",
            TableInfo.Column("restBetweenSetsMaximumSeconds", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("restAfterExerciseMinimumSeconds",
            TableInfo.Column("restAfterExerciseMinimumSeconds", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutExercises.put("restAfterExerciseMaximumSeconds",
            TableInfo.Column("restAfterExerciseMaximumSeconds", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedWorkoutExercises: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // First cascade level: plan to exercises through workoutId.
        _foreignKeysCachedWorkoutExercises.add(TableInfo.ForeignKey("cached_workout_plans",
            "CASCADE", "NO ACTION", listOf("workoutId"), listOf("workoutId")))
        val _indicesCachedWorkoutExercises: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCachedWorkoutExercises.add(TableInfo.Index("index_cached_workout_exercises_workoutId",
            false, listOf("workoutId"), listOf("ASC")))
        val _infoCachedWorkoutExercises: TableInfo = TableInfo("cached_workout_exercises",
            _columnsCachedWorkoutExercises, _foreignKeysCachedWorkoutExercises,
            _indicesCachedWorkoutExercises)
        val _existingCachedWorkoutExercises: TableInfo = read(connection, "cached_workout_exercises")
        if (!_infoCachedWorkoutExercises.equals(_existingCachedWorkoutExercises)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_workout_exercises(app.bellatra.core.database.workoutplan.CachedWorkoutExerciseEntity).
              | Expected:
              |${_infoCachedWorkoutExercises}
              | Found:
              |${_existingCachedWorkoutExercises}
              """.trimMargin())
        }
        val _columnsCachedWorkoutSets: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedWorkoutSets.put("workoutSetId", TableInfo.Column("workoutSetId", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutSets.put("workoutExerciseId",
            TableInfo.Column("workoutExerciseId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutSets.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutSets.put("targetKind", TableInfo.Column("targetKind", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Nullable, matching the repetitions and durationSeconds columns that allow NULL.
        _columnsCachedWorkoutSets.put("repetitions", TableInfo.Column("repetitions", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutSets.put("durationSeconds", TableInfo.Column("durationSeconds",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedWorkoutSets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Second cascade level: sets reference exercises by workoutExerciseId.
        _foreignKeysCachedWorkoutSets.add(TableInfo.ForeignKey("cached_workout_exercises", "CASCADE",
            "NO ACTION", listOf("workoutExerciseId"), listOf("workoutExerciseId")))
        val _indicesCachedWorkoutSets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCachedWorkoutSets.add(TableInfo.Index("index_cached_workout_sets_workoutExerciseId",
            false, listOf("workoutExerciseId"), listOf("ASC")))
        val _infoCachedWorkoutSets: TableInfo = TableInfo("cached_workout_sets",
            _columnsCachedWorkoutSets, _foreignKeysCachedWorkoutSets, _indicesCachedWorkoutSets)
        val _existingCachedWorkoutSets: TableInfo = read(connection, "cached_workout_sets")
        if (!_infoCachedWorkoutSets.equals(_existingCachedWorkoutSets)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_workout_sets(app.bellatra.core.database.workoutplan.CachedWorkoutSetEntity).
              | Expected:
              |${_infoCachedWorkoutSets}
              | Found:
              |${_existingCachedWorkoutSets}
              """.trimMargin())
        }
        val _columnsCachedWorkoutTechniqueTips: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCachedWorkoutTechniqueTips.put("workoutExerciseId",
            TableInfo.Column("workoutExerciseId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // orderIndex takes position 2, completing the (workoutExerciseId, orderIndex) key.
        _columnsCachedWorkoutTechniqueTips.put("orderIndex", TableInfo.Column("orderIndex",
            "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedWorkoutTechniqueTips.put("text", TableInfo.Column("text", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedWorkoutTechniqueTips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Tips share the exercise-level cascade with sets, so deleting an exercise clears both.
        _foreignKeysCachedWorkoutTechniqueTips.add(TableInfo.ForeignKey("cached_workout_exercises",
            "CASCADE", "NO ACTION", listOf("workoutExerciseId"), listOf("workoutExerciseId")))
        val _indicesCachedWorkoutTechniqueTips: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCachedWorkoutTechniqueTips.add(TableInfo.Index("index_cached_workout_technique_tips_workoutExerciseId",
            false, listOf("workoutExerciseId"), listOf("ASC")))
        val _infoCachedWorkoutTechniqueTips: TableInfo =
            TableInfo("cached_workout_technique_tips", _columnsCachedWorkoutTechniqueTips,
            _foreignKeysCachedWorkoutTechniqueTips, _indicesCachedWorkoutTechniqueTips)
        val _existingCachedWorkoutTechniqueTips: TableInfo = read(connection,
            "cached_workout_technique_tips")
        if (!_infoCachedWorkoutTechniqueTips.equals(_existingCachedWorkoutTechniqueTips)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_workout_technique_tips(app.bellatra.core.database.workoutplan.CachedTechniqueTipEntity).
              | Expected:
              |${_infoCachedWorkoutTechniqueTips}
              | Found:
              |${_existingCachedWorkoutTechniqueTips}
              """.trimMargin())
        }
        // Reached only when all seven tables matched, so there is no message to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table and view maps are empty because the schema defines no full-text tables or
   * views. Writes to the seven named tables are what the tracker watches, so a table missing from
   * this list would never notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
    val _viewTables: MutableMap<String, Set<String>> = LinkedHashMap()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "workout_sessions",
        "completed_workout_sets", "skipped_workout_exercises", "cached_workout_plans",
        "cached_workout_exercises", "cached_workout_sets", "cached_workout_technique_tips")
  }

  /**
   * Deletes every row from the seven tables and keeps the schema. The true flag tells Room the
   * schema has foreign keys, which the CASCADE links above do.
   */
  public override fun clearAllTables() {
    super.performClear(true, "workout_sessions", "completed_workout_sets",
        "skipped_workout_exercises", "cached_workout_plans", "cached_workout_exercises",
        "cached_workout_sets", "cached_workout_technique_tips")
  }

  /**
   * Pairs each DAO interface with the converter classes its implementation reports. A
   * LinkedHashMap keeps the two entries in insertion order.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    _typeConvertersMap.put(WorkoutSessionDao::class, WorkoutSessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CachedWorkoutPlanDao::class,
        CachedWorkoutPlanDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the returned set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, because no auto-migrations are declared for this schema.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same WorkoutSessionDao_Impl on every call after the first.
   */
  public override fun workoutSessionDao(): WorkoutSessionDao = _workoutSessionDao.value

  /**
   * Returns the same CachedWorkoutPlanDao_Impl on every call after the first.
   */
  public override fun cachedWorkoutPlanDao(): CachedWorkoutPlanDao = _cachedWorkoutPlanDao.value
}
