/*
 * Implements WorkoutSessionDao on the Room runtime. Each table has one insert adapter that binds
 * an entity's fields by position into an INSERT OR REPLACE statement. Every DAO call borrows a
 * connection through performSuspending, whose two flags select read-only and transactional use.
 * get reads the session row, loads both child tables with batched IN queries into maps keyed by
 * workoutId, and then builds the result from those maps. replace runs the abstract class's
 * delete-then-insert body inside performInTransactionSuspending.
 */
package app.bellatra.core.database.workout

import androidx.collection.ArrayMap
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Backs the abstract DAO with three tables keyed by workoutId: the session row, its completed sets
 * and its skipped exercises.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class WorkoutSessionDao_Impl(
  private val __db: RoomDatabase,
) : WorkoutSessionDao() {
  /**
   * The column list in the query and the bind indices below must stay in the same order: index 1
   * is workoutId and index 15 is feedbackSubmittedAtEpochMillis.
   */
  private val __insertAdapterOfWorkoutSessionEntity: EntityInsertAdapter<WorkoutSessionEntity> =
      object : EntityInsertAdapter<WorkoutSessionEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `workout_sessions` (`workoutId`,`sessionId`,`stage`,`currentExerciseIndex`,`workoutStartedAtEpochMillis`,`stageStartedAtEpochMillis`,`completedAtEpochMillis`,`restMinimumSeconds`,`restMaximumSeconds`,`restIsAfterExercise`,`perceivedExertion`,`hadDiscomfort`,`desiredAdjustment`,`feedbackComment`,`feedbackSubmittedAtEpochMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: WorkoutSessionEntity) {
      statement.bindText(1, entity.workoutId)
      // Nullable text is bound as SQL NULL rather than as empty text, so getNullableText turns it
      // back into null on read.
      val _tmpSessionId: String? = entity.sessionId
      if (_tmpSessionId == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpSessionId)
      }
      statement.bindText(3, entity.stage)
      // Int fields are widened to Long for binding and narrowed back with toInt when read in get.
      statement.bindLong(4, entity.currentExerciseIndex.toLong())
      bindNullableLong(statement, 5, entity.workoutStartedAtEpochMillis)
      bindNullableLong(statement, 6, entity.stageStartedAtEpochMillis)
      bindNullableLong(statement, 7, entity.completedAtEpochMillis)
      // Optional rest bounds in seconds; null stays NULL through bindNullableLong.
      bindNullableLong(statement, 8, entity.restMinimumSeconds?.toLong())
      bindNullableLong(statement, 9, entity.restMaximumSeconds?.toLong())
      // Booleans are stored as INTEGER 1 or 0.
      bindNullableLong(statement, 10, entity.restIsAfterExercise?.let { if (it) 1L else 0L })
      bindNullableLong(statement, 11, entity.perceivedExertion?.toLong())
      bindNullableLong(statement, 12, entity.hadDiscomfort?.let { if (it) 1L else 0L })
      val _tmpDesiredAdjustment: String? = entity.desiredAdjustment
      if (_tmpDesiredAdjustment == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpDesiredAdjustment)
      }
      val _tmpFeedbackComment: String? = entity.feedbackComment
      if (_tmpFeedbackComment == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpFeedbackComment)
      }
      bindNullableLong(statement, 15, entity.feedbackSubmittedAtEpochMillis)
    }
  }

  /**
   * Binds workoutId, setId and the completion time, in that column order.
   */
  private val __insertAdapterOfCompletedWorkoutSetEntity:
      EntityInsertAdapter<CompletedWorkoutSetEntity> = object :
      EntityInsertAdapter<CompletedWorkoutSetEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `completed_workout_sets` (`workoutId`,`setId`,`completedAtEpochMillis`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CompletedWorkoutSetEntity) {
      statement.bindText(1, entity.workoutId)
      statement.bindText(2, entity.setId)
      statement.bindLong(3, entity.completedAtEpochMillis)
    }
  }

  /**
   * A conflict on the (workoutId, exerciseId) key replaces the row, so skipping the same exercise
   * again overwrites its count and time.
   */
  private val __insertAdapterOfSkippedWorkoutExerciseEntity:
      EntityInsertAdapter<SkippedWorkoutExerciseEntity> = object :
      EntityInsertAdapter<SkippedWorkoutExerciseEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `skipped_workout_exercises` (`workoutId`,`exerciseId`,`completedSetCount`,`skippedAtEpochMillis`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SkippedWorkoutExerciseEntity) {
      statement.bindText(1, entity.workoutId)
      statement.bindText(2, entity.exerciseId)
      statement.bindLong(3, entity.completedSetCount.toLong())
      statement.bindLong(4, entity.skippedAtEpochMillis)
    }
  }

  /**
   * The flags ask for a writable connection (isReadOnly false) run inside a transaction
   * (inTransaction true).
   */
  protected override suspend fun insertSession(session: WorkoutSessionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWorkoutSessionEntity.insert(_connection, session)
  }

  protected override suspend fun insertCompletedSets(sets: List<CompletedWorkoutSetEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCompletedWorkoutSetEntity.insert(_connection, sets)
  }

  protected override suspend fun insertSkippedExercises(
    exercises: List<SkippedWorkoutExerciseEntity>,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSkippedWorkoutExerciseEntity.insert(_connection, exercises)
  }

  /**
   * Wraps the inherited body in one transaction, so a failure in any insert also rolls back the
   * delete.
   */
  override suspend fun replace(
    session: WorkoutSessionEntity,
    completedSets: List<CompletedWorkoutSetEntity>,
    skippedExercises: List<SkippedWorkoutExerciseEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    // Calls the abstract class's body explicitly; calling replace on this object would re-enter
    // this override.
    super@WorkoutSessionDao_Impl.replace(session, completedSets, skippedExercises)
  }

  /**
   * Deleting an id that has no row changes nothing and raises no error.
   */
  public override suspend fun delete(workoutId: String): Unit {
    val _sql: String = "DELETE FROM workout_sessions WHERE workoutId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, workoutId)
        // A single step runs the DELETE; it returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(workoutId: String): WorkoutSessionWithDetails? {
    val _sql: String = "SELECT * FROM workout_sessions WHERE workoutId = ?"
    // Read-only and transactional, so the session query and both child queries see the same
    // database state.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, workoutId)
        // Each column is looked up by name once; a missing column throws instead of reading the
        // wrong position.
        val _columnIndexOfWorkoutId: Int = getColumnIndexOrThrow(_stmt, "workoutId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfStage: Int = getColumnIndexOrThrow(_stmt, "stage")
        val _columnIndexOfCurrentExerciseIndex: Int = getColumnIndexOrThrow(_stmt,
            "currentExerciseIndex")
        val _columnIndexOfWorkoutStartedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "workoutStartedAtEpochMillis")
        val _columnIndexOfStageStartedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "stageStartedAtEpochMillis")
        val _columnIndexOfCompletedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "completedAtEpochMillis")
        val _columnIndexOfRestMinimumSeconds: Int = getColumnIndexOrThrow(_stmt, "restMinimumSeconds")
        val _columnIndexOfRestMaximumSeconds: Int = getColumnIndexOrThrow(_stmt, "restMaximumSeconds")
        val _columnIndexOfRestIsAfterExercise: Int = getColumnIndexOrThrow(_stmt,
            "restIsAfterExercise")
        val _columnIndexOfPerceivedExertion: Int = getColumnIndexOrThrow(_stmt, "perceivedExertion")
        val _columnIndexOfHadDiscomfort: Int = getColumnIndexOrThrow(_stmt, "hadDiscomfort")
        val _columnIndexOfDesiredAdjustment: Int = getColumnIndexOrThrow(_stmt, "desiredAdjustment")
        val _columnIndexOfFeedbackComment: Int = getColumnIndexOrThrow(_stmt, "feedbackComment")
        val _columnIndexOfFeedbackSubmittedAtEpochMillis: Int = getColumnIndexOrThrow(_stmt,
            "feedbackSubmittedAtEpochMillis")
        // Maps from workoutId to that session's child list. The fetch helpers fill them, and their
        // keys become the IN arguments.
        val _collectionCompletedSets: ArrayMap<String, MutableList<CompletedWorkoutSetEntity>> =
            ArrayMap()
        val _collectionSkippedExercises: ArrayMap<String, MutableList<SkippedWorkoutExerciseEntity>>
            = ArrayMap()
        // The first pass only gathers keys. workoutId is the primary key, so there is at most one
        // key, and it starts with an empty list; a session with no children therefore still gets
        // empty lists.
        while (_stmt.step()) {
          val _tmpKey: String = _stmt.getText(_columnIndexOfWorkoutId)
          if (!_collectionCompletedSets.containsKey(_tmpKey)) {
            _collectionCompletedSets.put(_tmpKey, mutableListOf())
          }
          if (!_collectionSkippedExercises.containsKey(_tmpKey)) {
            _collectionSkippedExercises.put(_tmpKey, mutableListOf())
          }
        }
        // Rewinds the statement so the same row can be stepped again after the child queries,
        // without preparing it again.
        _stmt.reset()
        // The child lists are filled before the session is built, because the result needs them.
        __fetchRelationshipcompletedWorkoutSetsAsappBellatraCoreDatabaseWorkoutCompletedWorkoutSetEntity(_connection,
            _collectionCompletedSets)
        __fetchRelationshipskippedWorkoutExercisesAsappBellatraCoreDatabaseWorkoutSkippedWorkoutExerciseEntity(_connection,
            _collectionSkippedExercises)
        val _result: WorkoutSessionWithDetails?
        if (_stmt.step()) {
          // Booleans read back as any non-zero value, so a stored 2 becomes true, while NULL stays
          // null.
          val _tmpSession = WorkoutSessionEntity(
              _stmt.getText(_columnIndexOfWorkoutId),
              getNullableText(_stmt, _columnIndexOfSessionId),
              _stmt.getText(_columnIndexOfStage),
              _stmt.getLong(_columnIndexOfCurrentExerciseIndex).toInt(),
              getNullableLong(_stmt, _columnIndexOfWorkoutStartedAtEpochMillis),
              getNullableLong(_stmt, _columnIndexOfStageStartedAtEpochMillis),
              getNullableLong(_stmt, _columnIndexOfCompletedAtEpochMillis),
              getNullableLong(_stmt, _columnIndexOfRestMinimumSeconds)?.toInt(),
              getNullableLong(_stmt, _columnIndexOfRestMaximumSeconds)?.toInt(),
              getNullableLong(_stmt, _columnIndexOfRestIsAfterExercise)?.let { it != 0L },
              getNullableLong(_stmt, _columnIndexOfPerceivedExertion)?.toInt(),
              getNullableLong(_stmt, _columnIndexOfHadDiscomfort)?.let { it != 0L },
              getNullableText(_stmt, _columnIndexOfDesiredAdjustment),
              getNullableText(_stmt, _columnIndexOfFeedbackComment),
              getNullableLong(_stmt, _columnIndexOfFeedbackSubmittedAtEpochMillis),
          )
          val _tmpKey_1: String = _stmt.getText(_columnIndexOfWorkoutId)
          // getValue cannot fail here, because the first pass put this key into both maps.
          _result = WorkoutSessionWithDetails(_tmpSession,
              _collectionCompletedSets.getValue(_tmpKey_1),
              _collectionSkippedExercises.getValue(_tmpKey_1))
        } else {
          // An id with no row gives null rather than a session with empty lists.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private
      /**
       * Fills each list in _map with the completed sets whose workoutId matches its key.
       */
      fun __fetchRelationshipcompletedWorkoutSetsAsappBellatraCoreDatabaseWorkoutCompletedWorkoutSetEntity(_connection:
      SQLiteConnection, _map: ArrayMap<String, MutableList<CompletedWorkoutSetEntity>>): Unit {
    val __mapKeySet: Set<String> = _map.keys
    // No keys means no session row, so no query is made.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // More than 999 keys would need more than 999 bound arguments. recursiveFetchArrayMap splits
    // the map into smaller maps and calls this function on each.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipcompletedWorkoutSetsAsappBellatraCoreDatabaseWorkoutCompletedWorkoutSetEntity(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `workoutId`,`setId`,`completedAtEpochMillis` FROM `completed_workout_sets` WHERE `workoutId` IN (")
    // Adds one ? per key; with 3 keys the text ends in IN (?,?,?).
    appendPlaceholders(_stringBuilder, __mapKeySet.size)
    _stringBuilder.append(")")
    val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
    var _argIndex: Int = 1
    // Arguments are bound from index 1 in key-set order, matching the placeholders.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "workoutId")
      // If workoutId is absent from the result, rows cannot be matched to keys, so every list
      // stays empty.
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        // Rows whose key is not in the map give null here and are dropped.
        val _tmpRelation: MutableList<CompletedWorkoutSetEntity>? = _map[_stmt.getText(_itemKeyIndex)]
        // Reads by position 0, 1 and 2, the order of the SELECT list above.
        _tmpRelation?.add(CompletedWorkoutSetEntity(_stmt.getText(0), _stmt.getText(1), _stmt.getLong(2)))
      }
    } finally {
      _stmt.close()
    }
  }

  private
      /**
       * Works like the completed-set fetch, but reads skipped_workout_exercises and its four
       * columns.
       */
      fun __fetchRelationshipskippedWorkoutExercisesAsappBellatraCoreDatabaseWorkoutSkippedWorkoutExerciseEntity(_connection:
      SQLiteConnection, _map: ArrayMap<String, MutableList<SkippedWorkoutExerciseEntity>>): Unit {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipskippedWorkoutExercisesAsappBellatraCoreDatabaseWorkoutSkippedWorkoutExerciseEntity(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `workoutId`,`exerciseId`,`completedSetCount`,`skippedAtEpochMillis` FROM `skipped_workout_exercises` WHERE `workoutId` IN (")
    appendPlaceholders(_stringBuilder, __mapKeySet.size)
    _stringBuilder.append(")")
    val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "workoutId")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _tmpRelation: MutableList<SkippedWorkoutExerciseEntity>? = _map[_stmt.getText(_itemKeyIndex)]
        // completedSetCount is narrowed from the stored Long back to Int.
        _tmpRelation?.add(SkippedWorkoutExerciseEntity(_stmt.getText(0), _stmt.getText(1),
            _stmt.getLong(2).toInt(), _stmt.getLong(3)))
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Used by the session adapter for every nullable numeric and boolean column.
   */
  private fun bindNullableLong(statement: SQLiteStatement, index: Int, value: Long?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindLong(index, value)
    }
  }

  /**
   * Checks isNull first, because getLong on a NULL column gives 0 instead of null.
   */
  private fun getNullableLong(statement: SQLiteStatement, index: Int): Long? =
      if (statement.isNull(index)) null else statement.getLong(index)

  private fun getNullableText(statement: SQLiteStatement, index: Int): String? =
      if (statement.isNull(index)) null else statement.getText(index)

  public companion object {
    // This DAO needs no type converters: every column is a String or a number, and booleans are
    // stored as numbers.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
