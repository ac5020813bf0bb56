package app.bellatra.core.database.workoutplan

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Workout-plan cache reads plus the cross-table [replace], which runs as a single
 * @Transaction.
 */
@Dao
abstract class CachedWorkoutPlanDao {
    /**
     * Returns null when nothing is cached; LIMIT 1 relies on replace keeping at most one plan row.
     */
    @Transaction
    @Query("SELECT * FROM cached_workout_plans LIMIT 1")
    abstract suspend fun getCurrent(): CachedWorkoutPlanWithExercises?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertPlan(plan: CachedWorkoutPlanEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertExercises(exercises: List<CachedWorkoutExerciseEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertSets(sets: List<CachedWorkoutSetEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertTechniqueTips(tips: List<CachedTechniqueTipEntity>)

    // Cascades clear the child tables with the plan.
    @Query("DELETE FROM cached_workout_plans")
    protected abstract suspend fun deleteAll()

    /**
     * Replaces the single-row cache inside one transaction, so a reader never observes a
     * half-written plan.
     */
    @Transaction
    open suspend fun replace(
        plan: CachedWorkoutPlanEntity,
        exercises: List<CachedWorkoutExerciseEntity>,
        sets: List<CachedWorkoutSetEntity>,
        tips: List<CachedTechniqueTipEntity>,
    ) {
        // Clear first, because REPLACE alone would leave an old plan with a different workoutId
        // beside the new one.
        deleteAll()
        insertPlan(plan)
        // Parents go in before children so each foreign key finds its row.
        if (exercises.isNotEmpty()) insertExercises(exercises)
        if (sets.isNotEmpty()) insertSets(sets)
        if (tips.isNotEmpty()) insertTechniqueTips(tips)
    }
}
