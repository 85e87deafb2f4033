/*
 * Carries the url and credentials of one service database, as reconstructDsInfo builds them from
 * the generator datasource settings and the service schema. The setters return this so they can be
 * chained.
 */
package org.torraro.helper.generator.installer.dto;

/**
 * 服务数据源
 */
public class DataSourceDTO {

    /**
     * 服务库链接
     */
    private String dbUrl;

    private String username;

    private String password;

    public String getDbUrl() {
        return dbUrl;
    }

    public DataSourceDTO setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public DataSourceDTO setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public DataSourceDTO setPassword(String password) {
        this.password = password;
        return this;
    }
}
