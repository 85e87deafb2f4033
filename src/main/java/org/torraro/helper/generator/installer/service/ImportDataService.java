package org.torraro.helper.generator.installer.service;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.torraro.helper.generator.core.domain.entity.Mapping;
import org.torraro.helper.generator.installer.dto.DataSourceDTO;
import org.torraro.helper.generator.installer.dto.TableChangeDTO;

/**
 * Installer operations over the services configured in the mapping file. These cover liquibase
 * data import, groovy refresh, script download, schema difference scans and table backup. The
 * update-data service relies on reconstructDsInfo to turn a mapping into the URL and credentials
 * of that service's own database.
 */
public interface ImportDataService {

    /**
     * 返回配置文件数据服务列表
     *
     * @return 数据服务列表
     */
    List<Mapping> getDataServices();

   /**
     * 返回配置文件groovy服务列表
     * @return groovy服务列表
     */
    List<Mapping> getGroovyServices();


    /**
     * 批量执行liquibase初始化逻辑
     *
     * @param serverNames 服务列表
     * @return 成功或者失败
     * @throws Exception 异常
     */
    boolean importData(List<String> serverNames, boolean init) throws Exception;

    /**
     * automatic data refresh
     * @param serviceList list of services
     * @return result
     * @throws Exception exception
     */
    boolean selfData(List<String> serviceList, String schema) throws Exception ;


    /**
     * 批量执行initGroovy初始化逻辑
     *
     * @param serverNames 服务列表
     * @return 成功或者失败
     * @throws Exception 异常
     */
    boolean updateGroovy(List<String> serverNames, boolean isCover) throws Exception;

    /**
     * automatic refresh groovy
     * @param serviceList  list of services
     * @param isCover if cover
     * @return result
     * @throws Exception exception
     */
    boolean selfGroovy(List<String> serviceList,boolean isCover, String selfSchema) throws Exception;

    /**
     * 获取tools版本
     *
     * @return 版本
     */
    String getVersion();



    /**
     * 下载脚本
     * @param server 下载实体类
     * @param response http响应体
     * @throws IOException exception
     */
    void generateScript(List<String> server, HttpServletResponse response) throws IOException;


    /**
     * 返回website
     * @return website
     */
    String getWebSocketUrl();


    /**
     * 重构gen库的链接为服务的链接
     *
     * @param mapping 服务数据源
     * @return 服务库链接
     */
    DataSourceDTO reconstructDsInfo(Mapping mapping);



    /**
     * schema种类，比较服务数据库与表库的差异性
     * @param dbName 服务schema
     * @param description changeSet描述
     * @return 差异性结果
     */
    List<TableChangeDTO> scanTableChanges(String dbName, String description);


    /**
     * 备份数据库
     * @param schemaList 服务schemas
     * @return 备份文件生成地址
     */
    String backupTables(List<TableChangeDTO> schemaList);


}
