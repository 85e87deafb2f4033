/*
 * Holds one content element parsed from a data-fix file by XmlUtils.getSchemaData: its order
 * attribute, its optional type and its trimmed text. The setters return this, so one parse step
 * can build an instance in a single chained expression.
 */
package org.torraro.helper.generator.core.domain.entity;

/**
 * 数据修复文件中的一条修复内容
 */
public class DataUpdateDTO {

    /**
     * 执行顺序
     */
    private Integer order;
    /**
     * 类型：sql、procedure 或为空（按 sql 执行）
     */
    private String type;
    /**
     * 修复的 sql 文本
     */
    private String content;

    public Integer getOrder() {
        return order;
    }

    public DataUpdateDTO setOrder(Integer order) {
        this.order = order;
        return this;
    }

    public String getType() {
        return type;
    }

    public DataUpdateDTO setType(String type) {
        this.type = type;
        return this;
    }

    public String getContent() {
        return content;
    }

    public DataUpdateDTO setContent(String content) {
        this.content = content;
        return this;
    }
}
