/*
 * Defines the app's single Room database: seven entity tables, two DAO accessors, and a create
 * factory that opens "bellatra.db" with the hand-written migrations below. When an older file is
 * opened, Room reads its stored version and runs migrations one after another up to version 7,
 * then checks that the resulting tables match the entity classes. Each migration here only adds
 * tables, indexes or columns, so rows saved at older versions are kept. Any change to an entity's
 * schema needs version raised and a new Migration registered in create.
 */
package app.bellatra.core.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import app.bellatra.core.database.workout.CompletedWorkoutSetEntity
import app.bellatra.core.database.workout.SkippedWorkoutExerciseEntity
import app.bellatra.core.database.workout.WorkoutSessionDao
import app.bellatra.core.database.workout.WorkoutSessionEntity
import app.bellatra.core.database.workoutplan.CachedWorkoutExerciseEntity
import app.bellatra.core.database.workoutplan.CachedWorkoutPlanDao
import app.bellatra.core.database.workoutplan.CachedWorkoutPlanEntity
import app.bellatra.core.database.workoutplan.CachedWorkoutSetEntity
import app.bellatra.core.database.workoutplan.CachedTechniqueTipEntity

/**
 * Raising version without a matching migration makes Room fail when it opens an older file.
 * exportSchema asks Room to write each version's schema to a JSON file when the build sets a
 * schema location.
 */
@Database(
    entities = [
        CachedWorkoutPlanEntity::class,
        CachedWorkoutExerciseEntity::class,
        CachedWorkoutSetEntity::class,
        CachedTechniqueTipEntity::class,
        WorkoutSessionEntity::class,
        CompletedWorkoutSetEntity::class,
        SkippedWorkoutExerciseEntity::class
    ],
    version = 7,
    exportSchema = true
)
abstract class BellaTraDatabase : RoomDatabase() {
    abstract fun cachedWorkoutPlanDao(): CachedWorkoutPlanDao

    abstract fun workoutSessionDao(): WorkoutSessionDao

