package org.torraro.helper.generator.installer.execute;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.torraro.helper.generator.core.infra.util.JDBCUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>执行存储过程修复数据</p>
 *
 */
@SuppressWarnings("SqlNoDataSourceInspection")
public class ProcedureExecutor extends AbstractExecutor {

    private static final Logger logger = LoggerFactory.getLogger(ProcedureExecutor.class);

    public ProcedureExecutor(String dbUrl, String username, String password, String driver) {
        super(dbUrl, username, password, driver);
    }

    public Connection getConnection(){
        return JDBCUtils.getJdbcConnection(dbUrl,username,password);
    }

    /**
     * Runs each procedure call string in list order on the given connection. The first failure
     * stops the loop and is logged, and the method returns false instead of throwing. When the
     * connection is not in auto-commit, the calls are committed after the last one. An empty list
     * returns true.
     */
    @Override
    public boolean execute(List<String> procedures, Connection connection) throws SQLException {
        CallableStatement call = null;
        try {
            for (String procedure : procedures) {
                if (call != null) {
                    call.close();
                }
                 call = connection.prepareCall(procedure);
                 call.execute();
                logger.info("存储过程执行成功, 存储过程为： {}", procedure);
            }
            // 此前的 sql 已关闭自动提交，存储过程的修改需提交
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (Exception e) {
            logger.error("存储过程执行失败，请检查:" + e.getMessage());
            return false;
        }finally {
            // Closes the last call; earlier ones are closed in the loop. Still null when the list is
            // empty or the first prepareCall fails.
            if(call!=null){
                call.close();
            }
        }
        return true;
    }
}
