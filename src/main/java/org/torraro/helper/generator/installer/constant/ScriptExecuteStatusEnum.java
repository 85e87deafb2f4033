/*
 * Pairs each script execution status code with a Chinese display label, and getMeaningByStatus
 * turns a stored code into its label.
 */
package org.torraro.helper.generator.installer.constant;

import org.apache.commons.lang3.StringUtils;

public enum ScriptExecuteStatusEnum {

    NOT_EXECUTE("not_execute", "未执行"),
    SUCCESS_EXECUTE("success_execute", "执行成功"),
    FAIL_EXECUTE("fail_execute", "执行失败");

    private String executeStatus;
    private String executeStatusMeaning;

    ScriptExecuteStatusEnum(String executeStatus, String executeStatusMeaning) {
        this.executeStatus = executeStatus;
        this.executeStatusMeaning = executeStatusMeaning;
    }

    /**
     * A blank status counts as not executed, "fail_execute" gives "执行失败", and an unrecognised or
     * wrongly cased code returns null.
     */
    public static String getMeaningByStatus(String executeStatus) {
        if (StringUtils.isBlank(executeStatus)) {
            return NOT_EXECUTE.getExecuteStatusMeaning();
        }
        for (ScriptExecuteStatusEnum scriptExecute : ScriptExecuteStatusEnum.values()) {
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
     * The setters change the shared constant and return it for chaining, so every later lookup
     * sees the change.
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
