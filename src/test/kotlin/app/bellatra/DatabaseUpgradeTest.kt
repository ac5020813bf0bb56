/*
 * Checks that database files laid out as each older schema version left them open at version 7
 * with their rows intact. createAt builds the tables for a given version and fills one sample set
 * of rows, stopping early where later tables did not yet exist. The test then stamps SQLite's user
 * version and opens the file through BellaTraDatabase.create. It reads the rows back through the
 * Room stores and asserts on them. All six passes share one file name, so each pass deletes the
 * old file first and closes the upgraded database at the end.
 */
package app.bellatra

import android.database.sqlite.SQLiteDatabase
import app.bellatra.core.database.BellaTraDatabase
import app.bellatra.core.database.workout.RoomWorkoutSessionStore
import app.bellatra.core.database.workoutplan.RoomWorkoutPlanStore
import app.bellatra.core.model.WorkoutSessionStage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Robolectric supplies the application context and a working SQLite on the JVM, so the real file
 * and the upgrade path run without a device.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The tables as a version of the app left them: version 7's, less what each migration added since. */
    private fun createAt(version: Int, database: SQLiteDatabase) {
        // The columns are listed in schema order. takeIf yields null for a column added after the
        // given version, and listOfNotNull drops those nulls. At version 1 neither sessionId nor
        // completedAtEpochMillis appears, leaving eight columns; from version 3 both are present.
        val sessionColumns = listOfNotNull(
            "`workoutId` TEXT NOT NULL", "`sessionId` TEXT".takeIf { version >= 2 }, "`stage` TEXT NOT NULL",
            "`currentExerciseIndex` INTEGER NOT NULL", "`workoutStartedAtEpochMillis` INTEGER", "`stageStartedAtEpochMillis` INTEGER",
            "`completedAtEpochMillis` INTEGER".takeIf { version >= 3 }, "`restMinimumSeconds` INTEGER", "`restMaximumSeconds` INTEGER",
            "`restIsAfterExercise` INTEGER",
        )
        database.execSQL("CREATE TABLE `workout_sessions` (${sessionColumns.joinToString()}, PRIMARY KEY(`workoutId`))")
        // Completed sets gained a non-null completion time at version 2. At version 1 the table
        // has only its two key columns, which is why the insert below differs by version.
        val completedAt = if (version >= 2) ", `completedAtEpochMillis` INTEGER NOT NULL" else ""
        database.execSQL("CREATE TABLE `completed_workout_sets` (`workoutId` TEXT NOT NULL, `setId` TEXT NOT NULL$completedAt, PRIMARY KEY(`workoutId`, `setId`), FOREIGN KEY(`workoutId`) REFERENCES `workout_sessions`(`workoutId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        database.execSQL("CREATE INDEX `index_completed_workout_sets_workoutId` ON `completed_workout_sets` (`workoutId`)")
        // The insert names its columns and leaves out sessionId and completedAtEpochMillis, which
        // then default to NULL. That way the same statement fits every version's session table.
        database.execSQL("INSERT INTO workout_sessions (workoutId, stage, currentExerciseIndex, workoutStartedAtEpochMillis, stageStartedAtEpochMillis, restMinimumSeconds, restMaximumSeconds, restIsAfterExercise) VALUES ('w1', 'Rest', 1, 1000, 2000, 60, 90, 0)")
        // These inserts are positional, so the value count must match the column count exactly:
        // three values from version 2 on, two before.
        database.execSQL(if (version >= 2) "INSERT INTO completed_workout_sets VALUES ('w1', 's1', 500)" else "INSERT INTO completed_workout_sets VALUES ('w1', 's1')")
        // Versions 1 to 3 had no cached plan tables, which is why the test skips the plan
        // assertions for them.
        if (version < 4) return

        // generationNote exists only from version 5. A version 4 plan is later expected to come
        // back carrying the default note the upgrade fills in.
        val note = if (version >= 5) ", `generationNote` TEXT NOT NULL" else ""
        database.execSQL("CREATE TABLE `cached_workout_plans` (`workoutId` TEXT NOT NULL, `schemaVersion` TEXT NOT NULL, `title` TEXT NOT NULL, `estimatedDurationMinutes` INTEGER NOT NULL$note, PRIMARY KEY(`workoutId`))")
        database.execSQL("CREATE TABLE `cached_workout_exercises` (`workoutExerciseId` TEXT NOT NULL, `workoutId` TEXT NOT NULL, `exerciseId` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `mediaUrl` TEXT, `restBetweenSetsMinimumSeconds` INTEGER NOT NULL, `restBetweenSetsMaximumSeconds` INTEGER NOT NULL, `restAfterExerciseMinimumSeconds` INTEGER NOT NULL, `restAfterExerciseMaximumSeconds` INTEGER NOT NULL, PRIMARY KEY(`workoutExerciseId`), FOREIGN KEY(`workoutId`) REFERENCES `cached_workout_plans`(`workoutId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        database.execSQL("CREATE INDEX `index_cached_workout_exercises_workoutId` ON `cached_workout_exercises` (`workoutId`)")
        database.execSQL("CREATE TABLE `cached_workout_sets` (`workoutSetId` TEXT NOT NULL, `workoutExerciseId` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `targetKind` TEXT NOT NULL, `repetitions` INTEGER, `durationSeconds` INTEGER, PRIMARY KEY(`workoutSetId`), FOREIGN KEY(`workoutExerciseId`) REFERENCES `cached_workout_exercises`(`workoutExerciseId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        database.execSQL("CREATE INDEX `index_cached_workout_sets_workoutExerciseId` ON `cached_workout_sets` (`workoutExerciseId`)")
        database.execSQL("CREATE TABLE `cached_workout_technique_tips` (`workoutExerciseId` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`workoutExerciseId`, `orderIndex`), FOREIGN KEY(`workoutExerciseId`) REFERENCES `cached_workout_exercises`(`workoutExerciseId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        database.execSQL("CREATE INDEX `index_cached_workout_technique_tips_workoutExerciseId` ON `cached_workout_technique_tips` (`workoutExerciseId`)")
        // The column list and the value list change together. From version 5 the insert names
        // generationNote and adds its value after the duration of 30; at version 4 the insert ends
        // at the duration.
        database.execSQL("INSERT INTO cached_workout_plans (workoutId, schemaVersion, title, estimatedDurationMinutes${if (version >= 5) ", generationNote" else ""}) VALUES ('w1', '1.0', 'План'${if (version >= 5) ", 30, 'Заметка'" else ", 30"})")
        database.execSQL("INSERT INTO cached_workout_exercises (workoutExerciseId, workoutId, exerciseId, orderIndex, name, restBetweenSetsMinimumSeconds, restBetweenSetsMaximumSeconds, restAfterExerciseMinimumSeconds, restAfterExerciseMaximumSeconds) VALUES ('e1', 'w1', 'x1', 1, 'Приседания', 60, 90, 90, 120)")
        // The set targets repetitions, so durationSeconds is NULL and repetitions holds 12.
        database.execSQL("INSERT INTO cached_workout_sets VALUES ('s1', 'e1', 1, 'repetitions', 12, NULL)")
        database.execSQL("INSERT INTO cached_workout_technique_tips VALUES ('e1', 0, 'Спина прямая')")
        // Feedback columns and skipped exercises arrived only at version 6, so earlier versions
        // stop here.
        if (version < 6) return

        // ADD COLUMN appends these nullable columns after the existing ones. This reproduces a
        // version 6 table that gained them by alteration rather than by a fresh CREATE.
        listOf("`perceivedExertion` INTEGER", "`hadDiscomfort` INTEGER", "`desiredAdjustment` TEXT", "`feedbackComment` TEXT", "`feedbackSubmittedAtEpochMillis` INTEGER")
            .forEach { database.execSQL("ALTER TABLE workout_sessions ADD COLUMN $it") }
        database.execSQL("CREATE TABLE `skipped_workout_exercises` (`workoutId` TEXT NOT NULL, `exerciseId` TEXT NOT NULL, `completedSetCount` INTEGER NOT NULL, `skippedAtEpochMillis` INTEGER NOT NULL, PRIMARY KEY(`workoutId`, `exerciseId`), FOREIGN KEY(`workoutId`) REFERENCES `workout_sessions`(`workoutId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        database.execSQL("CREATE INDEX `index_skipped_workout_exercises_workoutId` ON `skipped_workout_exercises` (`workoutId`)")
        // This row, for exercise x2, is the only skipped exercise the test expects, and only for
        // version 6.
        database.execSQL("INSERT INTO skipped_workout_exercises VALUES ('w1', 'x2', 1, 3000)")
    }

    @Test
    fun `databases of versions 1 to 6 open at version 7 with their rows`() {
        for (version in 1..6) {
            val file = app.getDatabasePath("bellatra.db")
            // Removes the file left by the previous pass or an earlier test, so each version
            // starts from an empty database.
            app.deleteDatabase("bellatra.db")
            // Creates the databases directory so that opening the file by path works on the first
            // pass, before anything has made the directory.
            file.parentFile!!.mkdirs()
            SQLiteDatabase.openOrCreateDatabase(file, null).use { database ->
                createAt(version, database)
                // Writes SQLite's user_version, which Room reads to decide which upgrade steps to
                // run from. use then closes the connection before Room opens the same file.
                database.version = version
            }

            // The upgrade from the stamped version runs inside this database object when it first
            // opens the file, which happens on the first query below.
            val upgraded = BellaTraDatabase.create(app)
            try {
                // !! makes the pass fail outright if no session for w1 can be read after the
                // upgrade.
                val session = runBlocking { RoomWorkoutSessionStore(upgraded.workoutSessionDao()).load("w1") }!!
                assertEquals("version $version", WorkoutSessionStage.Rest, session.stage)
                assertEquals("version $version", setOf("s1"), session.completedSetIds)
                // Skipped exercises exist only from version 6 on; earlier databases must upgrade
                // to an empty map rather than fail.
                assertEquals("version $version", if (version >= 6) setOf("x2") else emptySet<String>(), session.skippedExercises.keys)
                val plan = runBlocking { RoomWorkoutPlanStore(upgraded.cachedWorkoutPlanDao()).loadCurrent() }
                if (version >= 4) {
                    // A version 4 file had no note column, so the expected text is the fixed note
                    // the upgrade supplies; from version 5 the stored note must survive.
                    assertEquals("version $version", if (version >= 5) "Заметка" else "План составлен по вашему профилю.", plan!!.generationNote)
                    assertEquals("version $version", listOf("Спина прямая"), plan.exercises.single().techniqueTips)
                }
                // Confirms the file itself now reports version 7, not just that the rows read
                // back.
                assertEquals(7, upgraded.openHelper.readableDatabase.version)
            } finally {
                // Closing in finally releases the file even when an assertion fails, so the next
                // pass's deleteDatabase can remove it.
                upgraded.close()
            }
        }
    }
}
