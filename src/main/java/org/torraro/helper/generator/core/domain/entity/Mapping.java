/*
 * Describes one service element of mapping.xml as XmlUtils.loadMapping reads it; every attribute
 * is trimmed, and a blank one becomes null. The name is the key in SERVICE_MAPPING and picks the
 * service's script directories. The schema is the key in MAPPING_MAP and replaces the database
 * segment of the generator url in reconstructDsInfo.
 */
package org.torraro.helper.generator.core.domain.entity;

/**
 * 服务映射：mapping.xml 中的一个服务及其修复脚本
 */
public class Mapping {

    /**
     * 服务名
     */
    private String name;
    /**
     * 服务的 schema
     */
    private String schema;
    /**
     * 修复脚本类型：groovy 或 sql
     */
    private String fixScriptType;
    /**
     * 修复脚本名
     */
    private String fixScript;
    /**
     * groovy 修复脚本中调用的函数
     */
    private String fixScriptFunction;
    /**
     * 修复脚本描述
     */
    private String fixScriptDescription;

    public String getName() {
        return name;
    }

    /**
     * The setters return this so loadMapping can fill all six attributes in one chained
     * expression.
     */
    public Mapping setName(String name) {
        this.name = name;
        return this;
    }

    public String getSchema() {
        return schema;
    }

    public Mapping setSchema(String schema) {
        this.schema = schema;
        return this;
    }

    public String getFixScriptType() {
        return fixScriptType;
    }

    public Mapping setFixScriptType(String fixScriptType) {
        this.fixScriptType = fixScriptType;
        return this;
    }

    public String getFixScript() {
        return fixScript;
    }

    public Mapping setFixScript(String fixScript) {
        this.fixScript = fixScript;
        return this;
    }

    public String getFixScriptFunction() {
        return fixScriptFunction;
    }

    public Mapping setFixScriptFunction(String fixScriptFunction) {
        this.fixScriptFunction = fixScriptFunction;
        return this;
    }

    public String getFixScriptDescription() {
        return fixScriptDescription;
    }

    public Mapping setFixScriptDescription(String fixScriptDescription) {
        this.fixScriptDescription = fixScriptDescription;
        return this;
    }
}
