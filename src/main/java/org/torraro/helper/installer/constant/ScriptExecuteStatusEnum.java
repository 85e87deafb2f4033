/*
 * Pairs each script execution status code with a display meaning and converts a stored status code
 * into that meaning. A missing status is treated as not executed.
 */
package org.torraro.helper.installer.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * 脚本执行状态枚举
 **/
public enum ScriptExecuteStatusEnum {
    /**
     * 脚本执行枚举
     */
    NOT_EXECUTE("not_execute", "未执行"),
    SUCCESS_EXECUTE("success_execute", "执行成功"),
    FAIL_EXECUTE("fail_execute", "执行失败");

    /**
     * 脚本执行状态
     */
    private String executeStatus;
    /**
     * 脚本执行状态含义
     */
    private String executeStatusMeaning;

    /**
     * 脚本执行状态枚举类构造函数
     *
     * @param executeStatus        执行状态
     * @param executeStatusMeaning 执行状态含义
     */
    ScriptExecuteStatusEnum(String executeStatus, String executeStatusMeaning) {
        this.executeStatus = executeStatus;
        this.executeStatusMeaning = executeStatusMeaning;
    }

    /**
     * 根据名字获取枚举类（脚本执行枚举）
     *
     * @param executeStatus 脚本执行状态
     * @return 执行信息枚举信息
     */
    public static String getMeaningByStatus(String executeStatus) {
        // Blank or null status yields NOT_EXECUTE's meaning, so a script with no recorded status
        // shows as not executed.
        if (StringUtils.isBlank(executeStatus)) {
            return ScriptExecuteStatusEnum.NOT_EXECUTE.getExecuteStatusMeaning();
        }
        for (ScriptExecuteStatusEnum scriptExecute : ScriptExecuteStatusEnum.values()) {
            // Exact, case-sensitive match on the code, e.g. "success_execute" returns
            // SUCCESS_EXECUTE's meaning. An unknown code falls through to null.
            if (scriptExecute.getExecuteStatus().equals(executeStatus)) {
                return scriptExecute.getExecuteStatusMeaning();
            }
        }
        return null;
    }

    public String getExecuteStatus() {
        return executeStatus;
    }

    /**
     * Changes the shared constant for every caller and returns it for chaining. getMeaningByStatus
     * then reads the changed value.
     */
    public ScriptExecuteStatusEnum setExecuteStatus(String executeStatus) {
        this.executeStatus = executeStatus;
        return this;
    }

    public String getExecuteStatusMeaning() {
        return executeStatusMeaning;
    }

    public ScriptExecuteStatusEnum setExecuteStatusMeaning(String executeStatusMeaning) {
        this.executeStatusMeaning = executeStatusMeaning;
        return this;
    }
}
