/*
 * Maps UserTrace objects to a SQLite table called UserTrace through the DBFlow ModelAdapter
 * contract. The static properties describe each column for building queries. The four converter
 * fields, filled once in the constructor from the DatabaseHolder, turn the DateTime,
 * GeoLineString, DoubleList and DateTimeList fields into TEXT and back. Every bind method must
 * fill placeholders in exactly the column order written in the matching query string. The id
 * column is an auto-increment key: the insert query leaves it out, and updateAutoIncrement writes
 * the assigned value back into the model.
 */
package fr.nornetor.core.usertraces;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import fr.nornetor.core.common.DateTimeList;
import fr.nornetor.core.common.DoubleList;
import fr.nornetor.core.common.repositories.dbflow.converters.DateTimeConverter;
import fr.nornetor.core.common.repositories.dbflow.converters.DateTimeListConverter;
import fr.nornetor.core.common.repositories.dbflow.converters.DoubleListConverter;
import fr.nornetor.core.common.repositories.dbflow.converters.GeoLineStringConverter;
import fr.nornetor.core.engine.GeoLineString;

import org.joda.time.DateTime;

public final class UserTrace_Table extends ModelAdapter<UserTrace> {
  /**
   * Primary Key and/or Autoincrement.
   */
  public static final Property<Long> id = new Property<Long>(UserTrace.class, "id");

