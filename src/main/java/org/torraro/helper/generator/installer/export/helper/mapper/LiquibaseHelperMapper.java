package org.torraro.helper.generator.installer.export.helper.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.torraro.helper.generator.installer.export.helper.entity.Column;

/**
 * <p>
 * 公共查询Mapper
 * </p>
 *
 */
@Mapper
public interface LiquibaseHelperMapper {
    /**
     * 改变默认的schemaName使其指向到参数中指定的schemaName
     *
     * @param schemaName schemaName
     */
    void selectSchema(@Param("schemaName") String schemaName);

    /**
     * 查询表中符合条件的初始化数据
     *
     * @param tableName  表名
     * @param columnList 需要获取的列信息
     * @param where      相关查询条件
     * @return 查询出来的数据信息
     */
    List<Map<String, Object>> selectData(@Param("tableName") String tableName,
                                         @Param("columnList") List<Column> columnList,
                                         @Param("where") String where);
}
