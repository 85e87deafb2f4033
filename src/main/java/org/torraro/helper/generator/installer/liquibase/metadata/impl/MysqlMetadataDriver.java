/*
 * Passes the given DataSource to BaseMetadataDriver and adds no members of its own.
 */
package org.torraro.helper.generator.installer.liquibase.metadata.impl;

import javax.sql.DataSource;

/**
 * Mysql元数据驱动实现类
 */
public class MysqlMetadataDriver extends BaseMetadataDriver {
    public MysqlMetadataDriver(DataSource dataSource) {
        super(dataSource);
    }
}
