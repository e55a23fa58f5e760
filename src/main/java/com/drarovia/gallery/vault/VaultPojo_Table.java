/*
 * Maps VaultPojo objects to the VaultPojo table (autoincrement id plus albumName, from and to text
 * columns) for the DBFlow ORM. It supplies the SQL text for create, insert, update and delete,
 * binds model fields to placeholders by position, and rebuilds models from cursor rows in
 * loadFromCursor. Column names are always backtick-quoted, which matters here because from and to
 * are SQL keywords. Each bind method's indices must follow the column order of its query string.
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

public final class VaultPojo_Table extends ModelAdapter<VaultPojo> {
  public static final Property<Integer> id = new Property<Integer>(VaultPojo.class, "id");

  public static final Property<String> albumName = new Property<String>(VaultPojo.class, "albumName");

  /**
   * from and to are SQL keywords, usable as column names only when quoted, as every query string
   * here does.
   */
  public static final Property<String> from = new Property<String>(VaultPojo.class, "from");

  public static final Property<String> to = new Property<String>(VaultPojo.class, "to");

  /**
   * Ordered like the table's columns: id, albumName, from, to.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,albumName,from,to};

  public VaultPojo_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<VaultPojo> getModelClass() {
    return VaultPojo.class;
  }

  @Override
  public final VaultPojo newInstance() {
    return new VaultPojo();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting first makes "to" and "`to`" resolve to the same property.
    final String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`": {
        return id;
      }

      case "`albumName`": {
        return albumName;
      }

      case "`from`": {
        return from;
      }

      case "`to`": {
        return to;
      }

      default: {
        // Any name other than the four columns throws.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(VaultPojo model, Number id) {
    // After an insert the generated row id arrives as a Number and is narrowed to int.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(VaultPojo model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void bindToContentValues(ContentValues values, VaultPojo model) {
    // Includes id; the insert set below leaves it out so SQLite assigns one.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, VaultPojo model) {
    // Null strings are stored as SQL NULL.
    values.put("`albumName`", model.albumName != null ? model.albumName : null);
    values.put("`from`", model.from != null ? model.from : null);
    values.put("`to`", model.to != null ? model.to : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, VaultPojo model,
      int start) {
    // start 0 fits the three-placeholder insert query (positions 1 to 3); start 1 fits the
    // compiled query, shifting them to 2 to 4 after id.
    statement.bindStringOrNull(1 + start, model.albumName);
    statement.bindStringOrNull(2 + start, model.from);
    statement.bindStringOrNull(3 + start, model.to);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, VaultPojo model) {
    // Fills the compiled insert: id at 1, then the other columns from 2.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, VaultPojo model) {
    // Positions 1 to 4 set every column; position 5 repeats id for the WHERE clause.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.albumName);
    statement.bindStringOrNull(3, model.from);
    statement.bindStringOrNull(4, model.to);
    statement.bindLong(5, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, VaultPojo model) {
    // Deletion targets the row by id alone.
    statement.bindLong(1, model.id);
  }

  @Override
  public final boolean exists(VaultPojo model, DatabaseWrapper wrapper) {
    // An id of 0 or less means the model was never saved, so it is reported absent without a
    // query.
    return model.id > 0 && SQLite.selectCountOf()
    .from(VaultPojo.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(VaultPojo model) {
    OperatorGroup clause = OperatorGroup.clause();
    // id is the only key, so the primary clause is one equality.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run on every open without failing on an existing table.
    return "CREATE TABLE IF NOT EXISTS `VaultPojo`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `albumName` TEXT, `from` TEXT, `to` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `VaultPojo`(`albumName`,`from`,`to`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `VaultPojo`(`id`,`albumName`,`from`,`to`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `VaultPojo` SET `id`=?,`albumName`=?,`from`=?,`to`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `VaultPojo` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`VaultPojo`";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, VaultPojo model) {
    // Missing or null columns fall back to defaults, 0 for id and null for the strings.
    model.id = cursor.getIntOrDefault("id");
    model.albumName = cursor.getStringOrDefault("albumName");
    model.from = cursor.getStringOrDefault("from");
    model.to = cursor.getStringOrDefault("to");
  }
}
