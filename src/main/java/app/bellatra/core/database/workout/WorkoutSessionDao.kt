/*
 * Stores one workout's snapshot across the session table and its child tables. get reads a session
 * together with its completed sets and skipped exercises. replace is the only public write: the
 * inserts are protected, so callers always write a whole snapshot.
 */
package app.bellatra.core.database.workout

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class WorkoutSessionDao {
    @Transaction
    @Query("SELECT * FROM workout_sessions WHERE workoutId = :workoutId")
    abstract suspend fun get(workoutId: String): WorkoutSessionWithDetails?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertSession(session: WorkoutSessionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertCompletedSets(sets: List<CompletedWorkoutSetEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertSkippedExercises(exercises: List<SkippedWorkoutExerciseEntity>)

    // Cascades clear the completed and skipped rows with the session.
    @Query("DELETE FROM workout_sessions WHERE workoutId = :workoutId")
    abstract suspend fun delete(workoutId: String)

    /**
     * Replaces the stored snapshot of one workout inside one transaction.
     */
    @Transaction
    open suspend fun replace(
        session: WorkoutSessionEntity,
        completedSets: List<CompletedWorkoutSetEntity>,
        skippedExercises: List<SkippedWorkoutExerciseEntity>,
    ) {
        // Deleting first removes children missing from the new lists, which REPLACE inserts alone
        // would leave behind. The session goes in before its children so that their foreign keys
        // find a parent row.
        delete(session.workoutId)
        insertSession(session)
        // Empty lists skip the insert call entirely.
        if (completedSets.isNotEmpty()) insertCompletedSets(completedSets)
        if (skippedExercises.isNotEmpty()) insertSkippedExercises(skippedExercises)
    }
}
