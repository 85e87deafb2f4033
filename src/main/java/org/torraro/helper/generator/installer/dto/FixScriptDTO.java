/*
 * Carries one data-fix script between the REST layer and the service. It holds the owning service
 * and schema, the script's type, name, function and description, a status label, an execution log
 * and a selection flag. Null fields are left out of the JSON. Setters return this, so instances
 * are built by chaining calls. Equality and hashing depend only on scriptName.
 */
package org.torraro.helper.generator.installer.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;

/**
 * 数据修复脚本
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FixScriptDTO {

    private String serviceName;
    private String schemaName;
    private String scriptType;
    private String scriptName;
    private String scriptFunction;
    private String scriptDescription;
    /**
     * This stores a readable label, not a status code.
     */
    private String executeStatusMeaning;
    /**
     * This holds log text, which is omitted from the JSON while null.
     */
    private String scriptExecuteLog;
    /**
     * The flag is a boxed Boolean, so it may be null as well as true or false, and a null flag is
     * omitted from the JSON.
     */
    private Boolean checkedFlag;

    public Boolean getCheckedFlag() {
        return checkedFlag;
    }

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

    /**
     * Two scripts with the same scriptName are equal even if their service, schema or status
     * differ. In a HashSet or in List.contains checks, scripts from different services that share
     * a name count as one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FixScriptDTO)) {
            return false;
        }
        FixScriptDTO that = (FixScriptDTO) o;
        // Objects.equals makes two DTOs with null script names equal.
        return Objects.equals(getScriptName(), that.getScriptName());
    }

    /**
     * Hashes the same single field that equals compares. A null name hashes to 31, because
     * Objects.hash(null) is 31 * 1 + 0.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getScriptName());
    }
}