  /**
   * Table created column
   */
  public static final TypeConvertedProperty<String, DateTime> created = new TypeConvertedProperty<String, DateTime>(UserTrace.class, "created", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      // The cast holds only when modelClass maps to this adapter, which is UserTrace.
      UserTrace_Table adapter = (UserTrace_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.global_typeConverterDateTimeConverter;
    }
  });

  /**
   * Table computedRouteId column
   */
  public static final Property<String> computedRouteId = new Property<String>(UserTrace.class, "computedRouteId");

  /**
   * Table title column
   */
  public static final Property<String> title = new Property<String>(UserTrace.class, "title");

  /**
   * Table geometry column
   */
  public static final TypeConvertedProperty<String, GeoLineString> geometry = new TypeConvertedProperty<String, GeoLineString>(UserTrace.class, "geometry", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      UserTrace_Table adapter = (UserTrace_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.global_typeConverterGeoLineStringConverter;
    }
  });

  /**
   * Table speeds column
   */
  public static final TypeConvertedProperty<String, DoubleList> speeds = new TypeConvertedProperty<String, DoubleList>(UserTrace.class, "speeds", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      UserTrace_Table adapter = (UserTrace_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.global_typeConverterDoubleListConverter;
    }
  });

  /**
   * Table datetimes column
   */
  public static final TypeConvertedProperty<String, DateTimeList> datetimes = new TypeConvertedProperty<String, DateTimeList>(UserTrace.class, "datetimes", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      UserTrace_Table adapter = (UserTrace_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.global_typeConverterDateTimeListConverter;
    }
  });

  /**
   * Table distance column
   */
  public static final Property<Long> distance = new Property<Long>(UserTrace.class, "distance");

  /**
   * Table startDateTime column
   */
  public static final TypeConvertedProperty<String, DateTime> startDateTime = new TypeConvertedProperty<String, DateTime>(UserTrace.class, "startDateTime", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      UserTrace_Table adapter = (UserTrace_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.global_typeConverterDateTimeConverter;
    }
  });

  /**
   * Table endDateTime column
   */
  public static final TypeConvertedProperty<String, DateTime> endDateTime = new TypeConvertedProperty<String, DateTime>(UserTrace.class, "endDateTime", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      UserTrace_Table adapter = (UserTrace_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.global_typeConverterDateTimeConverter;
    }
  });

  /**
   * Table duration column
   */
  public static final Property<Long> duration = new Property<Long>(UserTrace.class, "duration");

  /**
   * Same order as the columns in getCompiledStatementQuery and the creation query, with id first
   * and duration last.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, created, computedRouteId, title, geometry, speeds, datetimes, distance, startDateTime, endDateTime, duration};

  private final DoubleListConverter global_typeConverterDoubleListConverter;

  /**
   * One converter instance serves three columns: created, startDateTime and endDateTime.
   */
  private final DateTimeConverter global_typeConverterDateTimeConverter;

  private final GeoLineStringConverter global_typeConverterGeoLineStringConverter;

  private final DateTimeListConverter global_typeConverterDateTimeListConverter;

  /**
   * Each converter is looked up by the Java type it handles. The casts throw ClassCastException if
   * the holder has a different converter class registered for that type.
   */
  public UserTrace_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDoubleListConverter = (DoubleListConverter) holder.getTypeConverterForClass(DoubleList.class);
    global_typeConverterDateTimeConverter = (DateTimeConverter) holder.getTypeConverterForClass(DateTime.class);
    global_typeConverterGeoLineStringConverter = (GeoLineStringConverter) holder.getTypeConverterForClass(GeoLineString.class);
    global_typeConverterDateTimeListConverter = (DateTimeListConverter) holder.getTypeConverterForClass(DateTimeList.class);
  }

  @Override
  public final Class<UserTrace> getModelClass() {
    return UserTrace.class;
  }

  @Override
  public final String getTableName() {
    // The backquotes match the quoting used in every query string below.
    return "`UserTrace`";
  }

  @Override
  public final UserTrace newInstance() {
    return new UserTrace();
  }

  @Override
  public final void updateAutoIncrement(UserTrace model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(UserTrace model) {
    // A model that has not been saved still holds 0 here, the default for a long field.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<UserTrace> createSingleModelSaver() {
    return new AutoIncrementModelSaver<UserTrace>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Binds the ten non-key columns at positions start+1 through start+10, in insert-query order.
   * Converted fields that are null are bound as SQL NULL without calling the converter; all others
   * are stored as the converter's string. The distance and duration fields are primitives, so they
   * are always bound, as 0 when never set. With start 0, created lands at 1 and duration at 10.
   * With start 1, as bindToStatement uses, they land at 2 and 11.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UserTrace model,
      int start) {
    String refcreated = null;
    if (model.created != null) {
      refcreated = global_typeConverterDateTimeConverter.getDBValue(model.created);
    }
    statement.bindStringOrNull(1 + start, refcreated);
    statement.bindStringOrNull(2 + start, model.computedRouteId);
    statement.bindStringOrNull(3 + start, model.title);
    String refgeometry = null;
    if (model.geometry != null) {
      refgeometry = global_typeConverterGeoLineStringConverter.getDBValue(model.geometry);
    }
    statement.bindStringOrNull(4 + start, refgeometry);
    String refspeeds = null;
    if (model.speeds != null) {
      refspeeds = global_typeConverterDoubleListConverter.getDBValue(model.speeds);
    }
    statement.bindStringOrNull(5 + start, refspeeds);
    String refdatetimes = null;
    if (model.datetimes != null) {
      refdatetimes = global_typeConverterDateTimeListConverter.getDBValue(model.datetimes);
    }
    statement.bindStringOrNull(6 + start, refdatetimes);
    statement.bindLong(7 + start, model.distance);
    String refstartDateTime = null;
    if (model.startDateTime != null) {
      refstartDateTime = global_typeConverterDateTimeConverter.getDBValue(model.startDateTime);
    }
    statement.bindStringOrNull(8 + start, refstartDateTime);
    String refendDateTime = null;
    if (model.endDateTime != null) {
      refendDateTime = global_typeConverterDateTimeConverter.getDBValue(model.endDateTime);
    }
    statement.bindStringOrNull(9 + start, refendDateTime);
    statement.bindLong(10 + start, model.duration);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, UserTrace model) {
    // id takes placeholder 1 of the compiled query, so the remaining columns are shifted by one.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UserTrace model) {
    statement.bindLong(1, model.id);
    String refcreated = null;
    if (model.created != null) {
      refcreated = global_typeConverterDateTimeConverter.getDBValue(model.created);
    }
    statement.bindStringOrNull(2, refcreated);
    statement.bindStringOrNull(3, model.computedRouteId);
    statement.bindStringOrNull(4, model.title);
    String refgeometry = null;
    if (model.geometry != null) {
      refgeometry = global_typeConverterGeoLineStringConverter.getDBValue(model.geometry);
    }
    statement.bindStringOrNull(5, refgeometry);
    String refspeeds = null;
    if (model.speeds != null) {
      refspeeds = global_typeConverterDoubleListConverter.getDBValue(model.speeds);
    }
    statement.bindStringOrNull(6, refspeeds);
    String refdatetimes = null;
    if (model.datetimes != null) {
      refdatetimes = global_typeConverterDateTimeListConverter.getDBValue(model.datetimes);
    }
    statement.bindStringOrNull(7, refdatetimes);
    statement.bindLong(8, model.distance);
    String refstartDateTime = null;
    if (model.startDateTime != null) {
      refstartDateTime = global_typeConverterDateTimeConverter.getDBValue(model.startDateTime);
    }
    statement.bindStringOrNull(9, refstartDateTime);
    String refendDateTime = null;
    if (model.endDateTime != null) {
      refendDateTime = global_typeConverterDateTimeConverter.getDBValue(model.endDateTime);
    }
    statement.bindStringOrNull(10, refendDateTime);
    statement.bindLong(11, model.duration);
    statement.bindLong(12, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UserTrace model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `UserTrace`(`created`,`computedRouteId`,`title`,`geometry`,`speeds`,`datetimes`,`distance`,`startDateTime`,`endDateTime`,`duration`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UserTrace`(`id`,`created`,`computedRouteId`,`title`,`geometry`,`speeds`,`datetimes`,`distance`,`startDateTime`,`endDateTime`,`duration`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `UserTrace` SET `id`=?,`created`=?,`computedRouteId`=?,`title`=?,`geometry`=?,`speeds`=?,`datetimes`=?,`distance`=?,`startDateTime`=?,`endDateTime`=?,`duration`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserTrace` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets the statement run again against an existing table without error.
    // Converted fields are stored as TEXT, and distance and duration as INTEGER.
    return "CREATE TABLE IF NOT EXISTS `UserTrace`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT, `computedRouteId` TEXT, `title` TEXT, `geometry` TEXT, `speeds` TEXT, `datetimes` TEXT, `distance` INTEGER, `startDateTime` TEXT, `endDateTime` TEXT, `duration` INTEGER)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserTrace model) {
    model.id = cursor.getLongOrDefault("id");
    int index_created = cursor.getColumnIndex("created");
    if (index_created != -1 && !cursor.isNull(index_created)) {
      model.created = global_typeConverterDateTimeConverter.getModelValue(cursor.getString(index_created));
    } else {
      model.created = global_typeConverterDateTimeConverter.getModelValue(null);
    }
    model.computedRouteId = cursor.getStringOrDefault("computedRouteId");
    model.title = cursor.getStringOrDefault("title");
    int index_geometry = cursor.getColumnIndex("geometry");
    if (index_geometry != -1 && !cursor.isNull(index_geometry)) {
      model.geometry = global_typeConverterGeoLineStringConverter.getModelValue(cursor.getString(index_geometry));
    } else {
      model.geometry = global_typeConverterGeoLineStringConverter.getModelValue(null);
    }
    int index_speeds = cursor.getColumnIndex("speeds");
    if (index_speeds != -1 && !cursor.isNull(index_speeds)) {
      model.speeds = global_typeConverterDoubleListConverter.getModelValue(cursor.getString(index_speeds));
    } else {
      model.speeds = global_typeConverterDoubleListConverter.getModelValue(null);
    }
    int index_datetimes = cursor.getColumnIndex("datetimes");
    if (index_datetimes != -1 && !cursor.isNull(index_datetimes)) {
      model.datetimes = global_typeConverterDateTimeListConverter.getModelValue(cursor.getString(index_datetimes));
    } else {
      model.datetimes = global_typeConverterDateTimeListConverter.getModelValue(null);
    }
    model.distance = cursor.getLongOrDefault("distance");
    int index_startDateTime = cursor.getColumnIndex("startDateTime");
    if (index_startDateTime != -1 && !cursor.isNull(index_startDateTime)) {
      model.startDateTime = global_typeConverterDateTimeConverter.getModelValue(cursor.getString(index_startDateTime));
    } else {
      model.startDateTime = global_typeConverterDateTimeConverter.getModelValue(null);
    }
    int index_endDateTime = cursor.getColumnIndex("endDateTime");
    if (index_endDateTime != -1 && !cursor.isNull(index_endDateTime)) {
      model.endDateTime = global_typeConverterDateTimeConverter.getModelValue(cursor.getString(index_endDateTime));
    } else {
      model.endDateTime = global_typeConverterDateTimeConverter.getModelValue(null);
    }
    model.duration = cursor.getLongOrDefault("duration");
  }

  @Override
  public final boolean exists(UserTrace model, DatabaseWrapper wrapper) {
    return model.id > 0 && SQLite.selectCountOf()
    .from(UserTrace.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserTrace model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }
}
