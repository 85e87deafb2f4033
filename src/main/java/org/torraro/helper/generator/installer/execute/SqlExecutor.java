/*
 * Runs a repair script in two phases on one connection. Every statement starting with "select"
 * (any case) runs first, and the columns of its rows are collected into a map from lowercase
 * column name to text. Every other statement then has each #{name} placeholder filled from that
 * map, and all of them are sent as one batch in a manual transaction. The batch is committed and
 * true returned, or on any failure in that phase rolled back and false returned.
 */
package org.torraro.helper.generator.installer.execute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.torraro.helper.generator.core.infra.util.JDBCUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>执行sql脚本修复数据</p>
 *
 */
@SuppressWarnings("SqlNoDataSourceInspection")
public class SqlExecutor extends AbstractExecutor {


    private static final Logger logger = LoggerFactory.getLogger(SqlExecutor.class);

    public SqlExecutor(String dbUrl, String username, String password, String driver) {
        super(dbUrl, username, password, driver);
    }


    /**
     * Uses the given URL with the stored username, password and driver; the no-argument version
     * uses the stored dbUrl and passes no driver.
     */
    public Connection getConnection(String url) {
        return JDBCUtils.getJDBCConnection(url, username, password, driver);
    }

    public Connection getConnection() {
        return JDBCUtils.getJdbcConnection(dbUrl, username, password);
    }

    @Override
    public boolean execute(List<String> sqls, Connection conn) throws SQLException {
        // 分离出sql中的query语句
        List<String> selectSqls = sqls.stream().filter(s -> s.toLowerCase().startsWith("select")).collect(Collectors.toList());
        // 执行query语句
        Map<String, String> map = selectExecute(conn, selectSqls);
        try (Statement stmt = conn.createStatement()) {
            //手动提交开启
            conn.setAutoCommit(false);
            // 需要执行的修复语句
            List<String> ddlSqls = sqls.stream().filter(s -> !s.toLowerCase().startsWith("select")).collect(Collectors.toList());
            for (String sql : ddlSqls) {
                // 动态修复脚本替换select查询到的值
                if (map.size() > 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        // Values go in as raw text with no quoting: with map {id=42}, "update t
                        // set a=1 where id=#{id}" becomes "update t set a=1 where id=42", and a
                        // null column value becomes the text "null".
                        sql = sql.replace("#{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
                    }
                }
                logger.info("修复脚本：" + sql);
                stmt.addBatch(sql);
            }
            // One update count per batched statement, in the order they were added.
            int[] rows = stmt.executeBatch();
            logger.info("将要修复执行row count:" + Arrays.toString( rows));
            conn.commit();
            return true;
        } catch (Exception e) {
            // The connection keeps auto-commit off after either the commit or the rollback.
            conn.rollback();
            logger.error("修复脚本执行失败，请检查:" + e.getMessage());
            return false;
        }
    }

    /**
     * 执行select语句，返回列名（小写）与查询值的映射
     *
     * @param conn       数据库连接
     * @param selectSqls select语句
     * @return 列名与值的映射
     * @throws SQLException sql执行异常
     */
    private Map<String, String> selectExecute(Connection conn, List<String> selectSqls) throws SQLException {
        Map<String, String> map = new HashMap<>();
        try (Statement stmt = conn.createStatement()) {
            for (String sql : selectSqls) {
                ResultSet rs = stmt.executeQuery(sql);
                // All rows of all selects write into one map, so when a column name repeats, only
                // the value read last is kept.
                while (rs.next()) {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int columnCount = rsmd.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        map.put(rsmd.getColumnName(i + 1).toLowerCase(), String.valueOf(rs.getObject(i + 1)));
                    }
                }
            }
        }
        return map;
    }
}
