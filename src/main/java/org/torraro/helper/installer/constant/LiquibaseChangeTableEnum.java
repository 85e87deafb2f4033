/*
 * Maps Liquibase change-type command names to enum constants and tests whether a command text
 * names a tracked table, column, index or constraint change. Both static lookups scan all
 * constants in declaration order, one by exact match and one by substring match.
 */
package org.torraro.helper.installer.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * liquibase变更表相关描述枚举
 */
public enum LiquibaseChangeTableEnum {
    /**
     * 表操作
     */
    DROP_TABLE("dropTable"),
    RENAME_TABLE("renameTable"),

    /**
     * 字段操作
     */
    ADD_COLUMN("addColumn"),
    DROP_COLUMN("dropColumn"),
    RENAME_COLUMN("renameColumn"),
    MODIFY_DATA_TYPE("modifyDataType"),

    /**
     * 索引操作
     */
    CREATE_INDEX("createIndex"),
    DROP_INDEX("dropIndex"),

    /**
     * 约束操作
     */
    ADD_NOTNULL_CONSTRAINT("addNotNullConstraint"),
    DROP_NOTNULL_CONSTRAINT("dropNotNullConstraint"),
    ADD_UNIQUE_CONSTRAINT("addUniqueConstraint"),
    DROP_UNIQUE_CONSTRAINT("dropUniqueConstraint"),
    ADD_FOREIGNKEY_CONSTRAINT("addForeignKeyConstraint"),
    DROP_FOREIGNKEY_CONSTRAINT("dropForeignKeyConstraint"),
    DROP_ALL_FOREIGNKEY_CONSTRAINT("dropAllForeignKeyConstraint");

    /**
     * 操作liquibase命令
     */
    private String command;

    /**
     * 初始化参数构造器
     */
    LiquibaseChangeTableEnum(String command) {
        this.command = command;
    }

    /**
     * 根据名字获取枚举类（脚本变更枚举）
     *
     * @param command 变更对应liquibase命令
     * @return 执行信息枚举信息
     */
    public static LiquibaseChangeTableEnum getLiquibaseChangeTableByCommand(String command) {
        // Blank or null input returns null, the same result as an unknown command.
        if (StringUtils.isBlank(command)) {
            return null;
        }
        for (LiquibaseChangeTableEnum changeEnum : LiquibaseChangeTableEnum.values()) {
            // Exact, case-sensitive match: "addColumn" finds ADD_COLUMN, while "AddColumn" returns
            // null.
            if (command.equals(changeEnum.getCommand())) {
                return changeEnum;
            }
        }
        return null;
    }

    /**
     * 根据命令类型查询此命令是否被探测
     *
     * @param command 命令类型
     * @return 是否存在
     */
    public static Boolean checkCommandExists(String command) {
        if (StringUtils.isBlank(command)) {
            return false;
        }
        // Text holding createTable is rejected first, so it gives false even if it also contains a
        // tracked command.
        if (command.contains("createTable")) {
            return false;
        }
        for (LiquibaseChangeTableEnum changeEnum : LiquibaseChangeTableEnum.values()) {
            // Substring match, so any text holding a command returns true, e.g. "<addColumn
            // tableName=...>" stops at ADD_COLUMN.
            if (command.contains(changeEnum.getCommand())) {
                return true;
            }
        }
        return false;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Enum constants are shared single instances, so this changes the command that both lookups
     * see for all callers.
     */
    public void setCommand(String command) {
        this.command = command;
    }
}
