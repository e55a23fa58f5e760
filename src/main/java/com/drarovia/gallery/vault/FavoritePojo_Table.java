/*
 * Maps FavoritePojo objects to the FavoritePojo table (autoincrement id, filePath, date) for the
 * DBFlow ORM. It supplies the SQL text for create, insert, update and delete, and binds model
 * fields to those statements' placeholders by position. Rows are read back into a fresh model from
 * newInstance through loadFromCursor. Each bind method's indices must follow the column order in
 * its matching query string, or values land in the wrong columns.
 */
package com.drarovia.gallery.vault;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class FavoritePojo_Table extends ModelAdapter<FavoritePojo> {
  /**
   * Static column handles for building queries, for example FavoritePojo_Table.filePath.eq(path).
   */
  public static final Property<Integer> id = new Property<Integer>(FavoritePojo.class, "id");

  public static final Property<String> filePath = new Property<String>(FavoritePojo.class, "filePath");

  public static final Property<Long> date = new Property<Long>(FavoritePojo.class, "date");

  /**
   * Ordered like the table's columns: id, filePath, date.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,filePath,date};

  public FavoritePojo_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<FavoritePojo> getModelClass() {
    return FavoritePojo.class;
  }

  @Override
  public final FavoritePojo newInstance() {
    return new FavoritePojo();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Property getProperty(String name) {
    // Names are compared in backtick-quoted form, so "date" and "`date`" both resolve.
    final String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`": {
        return id;
      }

      case "`filePath`": {
        return filePath;
      }

      case "`date`": {
        return date;
      }

      default: {
        // Any name other than the three columns fails fast instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(FavoritePojo model, Number id) {
    // After an insert the new row id arrives as a Number and is narrowed to int to fit the field.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(FavoritePojo model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void bindToContentValues(ContentValues values, FavoritePojo model) {
    // The full value set includes id; the insert set below leaves it out so SQLite assigns one.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FavoritePojo model) {
    // A null filePath is stored as SQL NULL.
    values.put("`filePath`", model.filePath != null ? model.filePath : null);
    values.put("`date`", model.date);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FavoritePojo model,
      int start) {
    // start is 0 for the two-placeholder insert query, giving filePath 1 and date 2, and 1 for the
    // compiled query, giving 2 and 3 after id.
    statement.bindStringOrNull(1 + start, model.filePath);
    statement.bindLong(2 + start, model.date);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FavoritePojo model) {
    // Fills the compiled insert: id at 1, then the other columns from 2.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FavoritePojo model) {
    // Placeholders 1 to 3 set the columns; the fourth repeats id for the WHERE clause.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.filePath);
    statement.bindLong(3, model.date);
    statement.bindLong(4, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FavoritePojo model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final boolean exists(FavoritePojo model, DatabaseWrapper wrapper) {
    // An id of 0 or less means the model was never saved, so no count query runs.
    return model.id > 0 && SQLite.selectCountOf()
    .from(FavoritePojo.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(FavoritePojo model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
    return "CREATE TABLE IF NOT EXISTS `FavoritePojo`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `filePath` TEXT, `date` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FavoritePojo`(`filePath`,`date`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `FavoritePojo`(`id`,`filePath`,`date`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `FavoritePojo` SET `id`=?,`filePath`=?,`date`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FavoritePojo` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`FavoritePojo`";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, FavoritePojo model) {
    // The OrDefault reads fall back to the type's default for missing or null columns, for example
    // 0 for id.
    model.id = cursor.getIntOrDefault("id");
    model.filePath = cursor.getStringOrDefault("filePath");
    model.date = cursor.getLongOrDefault("date");
  }
}
