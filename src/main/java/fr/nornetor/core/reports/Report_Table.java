/*
 * Maps Report onto the SQLite table `Report` for DBFlow. It holds the column properties and the
 * SQL for creating, inserting, updating and deleting. It binds a Report's fields into those
 * statements and reads a row back into a Report. Statement slots are positional, so the column
 * lists in the queries must line up with the bind methods; the compiled insert and the update
 * share bindToStatement, which puts id first. created goes through the DateTimeConverter from the
 * database holder. id comes from SQLite AUTOINCREMENT and is written back into the model after an
 * insert.
 */
package fr.nornetor.core.reports;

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

import fr.nornetor.core.common.repositories.dbflow.converters.DateTimeConverter;

import org.joda.time.DateTime;

/**
 * Maps Report to the `Report` table. Column order is shared by the queries, the bind methods and
 * ALL_COLUMN_PROPERTIES, so any change must be made in all of them together.
 */
public final class Report_Table extends ModelAdapter<Report> {
  /**
   * Primary Key and/or Autoincrement.
   */
  public static final Property<Long> id = new Property<Long>(Report.class, "id");

  /**
   * Table created column; NULL while the report is not accepted by the server.
   */
  public static final TypeConvertedProperty<String, DateTime> created = new TypeConvertedProperty<String, DateTime>(Report.class, "created", true,
      new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
      // A static property has no adapter of its own, so the converter is fetched through the
      // adapter registered for the model class, which must be a Report_Table.
      Report_Table adapter = (Report_Table) FlowManager.getInstanceAdapter(modelClass);
      return adapter.global_typeConverterDateTimeConverter;
    }
  });

  public static final Property<String> creator = new Property<String>(Report.class, "creator");

  public static final Property<Long> reportTypeId = new Property<Long>(Report.class, "reportTypeId");

  public static final Property<String> description = new Property<String>(Report.class, "description");

  public static final Property<String> address = new Property<String>(Report.class, "address");

  public static final Property<Double> latitude = new Property<Double>(Report.class, "latitude");

  public static final Property<Double> longitude = new Property<Double>(Report.class, "longitude");

  public static final Property<String> photo = new Property<String>(Report.class, "photo");

  public static final Property<String> computedRouteId = new Property<String>(Report.class, "computedRouteId");

  public static final Property<Integer> rating = new Property<Integer>(Report.class, "rating");

  /**
   * Same order as the columns in getCompiledStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, created, creator, reportTypeId, description, address, latitude, longitude, photo, computedRouteId, rating};

  /**
   * Converts between DateTime and its stored text for the created column; binding, reading and the
   * created property all use it.
   */
  private final DateTimeConverter global_typeConverterDateTimeConverter;

  public Report_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Taken from the holder for DateTime.class and cast, so the holder must register a
    // DateTimeConverter for DateTime.
    global_typeConverterDateTimeConverter = (DateTimeConverter) holder.getTypeConverterForClass(DateTime.class);
  }

  @Override
  public final Class<Report> getModelClass() {
    return Report.class;
  }

  @Override
  public final String getTableName() {
    return "`Report`";
  }

  @Override
  public final Report newInstance() {
    return new Report();
  }

  @Override
  public final void updateAutoIncrement(Report model, Number id) {
    // Called after an insert with the row id SQLite assigned. Writing it into model.id lets later
    // updates, deletes and exists find the row.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Report model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<Report> createSingleModelSaver() {
    // The auto-increment saver works with getAutoIncrementingId and updateAutoIncrement above.
    return new AutoIncrementModelSaver<Report>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Binds the 10 non-id columns at start+1 to start+10, in getInsertStatementQuery order.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Report model,
      int start) {
    // A null created stays null and is bound as SQL NULL, which is how an unsent report is stored;
    // otherwise the converter turns the DateTime into text.
    String refcreated = null;
    if (model.created != null) {
      refcreated = global_typeConverterDateTimeConverter.getDBValue(model.created);
    }
    statement.bindStringOrNull(1 + start, refcreated);
    statement.bindStringOrNull(2 + start, model.creator);
    // Primitive fields bind directly as numbers, so they are never NULL; a rating of 0 is stored
    // as 0.
    statement.bindLong(3 + start, model.reportTypeId);
    statement.bindStringOrNull(4 + start, model.description);
    statement.bindStringOrNull(5 + start, model.address);
    statement.bindDouble(6 + start, model.latitude);
    statement.bindDouble(7 + start, model.longitude);
    statement.bindStringOrNull(8 + start, model.photo);
    statement.bindStringOrNull(9 + start, model.computedRouteId);
    statement.bindLong(10 + start, model.rating);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Report model) {
    // id takes slot 1, and start 1 shifts the other columns to slots 2 to 11: created goes to 2
    // and rating to 11. An id of 0 is bound as 0.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Report model) {
    // Slots 1 to 11 as in getCompiledStatementQuery, then id again for the WHERE clause.
    bindToStatement(statement, model);
    // SQLite treats an unbound slot as NULL, so without this bind the WHERE would match no row and
    // the update would change nothing.
    statement.bindLong(12, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Report model) {
    // The delete has a single placeholder, the id.
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so that SQLite assigns it. With start 0, the ten binds fill these ten slots:
    // created is slot 1 and rating slot 10.
    return "INSERT INTO `Report`(`created`,`creator`,`reportTypeId`,`description`,`address`,`latitude`,`longitude`,`photo`,`computedRouteId`,`rating`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Lists id as the first column, matching bindToStatement's slot 1; the remaining ten columns
    // follow in the insert order.
    return "INSERT INTO `Report`(`id`,`created`,`creator`,`reportTypeId`,`description`,`address`,`latitude`,`longitude`,`photo`,`computedRouteId`,`rating`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Writes id to itself along with every other column, because bindToStatement fills slots 1 to
    // 11 before the WHERE slot.
    return "UPDATE `Report` SET `id`=?,`created`=?,`creator`=?,`reportTypeId`=?,`description`=?,`address`=?,`latitude`=?,`longitude`=?,`photo`=?,`computedRouteId`=?,`rating`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Report` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT makes SQLite hand out ids above any ever used, so a deleted report's id is not
    // reused. IF NOT EXISTS keeps an existing table and its rows. No column but id has
    // constraints, so created may be NULL.
    return "CREATE TABLE IF NOT EXISTS `Report`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` TEXT, `creator` TEXT, `reportTypeId` INTEGER, `description` TEXT, `address` TEXT, `latitude` REAL, `longitude` REAL, `photo` TEXT, `computedRouteId` TEXT, `rating` INTEGER)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Report model) {
    // Reads by column name, so the cursor may hold the columns in any order. A missing column or a
    // NULL value falls back to the cursor's default.
    model.id = cursor.getLongOrDefault("id");
    int index_created = cursor.getColumnIndex("created");
    // Index -1 means the cursor lacks the column. Both that case and a NULL value reach the
    // converter as null instead of being assigned directly.
    if (index_created != -1 && !cursor.isNull(index_created)) {
      model.created = global_typeConverterDateTimeConverter.getModelValue(cursor.getString(index_created));
    } else {
      model.created = global_typeConverterDateTimeConverter.getModelValue(null);
    }
    model.creator = cursor.getStringOrDefault("creator");
    model.reportTypeId = cursor.getLongOrDefault("reportTypeId");
    model.description = cursor.getStringOrDefault("description");
    model.address = cursor.getStringOrDefault("address");
    model.latitude = cursor.getDoubleOrDefault("latitude");
    model.longitude = cursor.getDoubleOrDefault("longitude");
    model.photo = cursor.getStringOrDefault("photo");
    model.computedRouteId = cursor.getStringOrDefault("computedRouteId");
    model.rating = cursor.getIntOrDefault("rating");
  }

  @Override
  public final boolean exists(Report model, DatabaseWrapper wrapper) {
    // SQLite AUTOINCREMENT ids start at 1, so an id of 0 or below means the report was never
    // inserted and no count query runs for it. Otherwise the rows with that id are counted.
    return model.id > 0 && SQLite.selectCountOf()
    .from(Report.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Report model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is id alone, so the clause is the single condition `id` = model.id, as in
    // the WHERE of the update and the delete.
    clause.and(id.eq(model.id));
    return clause;
  }
}
