/*
 * Runs a mixed list of SQL text in two phases. Statements starting with select run first and fill
 * a column-name-to-value map. Every other statement then has its #{column} placeholders replaced
 * from that map, and all of them are sent as one JDBC batch in a single transaction, committed on
 * success and rolled back on any exception.
 */
package org.torraro.helper.installer.execute;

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

import org.torraro.helper.core.infra.util.JDBCUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlExecutor extends AbstractExecutor {

    private static final Logger logger = LoggerFactory.getLogger(SqlExecutor.class);

    public SqlExecutor(String dbUrl, String username, String password, String driver) {
        super(dbUrl, username, password, driver);
    }

    public Connection getConnection(String url) {
        return JDBCUtils.getJDBCConnection(url, username, password, driver);
    }

    public Connection getConnection() {
        return JDBCUtils.getJdbcConnection(dbUrl, username, password);
    }

    @Override
    public boolean execute(List<String> sqls, Connection conn) throws SQLException {
        //进行预先的select操作，获取将要修复内容
        List<String> selectSqls = sqls.stream()
                .filter(s -> s.toLowerCase().startsWith("select"))
                .collect(Collectors.toList());
        // The selects run before the try and before auto-commit is switched off, so an
        // SQLException from them is thrown to the caller instead of returning false.
        Map<String, String> map = selectExecute(conn, selectSqls);

        try (Statement stmt = conn.createStatement()) {
            conn.setAutoCommit(false);

            //提前先过滤掉select开头的sql
            List<String> ddlSqls = sqls.stream()
                    .filter(s -> !s.toLowerCase().startsWith("select"))
                    .collect(Collectors.toList());

            // 组装完成后，执行dml sql
            for (String sql : ddlSqls) {
                //如果map中存在内容
                if(map.size()>0){
                    //遍历map中k-v对，如果当前sql中包含 #{key}，就将其替换为对应value
                    for(Map.Entry<String,String> entry : map.entrySet()){
                        // Example: if a select returned column tenant_id with value 5, UPDATE t
                        // SET a = #{tenant_id} becomes UPDATE t SET a = 5; keys are lower-cased,
                        // so only lower-case placeholders match.
                        sql = sql.replace("#{"+entry.getKey()+"}",String.valueOf(entry.getValue()));
                    }
                }
                logger.info("修复脚本："+sql);
                stmt.addBatch(sql);
            }
            //执行每条sql的批量操作，返回值为数组定义的每条sql对应行
            int rows[] = stmt.executeBatch();
            logger.info("将要修复执行row count:" + Arrays.toString(rows));

            conn.commit();
            return true;

        } catch (Exception e) {
            // 回滚事务
            conn.rollback();
            // The rollback above undoes any batch statements already applied; if rollback itself
            // throws, the SQLException leaves the method instead of this false.
            logger.error("修复脚本执行失败，请检查:" + e.getMessage());
            return false;
        }
    }

    /**
     * 配合dml sql使用，
     * @param selectSqls select语句
     */
    private Map<String,String> selectExecute(Connection conn ,List<String> selectSqls) throws SQLException {
        Map<String,String> map = new HashMap<>();
        try (Statement stmt = conn.createStatement()) {
            // 遍历select类型的语句
            for(String sql : selectSqls){
                // 获取返回结果集
                ResultSet rs = stmt.executeQuery(sql);
                // 遍历其中的每条结果，需要对后续的sql语句中的占位符进行填充
                // 同名字段后者覆盖前者，这里不考虑冲突问题
                while (rs.next()){
                    //获取结果表中关于字段的元数据
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int columnCount = rsmd.getColumnCount();
                    for (int i = 0; i < columnCount; i++){
                        // JDBC columns are 1-based, hence i+1; every row writes the same keys, so
                        // the last row of the last select wins, and a SQL NULL is stored as the
                        // text null.
                        map.put(rsmd.getColumnName(i+1).toLowerCase(), String.valueOf(rs.getObject(i+1)));
                    }
                }
            }
        }
        return map;
    }


}
