/*
 * Runs a list of stored-procedure call strings one after another on a connection the caller
 * supplies, logging each success. The first failure is logged and reported as false, and the
 * remaining calls are skipped.
 */
package org.torraro.helper.installer.execute;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.torraro.helper.core.infra.util.JDBCUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 存储过程执行器
 */
public class ProcedureExecutor extends AbstractExecutor{
    private static final Logger logger = LoggerFactory.getLogger(ProcedureExecutor.class);

    public ProcedureExecutor(String dbUrl, String username, String password, String driver){
        super(dbUrl, username, password, driver);
    }

    /**
     * Opens a connection from the inherited URL and credentials; execute never closes the
     * connection it is given.
     */
    public Connection getConnection(){
        return JDBCUtils.getJdbcConnection(dbUrl, username, password);
    }

    @Override
    public boolean execute(List<String> procedures, Connection connection) throws SQLException {
        CallableStatement call = null;
        try {
            //列表中的外层循环每次执行的是每个存储函数
            for (String procedure : procedures) {
                // Each pass closes the previous statement before preparing the next, so at most
                // one statement is open at a time.
                if (call != null) {
                    call.close();
                }
                //创建每一个存储函数的call对象
                call = connection.prepareCall(procedure);
                //调用每一个存储函数执行动作
                call.execute();
                logger.info("存储过程执行成功, 存储过程为： {}", procedure);
            }
        } catch (Exception e) {
            logger.error("存储过程执行失败，请检查:" + e.getMessage());
            return false;
        } finally {
            if (call != null) {
                // Only the statement from the last loop pass is left to close here.
                call.close();
            }
        }
        return true;
    }
}
