/*
 * Maps the change-type command strings used in Liquibase changesets, such as "addColumn", to
 * constants, and offers two static lookups over them. getLiquibaseChangeTableByCommand needs an
 * exact match and returns the constant or null. checkCommandExists only looks for any command as a
 * substring and rejects text that mentions "createTable". Each constant's command string is the
 * only state the lookups read, and its public setter changes it for every caller.
 */
package org.torraro.helper.generator.installer.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * 当前类代表的含义 : 脚本表头信息枚举类
 *
 **/
public enum LiquibaseChangeTableEnum {

    /**
     * 删除表
     */
    DROP_TABLE("dropTable"),
    /**
     * 重命名表
     */
    RENAME_TABLE("renameTable"),
    /**
     * 新增列
     */
    ADD_COLUMN("addColumn"),
    /**
     * 删除列
     */
    DROP_COLUMN("dropColumn"),
    /**
     * 重命名列
     */
    RENAME_COLUMN("renameColumn"),
    /**
     * 修改列类型
     */
    MODIFY_DATA_TYPE("modifyDataType"),
    /**
     * 创建索引
     */
    CREATE_INDEX("createIndex"),
    /**
     * 删除索引
     */
    DROP_INDEX("dropIndex"),
    /**
     * 新增非空约束
     */
    ADD_NOTNULL_CONSTRAINT("addNotNullConstraint"),
    /**
     * 删除非空约束
     */
    DROP_NOTNULL_CONSTRAINT("dropNotNullConstraint"),
    /**
     * 新增唯一约束
     */
    ADD_UNIQUE_CONSTRAINT("addUniqueConstraint"),
    /**
     * 删除唯一约束
     */
    DROP_UNIQUE_CONSTRAINT("dropUniqueConstraint"),
    /**
     * 新增外键
     */
    ADD_FOREIGNKEY_CONSTRAINT("addForeignKeyConstraint"),
    /**
     * 删除外键
     */
    DROP_FOREIGNKEY_CONSTRAINT("dropForeignKeyConstraint"),
    /**
     * 删除所有外键
     */
    DROP_ALL_FOREIGNKEY_CONSTRAINT("dropAllForeignKeyConstraint");

    LiquibaseChangeTableEnum(String command) {
        this.command = command;
    }

    private String command;

    /**
     * 功能描述: 根据指令获取枚举类
     *
     * @param command 指令
     */
    public static LiquibaseChangeTableEnum getLiquibaseChangeTableByCommand(String command) {
        // Null, empty or whitespace-only input returns null without scanning the constants.
        if (StringUtils.isBlank(command)) {
            return null;
        }
        // The comparison is exact and case-sensitive: "addColumn" gives ADD_COLUMN, but
        // "AddColumn" or " addColumn" give null.
        for (LiquibaseChangeTableEnum changeEnum : LiquibaseChangeTableEnum.values()) {
            if (command.equals(changeEnum.getCommand())) {
                return changeEnum;
            }
        }
        return null;
    }

    /**
     * 功能描述: 判断命令是否存在
     *
     * @param command 指令
     */
    public static Boolean checkCommandExists(String command) {
        // 排除createTable的情况
        if (!StringUtils.isBlank(command) && !command.contains("createTable")) {
            // Matching is by substring, so a whole changeset line such as "-
            // addNotNullConstraint:" returns true, while "createTable ... addColumn" was already
            // rejected above.
            for (LiquibaseChangeTableEnum changeEnum : LiquibaseChangeTableEnum.values()) {
                if (command.contains(changeEnum.getCommand())) {
                    return true;
                }
            }
            return false;
        }
        // Reached for blank input or for any text containing "createTable".
        return false;
    }

    public String getCommand() {
        return command;
    }

    /**
     * The setter changes a shared enum constant, so both lookups see the new command everywhere.
     */
    public void setCommand(String command) {
        this.command = command;
    }
}
