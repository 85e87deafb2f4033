/*
 * Describes one detected table change by its database, service, table and Liquibase change set
 * identity, as exchanged by the scan and backup endpoints. Setters chain, and Jackson omits null
 * fields.
 */
package org.torraro.helper.installer.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TableChangeDTO {

    private String dbName;
    private String serviceName;
    private String tableName;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TableChangeDTO)) return false;
        TableChangeDTO that = (TableChangeDTO) o;
        // Identity is the database plus the table only. Two change sets on table t in database d
        // compare equal, so a Set keeps one entry per table. Null names compare equal to null.
        return Objects.equals(getDbName(), that.getDbName()) && Objects.equals(getTableName(), that.getTableName());
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, which keeps hash-based collections consistent
        // with it.
        return Objects.hash(getDbName(), getTableName());
    }
}
