/*
 * Builds one entity object from a raw ORMLite result row, converting each string column into its
 * field through the table's metadata.
 */
package com.bramelix.bramelix.database.manager;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;

class RawRowMapperImpl<T, ID> implements RawRowMapper<T>
{

    private final TableInfo<T, ID> mTableInfo;

    public RawRowMapperImpl(final TableInfo<T, ID> tableInfo)
    {
        this.mTableInfo = tableInfo;
    }

    @Override
    public T mapRow(final String[] columnNames, final String[] resultColumns) throws SQLException
    {
        final T rowObj = this.mTableInfo.createObject();

        // Columns pair up by index; names beyond the result width are dropped, and the object
        // keeps its defaults for those fields.
        for (int i = 0; i < columnNames.length; i++)
        {
            if (i >= resultColumns.length)
            {
                // we shouldn't get results with fewer columns than columnNames
                break;
            }

            // Skip ORMLite alias to max(created_at)
            if (!columnNames[i].equals("max(created_at)"))
            {
                // Every column name other than the skipped alias must map to a field of the table,
                // because the field type is used without a null check.
                final FieldType fieldType = this.mTableInfo.getFieldTypeByColumnName(columnNames[i]);
                final Object fieldObj = fieldType.convertStringToJavaField(resultColumns[i], i);

                // The false flag marks the value as a plain field rather than a parent id, and no
                // object cache is passed.
                fieldType.assignField(rowObj, fieldObj, false, null);
            }
        }

        return rowObj;
    }

}