    companion object {
        /**
         * Passing the application context means the database does not hold on to an Activity. The
         * order given to addMigrations does not matter, because Room picks migrations by their
         * version pair. For example, a file at version 4 runs 4→5, then 5→6, then 6→7. The private
         * migration vals declared below are already set when this runs, because the companion
         * object is fully initialized before create can be called. Each call builds a separate
         * instance.
         */
        fun create(context: Context): BellaTraDatabase = Room.databaseBuilder(
            context.applicationContext,
            BellaTraDatabase::class.java,
            "bellatra.db"
        ).addMigrations(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7
        ).build()

        /**
         * Adds two nullable text columns to exercises. Existing rows get NULL, so no default is
         * needed.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "ALTER TABLE cached_workout_exercises " +
                        "ADD COLUMN mediaType TEXT"
                )
                db.execSQL(
                    "ALTER TABLE cached_workout_exercises " +
                        "ADD COLUMN thumbnailUrl TEXT"
                )
            }
        }

        /**
         * Adds five nullable feedback columns and the skipped-exercise table. Sessions from before
         * this version keep NULL in every feedback column, and the store's mapping reads that back
         * as no feedback.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "ALTER TABLE workout_sessions " +
                        "ADD COLUMN perceivedExertion INTEGER"
                )
                db.execSQL(
                    "ALTER TABLE workout_sessions " +
                        "ADD COLUMN hadDiscomfort INTEGER"
                )
                db.execSQL(
                    "ALTER TABLE workout_sessions " +
                        "ADD COLUMN desiredAdjustment TEXT"
                )
                db.execSQL(
                    "ALTER TABLE workout_sessions " +
                        "ADD COLUMN feedbackComment TEXT"
                )
                db.execSQL(
                    "ALTER TABLE workout_sessions " +
                        "ADD COLUMN feedbackSubmittedAtEpochMillis INTEGER"
                )
                // The composite key allows one skip record per exercise per workout, and deleting
                // a session row is declared to cascade to its skips. The table and index text must
                // match what Room derives from SkippedWorkoutExerciseEntity, or the schema check
                // after migration fails.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `skipped_workout_exercises` (" +
                        "\n    `workoutId` TEXT NOT NULL," +
                        "\n    `exerciseId` TEXT NOT NULL," +
                        "\n    `completedSetCount` INTEGER NOT NULL," +
                        "\n    `skippedAtEpochMillis` INTEGER NOT NULL," +
                        "\n    PRIMARY KEY(`workoutId`, `exerciseId`)," +
                        "\n    FOREIGN KEY(`workoutId`)" +
                        "\n        REFERENCES `workout_sessions`(`workoutId`)" +
                        "\n        ON UPDATE NO ACTION ON DELETE CASCADE" +
                        "\n)"
                )
                // The index name follows Room's index_<table>_<column> pattern, so the schema
                // check finds it.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                        "`index_skipped_workout_exercises_workoutId` ON " +
                        "`skipped_workout_exercises` (`workoutId`)"
                )
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only accepts a NOT NULL column in ALTER TABLE ADD COLUMN when it has a
                // default. Because of that, every plan cached before version 5 receives this fixed
                // text as its generationNote.
                db.execSQL(
                    "ALTER TABLE cached_workout_plans " +
                        "ADD COLUMN generationNote TEXT NOT NULL " +
                        "DEFAULT 'План составлен по вашему профилю.'"
                )
            }
        }

        /**
         * Creates the four cached plan tables as a chain: plans, then exercises that reference
         * plans, then sets and technique tips that reference exercises. Each child table is
         * declared ON DELETE CASCADE, so removing one plan row is meant to remove its exercises
         * along with their sets and tips.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `cached_workout_plans` (" +
                        "\n    `workoutId` TEXT NOT NULL," +
                        "\n    `schemaVersion` TEXT NOT NULL," +
                        "\n    `title` TEXT NOT NULL," +
                        "\n    `estimatedDurationMinutes` INTEGER NOT NULL," +
                        "\n    PRIMARY KEY(`workoutId`)" +
                        "\n)"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `cached_workout_exercises` (" +
                        "\n    `workoutExerciseId` TEXT NOT NULL," +
                        "\n    `workoutId` TEXT NOT NULL," +
                        "\n    `exerciseId` TEXT NOT NULL," +
                        "\n    `orderIndex` INTEGER NOT NULL," +
                        "\n    `name` TEXT NOT NULL," +
                        "\n    `description` TEXT," +
                        "\n    `mediaUrl` TEXT," +
                        "\n    `restBetweenSetsMinimumSeconds` INTEGER NOT NULL," +
                        "\n    `restBetweenSetsMaximumSeconds` INTEGER NOT NULL," +
                        "\n    `restAfterExerciseMinimumSeconds` INTEGER NOT NULL," +
                        "\n    `restAfterExerciseMaximumSeconds` INTEGER NOT NULL," +
                        "\n    PRIMARY KEY(`workoutExerciseId`)," +
                        "\n    FOREIGN KEY(`workoutId`)" +
                        "\n        REFERENCES `cached_workout_plans`(`workoutId`)" +
                        "\n        ON UPDATE NO ACTION ON DELETE CASCADE" +
                        "\n)"
                )
                // Room expects an index on each foreign key column. Without one, child lookups and
                // cascading deletes have to scan the whole table.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                        "`index_cached_workout_exercises_workoutId` ON " +
                        "`cached_workout_exercises` (`workoutId`)"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `cached_workout_sets` (" +
                        "\n    `workoutSetId` TEXT NOT NULL," +
                        "\n    `workoutExerciseId` TEXT NOT NULL," +
                        "\n    `orderIndex` INTEGER NOT NULL," +
                        "\n    `targetKind` TEXT NOT NULL," +
                        "\n    `repetitions` INTEGER," +
                        "\n    `durationSeconds` INTEGER," +
                        "\n    PRIMARY KEY(`workoutSetId`)," +
                        "\n    FOREIGN KEY(`workoutExerciseId`)" +
                        "\n        REFERENCES `cached_workout_exercises`(" +
                        "`workoutExerciseId`)" +
                        "\n        ON UPDATE NO ACTION ON DELETE CASCADE" +
                        "\n)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                        "`index_cached_workout_sets_workoutExerciseId` ON " +
                        "`cached_workout_sets` (`workoutExerciseId`)"
                )
                // Tips have no id of their own. The exercise plus its position is the key, so two
                // tips cannot share one orderIndex within an exercise.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " +
                        "`cached_workout_technique_tips` (" +
                        "\n    `workoutExerciseId` TEXT NOT NULL," +
                        "\n    `orderIndex` INTEGER NOT NULL," +
                        "\n    `text` TEXT NOT NULL," +
                        "\n    PRIMARY KEY(`workoutExerciseId`, `orderIndex`)," +
                        "\n    FOREIGN KEY(`workoutExerciseId`)" +
                        "\n        REFERENCES `cached_workout_exercises`(" +
                        "`workoutExerciseId`)" +
                        "\n        ON UPDATE NO ACTION ON DELETE CASCADE" +
                        "\n)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                        "`index_cached_workout_technique_tips_" +
                        "workoutExerciseId` ON " +
                        "`cached_workout_technique_tips` " +
                        "(`workoutExerciseId`)"
                )
            }
        }

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing sessions get a NULL sessionId. Completed sets recorded before version 2
                // get completedAtEpochMillis 0, because a NOT NULL column needs a default.
                db.execSQL("ALTER TABLE workout_sessions ADD COLUMN sessionId TEXT")
                db.execSQL(
                    "ALTER TABLE completed_workout_sets " +
                        "ADD COLUMN completedAtEpochMillis INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The completion time stays NULL for every session that existed before this
                // upgrade.
                db.execSQL(
                    "ALTER TABLE workout_sessions " +
                        "ADD COLUMN completedAtEpochMillis INTEGER"
                )
            }
        }
    }
}
