/*
 * Models a two-level tree. A ServiceDTO node has an id, a field and a title, and holds a list of
 * Children leaves with the same three fields. All setters return this, so a node or a leaf can be
 * built in one expression.
 */
package org.torraro.helper.generator.installer.dto;

import java.util.List;

/**
 * 数据修复目录树：版本目录及其下的修复文件与目录
 */
public class ServiceDTO {

    private String id;

    private String field;

    private String title;

    /**
     * Stays null until setChildren is called. The setter keeps the given list reference, so later
     * changes to that list show through this node.
     */
    private List<Children> children;

    public String getId() {
        return id;
    }

    public ServiceDTO setId(String id) {
        this.id = id;
        return this;
    }

    public String getField() {
        return field;
    }

    public ServiceDTO setField(String field) {
        this.field = field;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ServiceDTO setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<Children> getChildren() {
        return children;
    }

    public ServiceDTO setChildren(List<Children> children) {
        this.children = children;
        return this;
    }

    /**
     * 版本目录下的修复文件或目录
     */
    public static class Children {

        private String id;

        private String field;

        private String title;

        public String getId() {
            return id;
        }

        public Children setId(String id) {
            this.id = id;
            return this;
        }

        public String getField() {
            return field;
        }

        public Children setField(String field) {
            this.field = field;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Children setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
