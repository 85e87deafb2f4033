/*
 * Binds two directory paths under the installer prefix. The backup directory is where backupTables
 * writes its timestamped files of INSERT statements.
 */
package org.torraro.helper.generator.core.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 安装助手配置：数据修复目录与表备份目录
 */
@Component
@ConfigurationProperties(prefix = "installer")
public class InstallerConfigProperties {

    /**
     * 数据修复目录，每个版本一个子目录
     */
    private String fixDir;

    /**
     * 表备份文件目录
     */
    private String backupDir;

    public String getFixDir() {
        return fixDir;
    }

    public void setFixDir(String fixDir) {
        this.fixDir = fixDir;
    }

    /**
     * Read by backupTables, which calls mkdirs on it before writing each backup file.
     */
    public String getBackupDir() {
        return backupDir;
    }

    public void setBackupDir(String backupDir) {
        this.backupDir = backupDir;
    }
}
