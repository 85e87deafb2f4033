/*
 * Describes one table affected by a Liquibase changeset. It holds the database, service and table
 * names plus the changeset's id, author and description, and it is used both for scanning table
 * changes and as the request body for backups. Null fields are left out of the JSON. Equality
 * depends only on the database and table names.
 */
package org.torraro.helper.generator.installer.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;

/**
 * 表变动
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TableChangeDTO {

    /**
     * 数据库名
     */
    private String dbName;
    /**
     * 服务名
     */
    private String serviceName;

    private String tableName;

    /**
     * This holds the id of the changeset that touches the table, which is copied but not used in
     * equality.
     */
    private String changeSetId;

    private String author;

    private String description;

    public String getTableName() {
        return tableName;
    }

    public TableChangeDTO setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public String getDbName() {
        return dbName;
    }

    public TableChangeDTO setDbName(String dbName) {
        this.dbName = dbName;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public TableChangeDTO setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public String getChangeSetId() {
        return changeSetId;
    }

    public TableChangeDTO setChangeSetId(String changeSetId) {
        this.changeSetId = changeSetId;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public TableChangeDTO setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public TableChangeDTO setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Only dbName and tableName decide equality. Several changesets on the same table compare
     * equal, so a Set keeps one entry per table, whatever its service, author or description.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TableChangeDTO)) {
            return false;
        }
        TableChangeDTO that = (TableChangeDTO) o;
        return Objects.equals(getDbName(), that.getDbName()) && Objects.equals(getTableName(), that.getTableName());
    }

    /**
     * Hashes exactly the two fields equals compares, so equal DTOs always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getDbName(), getTableName());
    }
}
