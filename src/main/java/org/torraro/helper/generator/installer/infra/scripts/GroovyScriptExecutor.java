/*
 * Lists and runs repair scripts whose mapping entry has script type "groovy". getFixScriptList
 * turns each matching entry of the shared mapping list into a FixScriptDTO. runScript sorts those
 * DTOs by script name, loads each script from the groovy folder under the configured base path,
 * and calls its named function with a map of connection settings for the DTO's schema. Each
 * outcome is written back into its DTO as a log text and status meaning, so a failing script does
 * not stop later ones.
 */
package org.torraro.helper.generator.installer.infra.scripts;

import groovy.lang.GroovyObject;
import groovy.util.GroovyScriptEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.torraro.helper.generator.core.config.CoreConfigProperties;
import org.torraro.helper.generator.core.domain.entity.Mapping;
import org.torraro.helper.generator.core.infra.util.XmlUtils;
import org.torraro.helper.generator.installer.constant.ScriptExecuteStatusEnum;
import org.torraro.helper.generator.installer.dto.DataSourceDTO;
import org.torraro.helper.generator.installer.dto.FixScriptDTO;
import org.torraro.helper.generator.installer.service.ImportDataService;
import org.torraro.helper.generator.installer.utils.CheckedServiceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * groovy 脚本执行器
 *
 */
@Component
@SuppressWarnings("all")
public class GroovyScriptExecutor implements ScriptExecutor {

    private static final String GROOVY = "groovy";

    private static final Logger LOGGER = LoggerFactory.getLogger(GroovyScriptExecutor.class);

    private List<Mapping> mappingList;
    private CoreConfigProperties properties;
    private ImportDataService importDataService;

    public GroovyScriptExecutor(ImportDataService importDataService, CoreConfigProperties properties) {
        // Holds the same list object as XmlUtils.MAPPING_LIST, so entries added to that list later
        // are seen here.
        this.mappingList = XmlUtils.MAPPING_LIST;
        this.importDataService = importDataService;
        this.properties = properties;
    }

    @Override
    public List<FixScriptDTO> runScript(List<FixScriptDTO> fixScriptList) {
        // Run order is plain string order of names, so "V10" sorts before "V2"; a null script name
        // makes the comparator throw NullPointerException.
        List<FixScriptDTO> sortedList = fixScriptList.stream().sorted(Comparator.comparing(FixScriptDTO::getScriptName)).collect(Collectors.toList());
        // Keyed by schema; when two entries share a schema, the later one in the list wins.
        Map<String, Mapping> mappingMap = new HashMap<>(mappingList.size());
        mappingList.forEach(m -> {
            mappingMap.put(m.getSchema(), m);
        });
        for (FixScriptDTO scriptDTO : sortedList) {
            // Built outside the try block, so an exception while building the settings leaves
            // runScript and skips all remaining scripts.
            Map<String, String> datasourceMapping = getDatasourceMapping(scriptDTO.getSchemaName(), mappingMap);
            try {
                // A new engine is created for each script, rooted at basePath/groovy, and the
                // script name is resolved relative to that root.
                Class groovyClass = new GroovyScriptEngine(properties.getUpgrade().getScriptExecuteBasicPath() + File.separator + GROOVY).loadScriptByName(scriptDTO.getScriptName());
                GroovyObject groovyObject = (GroovyObject) groovyClass.newInstance();
                // The whole settings map (url, username, password, and dbType and
                // driver-class-name when recognised) is passed as the function's single argument.
                groovyObject.invokeMethod(scriptDTO.getScriptFunction(), datasourceMapping);
                scriptDTO.setScriptExecuteLog("groovy 脚本执行成功").setExecuteStatusMeaning(ScriptExecuteStatusEnum.SUCCESS_EXECUTE.getExecuteStatusMeaning());
            } catch (Exception e) {
                String executeStatusMeaning = ScriptExecuteStatusEnum.FAIL_EXECUTE.getExecuteStatusMeaning();
                LOGGER.error("groovy脚本执行失败，异常信息为: {}", e.getMessage());
                e.printStackTrace();
                scriptDTO.setScriptExecuteLog("groovy 脚本执行失败, 异常信息为 " + e.getMessage()).setExecuteStatusMeaning(executeStatusMeaning);

            }
        }
        // The returned list is new, but it holds the same DTO objects as the input, so the
        // caller's list also sees the updated logs and statuses.
        return sortedList;
    }

    @Override
    public List<FixScriptDTO> getFixScriptList(String executeStatus) {

        List<FixScriptDTO> resultList = new ArrayList<>();

        // The same status meaning, looked up from the requested status, is given to every DTO
        // built below.
        String meaning = ScriptExecuteStatusEnum.getMeaningByStatus(executeStatus);

        for (Mapping mapping : mappingList) {
            // The type must equal "groovy" exactly, so "Groovy" or "GROOVY" would not match.
            if (mapping.getFixScriptType()!=null&&GROOVY.equals(mapping.getFixScriptType())) {
                boolean checkedFlag = false;
                if (CheckedServiceUtil.isNeedChecked(mapping.getName())) {
                   checkedFlag = true;
                }
                resultList.add(
                        new FixScriptDTO().setServiceName(mapping.getName())
                                .setSchemaName(mapping.getSchema())
                                .setScriptType(mapping.getFixScriptType())
                                .setScriptDescription(mapping.getFixScriptDescription())
                                .setScriptName(mapping.getFixScript())
                                .setScriptFunction(mapping.getFixScriptFunction())
                                .setExecuteStatusMeaning(meaning)
                                .setCheckedFlag(checkedFlag)
                );
            }
        }
        return resultList;

    }

    private Map<String, String> getDatasourceMapping(String dbName, Map<String, Mapping> mappingMap) {
        Mapping mapping = mappingMap.get(dbName);
        DataSourceDTO dataSourceDTO = importDataService.reconstructDsInfo(mapping);
        return convertMapParams(dataSourceDTO);
    }

    private Map<String, String> convertMapParams(DataSourceDTO dataSourceDTO) {
        Map<String, String> resultMap = new HashMap<>();
        String dbUrl = dataSourceDTO.getDbUrl();
        resultMap.put("url", dbUrl);
        resultMap.put("username", dataSourceDTO.getUsername());
        resultMap.put("password", dataSourceDTO.getPassword());
        // The first matching substring decides, checked in the order mysql, sqlserver, oracle,
        // postgresql. For example, a postgresql URL whose database name contains "mysql" is
        // treated as mysql. A URL matching none gets only url, username and password, and a null
        // URL matches none because StringUtils.contains returns false for null.
        if (StringUtils.contains(dbUrl, "mysql")) {
            resultMap.put("dbType", "mysql");
            resultMap.put("driver-class-name", "com.mysql.jdbc.Driver");
        } else if (StringUtils.contains(dbUrl, "sqlserver")) {
            resultMap.put("dbType", "sqlserver");
            resultMap.put("driver-class-name", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
        } else if (StringUtils.contains(dbUrl, "oracle")) {
            resultMap.put("dbType", "oracle");
            resultMap.put("driver-class-name", "oracle.jdbc.driver.OracleDriver");
        } else if (StringUtils.contains(dbUrl, "postgresql")) {
            resultMap.put("dbType", "postgresql");
            resultMap.put("driver-class-name", "org.postgresql.Driver");
        }
        return resultMap;
    }
}
