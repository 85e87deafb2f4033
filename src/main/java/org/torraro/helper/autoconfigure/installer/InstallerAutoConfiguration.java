package org.torraro.helper.autoconfigure.installer;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 启动器自动装配
 */
@Configuration
@ComponentScan(basePackages = {"org.torraro.helper"})
@MapperScan(basePackages = {"org.torraro.helper.generator.installer.mapper"})
public class InstallerAutoConfiguration {

}
