/*
 * Opens plain JDBC connections through DriverManager, optionally loading a driver class first. Any
 * failure is reported as a logged null rather than an exception, so every caller must check for
 * null.
 */
package org.torraro.helper.generator.core.infra.util;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * jdbc 连接工具类
 */
public class JDBCUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(JDBCUtils.class);

    private JDBCUtils() {
    }

    /**
     * 获取连接，驱动按 url 自动选择
     *
     * @return 连接；失败时记录日志并返回 null
     */
    public static Connection getJdbcConnection(String url, String username, String password) {
        return getJDBCConnection(url, username, password, null);
    }

    /**
     * 获取连接
     *
     * @param driver 驱动类名，为空时按 url 自动选择
     * @return 连接；失败时记录日志并返回 null
     */
    public static Connection getJDBCConnection(String url, String username, String password, String driver) {
        try {
            // Loading the class lets a driver register itself; with a blank name, DriverManager
            // uses whichever registered driver accepts the url.
            if (StringUtils.isNotBlank(driver)) {
                Class.forName(driver);
            }
            return DriverManager.getConnection(url, username, password);
        } catch (Exception e) {
            // Only the url and the exception message are logged, not the username or password.
            LOGGER.error("获取数据库连接失败：{}，{}", url, e.getMessage());
            return null;
        }
    }
}
