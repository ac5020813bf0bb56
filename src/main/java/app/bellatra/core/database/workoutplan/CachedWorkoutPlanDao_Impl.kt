/*
 * Stores one cached workout plan as rows in four SQLite tables (plan, exercises, sets and
 * technique tips) and reads it back as a nested object. Writes go through four insert adapters
 * that bind entity fields to positional placeholders, and `replace` runs the parent class's
 * `replace` inside one transaction. Reads start in `getCurrent`, which collects plan ids and then
 * fills exercises keyed by `workoutId`. Each exercise fetch fills its own sets and tips, keyed by
 * `workoutExerciseId`, before the exercise rows are built. Every fetch first puts an empty list
 * under each key, so later `getValue` lookups succeed even when there are no child rows.
 */
package app.bellatra.core.database.workoutplan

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

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CachedWorkoutPlanDao_Impl(
  private val __db: RoomDatabase,
) : CachedWorkoutPlanDao() {
  /**
   * Writes plan rows with INSERT OR REPLACE, so a row that breaks a uniqueness constraint replaces
   * the stored row instead of making the insert fail.
   */
  private val __insertAdapterOfCachedWorkoutPlanEntity:
      EntityInsertAdapter<CachedWorkoutPlanEntity> = object :
      EntityInsertAdapter<CachedWorkoutPlanEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_workout_plans` (`workoutId`,`schemaVersion`,`title`,`estimatedDurationMinutes`,`generationNote`) VALUES (?,?,?,?,?)"

    // Placeholder indexes start at 1 and follow the column order in `createQuery`; changing one
    // without the other puts values in the wrong columns.
    protected override fun bind(statement: SQLiteStatement, entity: CachedWorkoutPlanEntity) {
      statement.bindText(1, entity.workoutId)
      statement.bindText(2, entity.schemaVersion)
      statement.bindText(3, entity.title)
      // SQLite binds integers as 64-bit, so the Int is widened to Long here and narrowed back with
      // `toInt()` on read.
      statement.bindLong(4, entity.estimatedDurationMinutes.toLong())
      statement.bindText(5, entity.generationNote)
    }
  }

  /**
   * Exercise rows use the same replace-on-conflict insert; the 13 placeholders must match the 13
   * listed columns one for one.
   */
  private val __insertAdapterOfCachedWorkoutExerciseEntity:
      EntityInsertAdapter<CachedWorkoutExerciseEntity> = object :
      EntityInsertAdapter<CachedWorkoutExerciseEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_workout_exercises` (`workoutExerciseId`,`workoutId`,`exerciseId`,`orderIndex`,`name`,`description`,`mediaType`,`mediaUrl`,`thumbnailUrl`,`restBetweenSetsMinimumSeconds`,`restBetweenSetsMaximumSeconds`,`restAfterExerciseMinimumSeconds`,`restAfterExerciseMaximumSeconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedWorkoutExerciseEntity) {
      statement.bindText(1, entity.workoutExerciseId)
      statement.bindText(2, entity.workoutId)
      statement.bindText(3, entity.exerciseId)
      statement.bindLong(4, entity.orderIndex.toLong())
      statement.bindText(5, entity.name)
      // `bindText` takes a non-null String, so each nullable column is checked and gets an
      // explicit SQL NULL when the value is null.
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDescription)
      }
      val _tmpMediaType: String? = entity.mediaType
      if (_tmpMediaType == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpMediaType)
      }
      val _tmpMediaUrl: String? = entity.mediaUrl
      if (_tmpMediaUrl == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpMediaUrl)
      }
      val _tmpThumbnailUrl: String? = entity.thumbnailUrl
      if (_tmpThumbnailUrl == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpThumbnailUrl)
      }
      // The four rest bounds are stored exactly as given; nothing here checks that a minimum is
      // not larger than its maximum.
      statement.bindLong(10, entity.restBetweenSetsMinimumSeconds.toLong())
      statement.bindLong(11, entity.restBetweenSetsMaximumSeconds.toLong())
      statement.bindLong(12, entity.restAfterExerciseMinimumSeconds.toLong())
      statement.bindLong(13, entity.restAfterExerciseMaximumSeconds.toLong())
    }
  }

  /**
   * Set rows are linked to their exercise by `workoutExerciseId`, and the sets fetch groups its
   * results by that same column.
   */
  private val __insertAdapterOfCachedWorkoutSetEntity: EntityInsertAdapter<CachedWorkoutSetEntity>
      = object : EntityInsertAdapter<CachedWorkoutSetEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_workout_sets` (`workoutSetId`,`workoutExerciseId`,`orderIndex`,`targetKind`,`repetitions`,`durationSeconds`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedWorkoutSetEntity) {
      statement.bindText(1, entity.workoutSetId)
      statement.bindText(2, entity.workoutExerciseId)
      statement.bindLong(3, entity.orderIndex.toLong())
      statement.bindText(4, entity.targetKind)
      // `repetitions` and `durationSeconds` are nullable independently of each other; this binding
      // does not tie either one to `targetKind`.
      val _tmpRepetitions: Int? = entity.repetitions
      if (_tmpRepetitions == null) {
        statement.bindNull(5)
      } else {
        statement.bindLong(5, _tmpRepetitions.toLong())
      }
      val _tmpDurationSeconds: Int? = entity.durationSeconds
      if (_tmpDurationSeconds == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpDurationSeconds.toLong())
      }
    }
  }

  /**
   * Tip rows have no id column of their own; they are grouped by `workoutExerciseId` and carry an
   * `orderIndex`.
   */
  private val __insertAdapterOfCachedTechniqueTipEntity:
      EntityInsertAdapter<CachedTechniqueTipEntity> = object :
      EntityInsertAdapter<CachedTechniqueTipEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_workout_technique_tips` (`workoutExerciseId`,`orderIndex`,`text`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedTechniqueTipEntity) {
      statement.bindText(1, entity.workoutExerciseId)
      statement.bindLong(2, entity.orderIndex.toLong())
      statement.bindText(3, entity.text)
    }
  }

  /**
   * The flags request a writable connection (not read-only) and a transaction around this single
   * insert.
   */
  protected override suspend fun insertPlan(plan: CachedWorkoutPlanEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedWorkoutPlanEntity.insert(_connection, plan)
  }

  /**
   * The whole list goes to the adapter in one call, which inserts each element on the same
   * connection; an empty list inserts nothing.
   */
  protected override suspend fun insertExercises(exercises: List<CachedWorkoutExerciseEntity>):
      Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedWorkoutExerciseEntity.insert(_connection, exercises)
  }

  protected override suspend fun insertSets(sets: List<CachedWorkoutSetEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedWorkoutSetEntity.insert(_connection, sets)
  }

  protected override suspend fun insertTechniqueTips(tips: List<CachedTechniqueTipEntity>):
      Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedTechniqueTipEntity.insert(_connection, tips)
  }

  /**
   * The parent's `replace` runs inside `performInTransactionSuspending`, so every database call it
   * makes shares one transaction and is rolled back together if any call throws.
   */
  override suspend fun replace(
    plan: CachedWorkoutPlanEntity,
    exercises: List<CachedWorkoutExerciseEntity>,
    sets: List<CachedWorkoutSetEntity>,
    tips: List<CachedTechniqueTipEntity>,
  ): Unit = performInTransactionSuspending(__db) {
    super@CachedWorkoutPlanDao_Impl.replace(plan, exercises, sets, tips)
  }

  /**
   * Builds the plan in three levels: plan row, then its exercises, then each exercise's sets and
   * tips. It returns null when the plan table is empty.
   */
  public override suspend fun getCurrent(): CachedWorkoutPlanWithExercises? {
    // There is no ORDER BY, so if the table holds several plans, SQLite decides which one row is
    // returned.
    val _sql: String = "SELECT * FROM cached_workout_plans LIMIT 1"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfWorkoutId: Int = getColumnIndexOrThrow(_stmt, "workoutId")
        val _columnIndexOfSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "schemaVersion")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfEstimatedDurationMinutes: Int = getColumnIndexOrThrow(_stmt,
            "estimatedDurationMinutes")
        val _columnIndexOfGenerationNote: Int = getColumnIndexOrThrow(_stmt, "generationNote")
        val _collectionExercises: ArrayMap<String, MutableList<CachedWorkoutExerciseWithDetails>>
            = ArrayMap()
        // The first pass only records each plan id, with an empty list, as a key for the exercise
        // fetch. With LIMIT 1 that is at most one key.
        while (_stmt.step()) {
          val _tmpKey: String = _stmt.getText(_columnIndexOfWorkoutId)
          if (!_collectionExercises.containsKey(_tmpKey)) {
            _collectionExercises.put(_tmpKey, mutableListOf())
          }
        }
        // Rewinds the statement so the second `step()` below reads the same row again to build the
        // entity.
        _stmt.reset()
        // Must run before the row is mapped: it fills the lists in `_collectionExercises` that are
        // then attached to the result by reference.
        __fetchRelationshipcachedWorkoutExercisesAsappBellatraCoreDatabaseWorkoutplanCachedWorkoutExerciseWithDetails(_connection,
            _collectionExercises)
        val _result: CachedWorkoutPlanWithExercises?
        if (_stmt.step()) {
          val _tmpPlan: CachedWorkoutPlanEntity
          val _tmpWorkoutId: String
          _tmpWorkoutId = _stmt.getText(_columnIndexOfWorkoutId)
          val _tmpSchemaVersion: String
          _tmpSchemaVersion = _stmt.getText(_columnIndexOfSchemaVersion)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpEstimatedDurationMinutes: Int
          _tmpEstimatedDurationMinutes = _stmt.getLong(_columnIndexOfEstimatedDurationMinutes).toInt()
          val _tmpGenerationNote: String
          _tmpGenerationNote = _stmt.getText(_columnIndexOfGenerationNote)
          _tmpPlan =
              CachedWorkoutPlanEntity(_tmpWorkoutId,_tmpSchemaVersion,_tmpTitle,_tmpEstimatedDurationMinutes,_tmpGenerationNote)
          val _tmpExercisesCollection: MutableList<CachedWorkoutExerciseWithDetails>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfWorkoutId)
          // `getValue` cannot throw here because the first pass added this same id as a key.
          _tmpExercisesCollection = _collectionExercises.getValue(_tmpKey_1)
          _result = CachedWorkoutPlanWithExercises(_tmpPlan,_tmpExercisesCollection)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every plan row in one statement. The statement names only the plan table, so rows in
   * the other three tables are not removed by it.
   */
  protected override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM cached_workout_plans"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fills each list in `_map` with the set rows whose `workoutExerciseId` equals that list's key,
   * using one IN query per batch of keys.
   */
  private
      fun __fetchRelationshipcachedWorkoutSetsAsappBellatraCoreDatabaseWorkoutplanCachedWorkoutSetEntity(_connection:
      SQLiteConnection, _map: ArrayMap<String, MutableList<CachedWorkoutSetEntity>>): Unit {
    val __mapKeySet: Set<String> = _map.keys
    // With no keys there is nothing to look up, and an `IN ()` query would not be valid SQL.
    if (__mapKeySet.isEmpty()) {
      return
    }
    val _tmpMap: (ArrayMap<String, MutableList<CachedWorkoutSetEntity>>) -> Unit = { _tmpMap ->
        __fetchRelationshipcachedWorkoutSetsAsappBellatraCoreDatabaseWorkoutplanCachedWorkoutSetEntity(_connection,
            _tmpMap)
      }
    // Each key becomes one bound parameter. Above 999 keys the map is split by
    // `recursiveFetchArrayMap`, which calls this method again on smaller maps. For example, 1,500
    // keys are never bound in one statement.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true, _tmpMap)
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `workoutSetId`,`workoutExerciseId`,`orderIndex`,`targetKind`,`repetitions`,`durationSeconds` FROM `cached_workout_sets` WHERE `workoutExerciseId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // Appends one `?` per key, separated by commas. For 3 keys the query ends in `IN (?,?,?)`.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    // Keys are bound from index 1 in the key set's iteration order. Their order does not matter
    // for an IN test.
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "workoutExerciseId")
      // If the key column is missing from the result, the method returns early and every list
      // stays empty.
      if (_itemKeyIndex == -1) {
        return
      }
      // Fixed indexes are safe because the SELECT lists its columns explicitly in this order.
      val _columnIndexOfWorkoutSetId: Int = 0
      val _columnIndexOfWorkoutExerciseId: Int = 1
      val _columnIndexOfOrderIndex: Int = 2
      val _columnIndexOfTargetKind: Int = 3
      val _columnIndexOfRepetitions: Int = 4
      val _columnIndexOfDurationSeconds: Int = 5
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Rows are added only to a list whose key is in `_map`; any other row is skipped.
        val _tmpRelation: MutableList<CachedWorkoutSetEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: CachedWorkoutSetEntity
          val _tmpWorkoutSetId: String
          _tmpWorkoutSetId = _stmt.getText(_columnIndexOfWorkoutSetId)
          val _tmpWorkoutExerciseId: String
          _tmpWorkoutExerciseId = _stmt.getText(_columnIndexOfWorkoutExerciseId)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpTargetKind: String
          _tmpTargetKind = _stmt.getText(_columnIndexOfTargetKind)
          val _tmpRepetitions: Int?
          if (_stmt.isNull(_columnIndexOfRepetitions)) {
            _tmpRepetitions = null
          } else {
            _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          }
          val _tmpDurationSeconds: Int?
          if (_stmt.isNull(_columnIndexOfDurationSeconds)) {
            _tmpDurationSeconds = null
          } else {
            _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds).toInt()
          }
          _item_1 =
              CachedWorkoutSetEntity(_tmpWorkoutSetId,_tmpWorkoutExerciseId,_tmpOrderIndex,_tmpTargetKind,_tmpRepetitions,_tmpDurationSeconds)
          // Rows are appended in cursor order. The query has no ORDER BY, so this list is not
          // sorted by `orderIndex`.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same batching, placeholder and grouping steps as the sets fetch, but for technique tip rows
   * keyed by `workoutExerciseId`.
   */
  private
      fun __fetchRelationshipcachedWorkoutTechniqueTipsAsappBellatraCoreDatabaseWorkoutplanCachedTechniqueTipEntity(_connection:
      SQLiteConnection, _map: ArrayMap<String, MutableList<CachedTechniqueTipEntity>>): Unit {
    var _map: ArrayMap<String, MutableList<CachedTechniqueTipEntity>> = _map
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    val _tmpMap: (ArrayMap<String, MutableList<CachedTechniqueTipEntity>>) -> Unit = { _tmpMap ->
        __fetchRelationshipcachedWorkoutTechniqueTipsAsappBellatraCoreDatabaseWorkoutplanCachedTechniqueTipEntity(_connection,
            _tmpMap)
      }
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true, _tmpMap)
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Reads the three tip columns in the order that the fixed indexes below rely on.
    _stringBuilder.append("SELECT `workoutExerciseId`,`orderIndex`,`text` FROM `cached_workout_technique_tips` WHERE `workoutExerciseId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "workoutExerciseId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfWorkoutExerciseId: Int = 0
      val _columnIndexOfOrderIndex: Int = 1
      val _columnIndexOfText: Int = 2
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // A tip row is attached only when its `workoutExerciseId` is a key in the map; the list
        // keeps cursor order, with no sort by `orderIndex`.
        val _tmpRelation: MutableList<CachedTechniqueTipEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: CachedTechniqueTipEntity
          val _tmpWorkoutExerciseId: String
          _tmpWorkoutExerciseId = _stmt.getText(_columnIndexOfWorkoutExerciseId)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          _item_1 = CachedTechniqueTipEntity(_tmpWorkoutExerciseId,_tmpOrderIndex,_tmpText)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Fills each list in `_map`, keyed by `workoutId`, with exercise rows. Each exercise is returned
   * together with its own sets and tips, which are fetched through the two methods above.
   */
  private
      fun __fetchRelationshipcachedWorkoutExercisesAsappBellatraCoreDatabaseWorkoutplanCachedWorkoutExerciseWithDetails(_connection:
      SQLiteConnection,
      _map: ArrayMap<String, MutableList<CachedWorkoutExerciseWithDetails>>): Unit {
    var _map: ArrayMap<String, MutableList<CachedWorkoutExerciseWithDetails>> = _map
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    val _tmpMap: (ArrayMap<String, MutableList<CachedWorkoutExerciseWithDetails>>) -> Unit = { _tmpMap ->
        __fetchRelationshipcachedWorkoutExercisesAsappBellatraCoreDatabaseWorkoutplanCachedWorkoutExerciseWithDetails(_connection,
            _tmpMap)
      }
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true, _tmpMap)
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The IN filter is on the parent key `workoutId`, while the child maps built below are keyed
    // by `workoutExerciseId`.
    _stringBuilder.append("SELECT `workoutExerciseId`,`workoutId`,`exerciseId`,`orderIndex`,`name`,`description`,`mediaType`,`mediaUrl`,`thumbnailUrl`,`restBetweenSetsMinimumSeconds`,`restBetweenSetsMaximumSeconds`,`restAfterExerciseMinimumSeconds`,`restAfterExerciseMaximumSeconds` FROM `cached_workout_exercises` WHERE `workoutId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // Rows are grouped into `_map` by this column. If it is missing, the method returns and the
      // exercise lists stay empty.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "workoutId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfWorkoutExerciseId: Int = 0
      val _columnIndexOfWorkoutId: Int = 1
      val _columnIndexOfExerciseId: Int = 2
      val _columnIndexOfOrderIndex: Int = 3
      val _columnIndexOfName: Int = 4
      val _columnIndexOfDescription: Int = 5
      val _columnIndexOfMediaType: Int = 6
      val _columnIndexOfMediaUrl: Int = 7
      val _columnIndexOfThumbnailUrl: Int = 8
      val _columnIndexOfRestBetweenSetsMinimumSeconds: Int = 9
      val _columnIndexOfRestBetweenSetsMaximumSeconds: Int = 10
      val _columnIndexOfRestAfterExerciseMinimumSeconds: Int = 11
      val _columnIndexOfRestAfterExerciseMaximumSeconds: Int = 12
      // Separate maps for sets and tips, both keyed by `workoutExerciseId`, so every exercise has
      // a list even when it has no sets or tips.
      val _collectionSets: ArrayMap<String, MutableList<CachedWorkoutSetEntity>> = ArrayMap()
      val _collectionTechniqueTips: ArrayMap<String, MutableList<CachedTechniqueTipEntity>> =
          ArrayMap()
      // The first pass only collects exercise ids, read by fixed index, into both child maps. A
      // repeated id keeps its first list.
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfWorkoutExerciseId)
        if (!_collectionSets.containsKey(_tmpKey)) {
          _collectionSets.put(_tmpKey, mutableListOf())
        }
        val _tmpKey_1: String
        _tmpKey_1 = _stmt.getText(_columnIndexOfWorkoutExerciseId)
        if (!_collectionTechniqueTips.containsKey(_tmpKey_1)) {
          _collectionTechniqueTips.put(_tmpKey_1, mutableListOf())
        }
      }
      // Rewinds for the second pass. Sets and tips must be fetched before it so the lists attached
      // to each exercise already hold their rows.
      _stmt.reset()
      __fetchRelationshipcachedWorkoutSetsAsappBellatraCoreDatabaseWorkoutplanCachedWorkoutSetEntity(_connection,
          _collectionSets)
      __fetchRelationshipcachedWorkoutTechniqueTipsAsappBellatraCoreDatabaseWorkoutplanCachedTechniqueTipEntity(_connection,
          _collectionTechniqueTips)
      while (_stmt.step()) {
        val _tmpKey_2: String
        _tmpKey_2 = _stmt.getText(_itemKeyIndex)
        // An exercise is built only when its `workoutId` is a key in `_map`; other rows are
        // skipped.
        val _tmpRelation: MutableList<CachedWorkoutExerciseWithDetails>? = _map[_tmpKey_2]
        if (_tmpRelation != null) {
          val _item_1: CachedWorkoutExerciseWithDetails
          val _tmpExercise: CachedWorkoutExerciseEntity
          val _tmpWorkoutExerciseId: String
          _tmpWorkoutExerciseId = _stmt.getText(_columnIndexOfWorkoutExerciseId)
          val _tmpWorkoutId: String
          _tmpWorkoutId = _stmt.getText(_columnIndexOfWorkoutId)
          val _tmpExerciseId: String
          _tmpExerciseId = _stmt.getText(_columnIndexOfExerciseId)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpMediaType: String?
          if (_stmt.isNull(_columnIndexOfMediaType)) {
            _tmpMediaType = null
          } else {
            _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
          }
          val _tmpMediaUrl: String?
          if (_stmt.isNull(_columnIndexOfMediaUrl)) {
            _tmpMediaUrl = null
          } else {
            _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl)
          }
          val _tmpThumbnailUrl: String?
          if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null
          } else {
            _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          }
          val _tmpRestBetweenSetsMinimumSeconds: Int
          _tmpRestBetweenSetsMinimumSeconds = _stmt.getLong(_columnIndexOfRestBetweenSetsMinimumSeconds).toInt()
          val _tmpRestBetweenSetsMaximumSeconds: Int
          _tmpRestBetweenSetsMaximumSeconds = _stmt.getLong(_columnIndexOfRestBetweenSetsMaximumSeconds).toInt()
          val _tmpRestAfterExerciseMinimumSeconds: Int
          _tmpRestAfterExerciseMinimumSeconds = _stmt.getLong(_columnIndexOfRestAfterExerciseMinimumSeconds).toInt()
          val _tmpRestAfterExerciseMaximumSeconds: Int
          _tmpRestAfterExerciseMaximumSeconds = _stmt.getLong(_columnIndexOfRestAfterExerciseMaximumSeconds).toInt()
          _tmpExercise =
              CachedWorkoutExerciseEntity(_tmpWorkoutExerciseId,_tmpWorkoutId,_tmpExerciseId,_tmpOrderIndex,_tmpName,_tmpDescription,_tmpMediaType,_tmpMediaUrl,_tmpThumbnailUrl,_tmpRestBetweenSetsMinimumSeconds,_tmpRestBetweenSetsMaximumSeconds,_tmpRestAfterExerciseMinimumSeconds,_tmpRestAfterExerciseMaximumSeconds)
          val _tmpSetsCollection: MutableList<CachedWorkoutSetEntity>
          val _tmpKey_3: String
          _tmpKey_3 = _stmt.getText(_columnIndexOfWorkoutExerciseId)
          // `getValue` does not throw because the first pass added every `workoutExerciseId` in
          // this result to both maps.
          _tmpSetsCollection = _collectionSets.getValue(_tmpKey_3)
          val _tmpTechniqueTipsCollection: MutableList<CachedTechniqueTipEntity>
          val _tmpKey_4: String
          _tmpKey_4 = _stmt.getText(_columnIndexOfWorkoutExerciseId)
          _tmpTechniqueTipsCollection = _collectionTechniqueTips.getValue(_tmpKey_4)
          // The set and tip lists are attached by reference, not copied; lists for the same id are
          // shared by every exercise row that has that id.
          _item_1 =
              CachedWorkoutExerciseWithDetails(_tmpExercise,_tmpSetsCollection,_tmpTechniqueTipsCollection)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps directly to Text or Long, so no type
     * converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
