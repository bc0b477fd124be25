package com.lanronia.objectindex.framework;

import com.lanronia.dbobject.generic.EnumParameterType;
import com.lanronia.objectindex.ColumnRecord;

import java.text.MessageFormat;

/**
 * Implements the ColumnRecord interface
 */
public class ColumnRecordImpl implements ColumnRecord {
    /**
     * These fields are set only by the constructor and the class has no setters, so an instance
     * does not change once built.
     */
    private int position;
    private String name;
    private String datatypeName;
    /**
     * Size, precision and scale are boxed and may be null, so callers must check them before
     * unboxing.
     */
    private Long size;
    private Integer precision;
    private Integer scale;
    private EnumParameterType parameterType;
    private boolean nullable;

    /**
     * Constructor
     * 
     * @param position
     *            The position of the column in the result set.
     * @param name
     *            the column name
     * @param datatypeName
     *            The datatype name of the column.
     * @param size
     *            the column size
     * @param precision
     *            the column precision
     * @param scale
     *            the column scale
     * @param parameterType
     *            the parameter type of the column
     * @param nullable
     *            The nullability information true if the columns can accept
     *            null as a legal value.
     */
    public ColumnRecordImpl(int position, String name, String datatypeName, 
    		Long size, Integer precision, Integer scale, EnumParameterType parameterType, boolean nullable) {
        this.position = position;
        this.name = name;
        this.datatypeName = datatypeName;
        this.size = size;
        this.precision = precision;
        this.scale = scale;
        this.parameterType = parameterType;
        this.nullable = nullable;
    }

    /**
     * Get the data type of the column.
     * 
     * @return string representing the data type name.
     */
    @Override
    public String getDatatypeName() {
        return datatypeName;
    }

    /**
     * Return the name of the column.
     * 
     * @return the column name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Return position of the column within the result set.
     * 
     * @return The position of the column within the result set
     */
    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Return the parameter type of the column.
     * 
     * @return the parameter type
     */
    @Override
    public EnumParameterType getParameterType() {
        return parameterType;
    }

    /**
     * Get the precision of the column in the result set.
     * 
     * @return the precision
     */
    @Override
    public Integer getPrecision() {
        return precision;
    }

    /**
     * Get the scale of the column in the result set.
     * 
     * @return the scale
     */
    @Override
    public Integer getScale() {
        return scale;
    }

    /**
     * Returns the column size of column in the result set.
     * @return Long containing the column size
     */
    @Override
    public Long getSize() {
       return size;
    }

    /**
     * Indicate nullability of the column.
     * 
     * @return boolean true if the column can accept null, false otherwise.
     */
    @Override
    public boolean isNullable() {
        return nullable;
    }
    
    @Override
    public String toString() {
        // MessageFormat formats numbers by locale, so position 1234 prints as "1,234" in an
        // English locale, and a null argument prints as "null".
        return MessageFormat.format("Pos: {0} Name: {1} Datatype: {2} ParamType: {3} Size: {4} Precision: {5} Scale: {6} Nullable: {7}",
        		position, name, datatypeName, parameterType, size, precision, scale, nullable);
    }

}
