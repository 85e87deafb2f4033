/*
 * REST endpoints under /sys/import-data that hand each request to ImportDataService or to
 * WebSocketServer. The data and Groovy initialisation endpoints take a JSON array of service names
 * and turn any exception into a logged message and a generic error Result. The other endpoints
 * return the service output directly or wrapped in a ResponseEntity. The controller keeps no state
 * of its own beyond the injected service and the logger.
 */
package org.torraro.helper.generator.installer.controller;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.torraro.helper.generator.core.domain.entity.Mapping;
import org.torraro.helper.generator.core.infra.util.Result;
import org.torraro.helper.generator.core.infra.websocket.WebSocketServer;
import org.torraro.helper.generator.installer.dto.TableChangeDTO;
import org.torraro.helper.generator.installer.service.ImportDataService;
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
 * 当前类代表的含义 : 初始化数据
 *
 **/
@RestController("installerImportDataController")
@RequestMapping("/sys/import-data")
public class ImportDataController {

    @Autowired
    ImportDataService importDataService;


    /**
     * This logger is an instance field, not a static one.
     */
    private Logger LOGGER = LoggerFactory.getLogger(ImportDataController.class);

    /**
     * 将message信息发送到前端
     */

    @PostMapping("/websocket")
    public String pushMessageToWeb(@RequestBody String message) {
        // A failed push only prints the stack trace, and the posted message is still echoed back
        // to the caller.
        try {
            WebSocketServer.sendInfo("有新内容：" + message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }

    @GetMapping("/version")
    public String getVersion() {
        return importDataService.getVersion();
    }

    @GetMapping("/websocket-url")
    public String getWebSocketUrl() {
        return importDataService.getWebSocketUrl();
    }

    @GetMapping("/data-services")
    public List<Mapping> getDataServices() {
        List<Mapping> services = importDataService.getDataServices();
        // An empty service list is returned as null, not as an empty JSON array.
        if (CollectionUtils.isEmpty(services)) {
            return null;
        }
        return services;
    }

    @GetMapping("/groovy-services")
    public List<Mapping> getGroovyServices() {
        List<Mapping> services = importDataService.getGroovyServices();
        if (CollectionUtils.isEmpty(services)) {
            return null;
        }
        return services;
    }

    @RequestMapping("/init-data")
    public Result importData(@RequestBody List<String> services, boolean enable) {
        // Only the exception message is logged and the stack trace is dropped, so the caller gets
        // only "处理出错".
        try {
            importDataService.importData(services, enable);
        } catch (Exception e) {
            LOGGER.error("数据初始化失败 {}", e.getMessage());
            return Result.error("处理出错");
        }
        return Result.ok();
    }

    @RequestMapping("/update-groovy")
    public Result updateGroovy(@RequestBody List<String> services,
                               @RequestParam(value = "enableFilter", defaultValue = "false") Boolean enableFilter) {
        try {
            importDataService.updateGroovy(services, enableFilter);
        } catch (Exception e) {
            LOGGER.error("初始化groovy失败 {}", e.getMessage());
            return Result.error("处理出错");
        }
        return Result.ok();
    }

    /**
     * dataDir comes from an optional request parameter and is passed on unchanged, including null.
     */
    @RequestMapping("/self-data")
    public Result selfData(@RequestBody List<String> services, String dataDir) {
        try {
            importDataService.selfData(services, dataDir);
        } catch (Exception e) {
            LOGGER.error("初始化数据失败 {}", e.getMessage());
            return Result.error("处理出错");
        }
        return Result.ok();
    }

    /**
     * groovyDir is required, while enableFilter is false when omitted.
     */
    @RequestMapping("/self-groovy")
    public Result selfGroovy(@RequestBody List<String> services,
                             @RequestParam(value = "enableFilter", defaultValue = "false") Boolean enableFilter,
                             @RequestParam("groovyDir") String groovyDir) {
        try {
            importDataService.selfGroovy(services, enableFilter, groovyDir);
        } catch (Exception e) {
            LOGGER.error("初始化groovy失败 {}", e.getMessage());
            return Result.error("处理出错");
        }
        return Result.ok();
    }

    /**
     * 比较changelog与groovy并生成脚本
     */
    @RequestMapping("/compare-and-generate-script")
    public ResponseEntity<?> compareChangelogAndGroovy(@RequestParam("services") List<String> services, HttpServletResponse response) {
        // The service gets the raw servlet response to write the generated script into. On failure
        // it returns 400 with an empty body and logs only the message.
        try {
            importDataService.generateScript(services, response);
            return ResponseEntity.ok("success");
        } catch (Exception e) {
            LOGGER.error("生成脚本失败 {}", e.getMessage());
            return ResponseEntity.badRequest().build();
        }
    }

    /**
     * Both filters are optional. The service takes dbName first and description second, the
     * reverse of their order here.
     */
    @RequestMapping("/scan-table-changes")
    public ResponseEntity<List<TableChangeDTO>> scanTableChanges(@RequestParam(name = "description", required = false) String description, 
                                                                  @RequestParam(name = "dbName", required = false) String dbName){
        return ResponseEntity.ok(importDataService.scanTableChanges(dbName, description));
    }

    /**
     * Whatever backupTables returns is sent back as the 200 body.
     */
    @PostMapping("/backup-tables")
    public ResponseEntity<?> backupTables(@RequestBody List<TableChangeDTO> tableChanges){
        return ResponseEntity.ok(importDataService.backupTables(tableChanges));
    }



}
