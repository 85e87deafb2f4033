/*
 * Starts the Spring Boot application with Liquibase auto-configuration excluded, so no changelog
 * runs at startup. Schema scripts run only when the service layer calls them for a chosen service.
 */
package org.torraro.helper.generator;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;

/**
 * 安装助手启动类；liquibase 由各服务的脚本按需执行，不使用 Spring Boot 的自动执行
 */
@SpringBootApplication(exclude = LiquibaseAutoConfiguration.class)
public class InstallerHelperApplication {

    public static void main(String[] args) {
        SpringApplication.run(InstallerHelperApplication.class, args);
    }
}
