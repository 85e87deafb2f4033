/*
 * Carries one fix script between FixScriptController and FixScriptService in both directions: the
 * fields that identify it, whether it was chosen, and its execution outcome as a display meaning
 * and a log. Setters return the object for chaining, and Jackson omits null fields when
 * serializing. Identity rests on scriptName alone.
 */
package org.torraro.helper.installer.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;

/**
 * 修复脚本对象
 **/
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FixScriptDTO {

    /**
     * 服务名称
     */
    private String serviceName;
    /**
     * 数据库名称
     */
    private String schemaName;
    /**
     * 脚本类型
     */
    private String scriptType;
    /**
     * 脚本名称
     */
    private String scriptName;
    /**
     * 脚本函数
     */
    private String scriptFunction;
    /**
     * 脚本描述
     */
    private String scriptDescription;
    /**
     * 脚本执行状态含义
     */
    private String executeStatusMeaning;
    /**
     * 脚本执行日志
     */
    private String scriptExecuteLog;
    /**
     * 脚本是否被选择
     */
    private Boolean checkedFlag;

    /**
     * checkedFlag is a Boolean that stays null until it is set, and while null it is left out of
     * the JSON.
     */
    public Boolean getCheckedFlag() {
        return checkedFlag;
    }

    /**
     * Returns this so calls chain, e.g. new FixScriptDTO().setScriptName(n).setCheckedFlag(true).
     */
    public FixScriptDTO setCheckedFlag(Boolean checkedFlag) {
        this.checkedFlag = checkedFlag;
        return this;
    }

    public String getScriptExecuteLog() {
        return scriptExecuteLog;
    }

    public FixScriptDTO setScriptExecuteLog(String scriptExecuteLog) {
        this.scriptExecuteLog = scriptExecuteLog;
        return this;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public FixScriptDTO setSchemaName(String schemaName) {
        this.schemaName = schemaName;
        return this;
    }

    public String getExecuteStatusMeaning() {
        return executeStatusMeaning;
    }

    public FixScriptDTO setExecuteStatusMeaning(String executeStatusMeaning) {
        this.executeStatusMeaning = executeStatusMeaning;
        return this;
    }

    public String getScriptType() {
        return scriptType;
    }

    public FixScriptDTO setScriptType(String scriptType) {
        this.scriptType = scriptType;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public FixScriptDTO setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public String getScriptName() {
        return scriptName;
    }

    public FixScriptDTO setScriptName(String scriptName) {
        this.scriptName = scriptName;
        return this;
    }

    public String getScriptFunction() {
        return scriptFunction;
    }

    public FixScriptDTO setScriptFunction(String scriptFunction) {
        this.scriptFunction = scriptFunction;
        return this;
    }

    public String getScriptDescription() {
        return scriptDescription;
    }

    public FixScriptDTO setScriptDescription(String scriptDescription) {
        this.scriptDescription = scriptDescription;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FixScriptDTO)) return false;
        FixScriptDTO that = (FixScriptDTO) o;
        // Equality uses only scriptName. Two DTOs both named "a.groovy" but with different
        // services or schemas are equal, so a Set or distinct() keeps just one of them. Two null
        // names are also equal.
        return Objects.equals(getScriptName(), that.getScriptName());
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals uses, so hash-based collections agree with
        // equals.
        return Objects.hash(getScriptName());
    }
}
