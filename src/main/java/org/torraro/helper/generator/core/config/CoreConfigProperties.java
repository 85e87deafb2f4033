/*
 * Binds the properties under core.upgrade into a nested Upgrade holder. Its single path is the
 * root under which the service layer looks for mapping.xml and for each service's data and groovy
 * script directories.
 */
package org.torraro.helper.generator.core.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 核心配置：脚本目录
 */
@Component
@ConfigurationProperties(prefix = "core")
public class CoreConfigProperties {

    /**
     * Created up front so getUpgrade never returns null when no core.upgrade keys are set; the
     * path inside stays null in that case.
     */
    private Upgrade upgrade = new Upgrade();

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    /**
     * 升级脚本配置
     */
    public static class Upgrade {

        /**
         * 脚本根目录：mapping.xml、各服务的 groovy/data 目录与 groovy 修复脚本目录
         */
        private String scriptExecuteBasicPath;

        public String getScriptExecuteBasicPath() {
            return scriptExecuteBasicPath;
        }

        public void setScriptExecuteBasicPath(String scriptExecuteBasicPath) {
            this.scriptExecuteBasicPath = scriptExecuteBasicPath;
        }
    }
}
