/*
 * Base for data-fix executors that run a list of statements or procedure calls on a connection the
 * caller supplies. The connection settings are stored for subclasses; execute receives the
 * connection itself and reports whether every item succeeded.
 */
package org.torraro.helper.generator.installer.execute;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * <p>数据修复执行器</p>
 */
public abstract class AbstractExecutor {

    protected String dbUrl;

    protected String username;

    protected String password;

    protected String driver;

    protected AbstractExecutor(String dbUrl, String username, String password, String driver) {
        this.dbUrl = dbUrl;
        this.username = username;
        this.password = password;
        this.driver = driver;
    }

    /**
     * 在给定连接上执行
     *
     * @param contents   sql 语句或存储过程调用
     * @param connection 数据库连接
     * @return 全部成功为 true
     * @throws SQLException sql执行异常
     */
    public abstract boolean execute(List<String> contents, Connection connection) throws SQLException;
}
