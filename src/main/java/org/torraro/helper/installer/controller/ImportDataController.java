/*
 * HTTP endpoints under /sys/import-data that delegate to ImportDataService for data import, Groovy
 * initialization, script generation, table change scanning and table backup, plus a WebSocket
 * push. The Result-returning actions catch every exception, log it and return Result.error with a
 * generic message, so callers must inspect the Result rather than the HTTP status. Mappings
 * declared with @RequestMapping and no method accept any HTTP method.
 */
package org.torraro.helper.installer.controller;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.helper.core.domain.entity.Mapping;
import org.torraro.helper.core.infra.util.Result;
import org.torraro.helper.core.infra.websocket.WebSocketServer;
import org.torraro.helper.installer.dto.TableChangeDTO;
import org.torraro.helper.installer.service.ImportDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 执行导入数据及初始化groovy的controller
 **/
@RestController("installerImportDataController")
@RequestMapping("/sys/import-data")
public class ImportDataController {

    @Autowired
    ImportDataService importDataService;

    private Logger LOGGER = LoggerFactory.getLogger(ImportDataController.class);

    @PostMapping("/websocket")
    public String pushMessageToWeb(@RequestBody String message) {
        try {
            // Broadcasts the body with a fixed prefix. An IOException is only printed and the
            // original message is still returned, so the caller cannot tell whether the push
            // reached any client.
            WebSocketServer.sendInfo("有新内容：" + message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }


    /**
     * 返回平台版本
     */
    @GetMapping(value = "/version")
    public String getVersion() {
        return importDataService.getVersion();
    }

    /**
     * 返回webSocket连接地址
     */
    @GetMapping(value = "/websocket-url")
    public String getWebSocketUrl() {
        return importDataService.getWebSocketUrl();
    }

    /**
     * [主要接口] 获取微服务已配置的数据服务
     *
     * @return 数据服务
     */
    @GetMapping(value = "/data-services")
    public List<Mapping> getDataServices() {
        List<Mapping> services = importDataService.getDataServices();
        // An empty or null list becomes null, so the client gets an empty body rather than an
        // empty JSON array.
        if (CollectionUtils.isEmpty(services)) {
            return null;
        }
        return services;
    }

    /**
     * [主要接口] 获取微服务groovy信息
     *
     * @return 数据服务
     */
    @GetMapping(value = "/groovy-services")
    public List<Mapping> getGroovyServices() {
        List<Mapping> services = importDataService.getGroovyServices();
        // Applies the same empty-to-null rule as getDataServices.
        if (CollectionUtils.isEmpty(services)) {
            return null;
        }
        return services;
    }


    /**
     * [行为接口] 导入数据
     *
     * @param services 执行的数据服务
     * @param enable   导入开关参数
     */
    @RequestMapping(value = "/init-data")
    public Result importData(@RequestBody List<String> services, boolean enable) {
        // The services come from the JSON body. enable has no annotation, so Spring binds it from
        // a request parameter of the same name.
        try {
            importDataService.importData(services, enable);
            return Result.ok();
        } catch (Exception e) {
            LOGGER.error("数据初始化失败", e);
            return Result.error("处理出错");
        }
    }

    /**
     * enableFilter defaults to false when the parameter is missing.
     */
    @RequestMapping(value = "/update-groovy")
    public Result updateGroovy(@RequestBody List<String> services, @RequestParam(value = "enableFilter", defaultValue = "false") Boolean enableFilter) {
        try {
            importDataService.updateGroovy(services, enableFilter);
            return Result.ok();
        } catch (Exception e) {
            LOGGER.error("初始化groovy失败", e);
            return Result.error("处理出错");
        }
    }

    /**
     * dataDir is an unannotated parameter, so it is optional and may reach the service as null.
     */
    @RequestMapping(value = "/self-data")
    public Result selfData(@RequestBody List<String> services, String dataDir) {
        try {
            importDataService.selfData(services, dataDir);
            return Result.ok();
        } catch (Exception e) {
            LOGGER.error("初始化数据失败", e);
            return Result.error("处理出错");
        }
    }

    /**
     * Unlike self-data, groovyDir is a required parameter here, so a request without it is
     * rejected before the method runs.
     */
    @RequestMapping(value = "/self-groovy")
    public Result selfGroovy(@RequestBody List<String> services, @RequestParam(value = "enableFilter", defaultValue = "false") Boolean enableFilter, @RequestParam("groovyDir") String groovyDir) {
        try {
            importDataService.selfGroovy(services, enableFilter, groovyDir);
            return Result.ok();
        } catch (Exception e) {
            LOGGER.error("初始化groovy失败", e);
            return Result.error("处理出错");
        }
    }

    /**
     * The services are read from request parameters, not the body. The servlet response is handed
     * to the service, and any failure gives the client 400 with an empty body.
     */
    @RequestMapping(value = "/compare-and-generate-script")
    public ResponseEntity<?> compareChangelogAndGroovy(@RequestParam("services") List<String> services,
                                                       HttpServletResponse response) {
        try {
            importDataService.generateScript(services, response);
            return ResponseEntity.ok("success");
        } catch (Exception e) {
            LOGGER.error("生成脚本失败", e);
            return ResponseEntity.badRequest().build();
        }
    }

    @RequestMapping(value = "/scan-table-changes")
    public ResponseEntity<List<TableChangeDTO>> scanTableChanges(@RequestParam(name = "description", required = false) String description,
                                                                 @RequestParam(name = "dbName", required = false) String dbName) {
        // The service takes dbName first and description second, the reverse of the parameter
        // order here, and both may be null. Exceptions are not caught.
        return ResponseEntity.ok(importDataService.scanTableChanges(dbName, description));
    }

    @PostMapping("/backup-tables")
    public ResponseEntity<?> backupTables(@RequestBody List<TableChangeDTO> tableChanges) {
        // The table changes arrive as JSON, and whatever the service returns becomes the 200 body.
        return ResponseEntity.ok(importDataService.backupTables(tableChanges));
    }
}
