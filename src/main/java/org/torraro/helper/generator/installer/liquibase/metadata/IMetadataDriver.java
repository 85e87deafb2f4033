package org.torraro.helper.generator.installer.liquibase.metadata;

import java.sql.SQLException;
import java.util.Map;

import org.torraro.helper.generator.installer.liquibase.metadata.dto.MetadataTable;

/**
 * 元数据驱动接口
 */
public interface IMetadataDriver {

    /**
     * 获取当前数据库的所有表的元数据
     *
     * @return Map<String, MetadataTable>
     * @throws SQLException SQLException
     */
    Map<String, MetadataTable> selectTables() throws SQLException;
}
