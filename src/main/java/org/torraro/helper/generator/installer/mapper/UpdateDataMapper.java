/*
 * MyBatis mapper taking raw SQL or a schema name as named parameters, to switch schema, read one
 * row's values and run statements.
 */
package org.torraro.helper.generator.installer.mapper;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface UpdateDataMapper {



    Map<String,String> selectValues(@Param("sql") String sql);

    void useSchema(@Param("schema")String schema);

    void ddlExecute(@Param("sql")String sql);
}
