/*
 * MyBatis type handler registered for Object that reads every result column with getString.
 * Numbers, dates and text therefore all arrive as strings, or as null.
 */
package org.torraro.helper.generator.installer.mapper;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

/**
 * 查询结果映射为 Map 时按文本读取列值，{@link UpdateDataMapper#selectValues} 返回的值均为 String
 */
@MappedTypes(Object.class)
public class StringValueTypeHandler extends BaseTypeHandler<Object> {

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
        // Parameters are passed through unchanged; only reading results is altered.
        ps.setObject(i, parameter);
    }

    @Override
    public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
        // getString yields null for SQL NULL, so a null column stays null in the result map.
        return rs.getString(columnName);
    }

    @Override
    public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return rs.getString(columnIndex);
    }

    @Override
    public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return cs.getString(columnIndex);
    }
}
