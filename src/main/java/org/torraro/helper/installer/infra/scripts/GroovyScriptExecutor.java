/*
 * Lists and runs fix scripts written in Groovy. getFixScriptList builds one FixScriptDTO per
 * mapping entry whose fix-script type is groovy. runScript takes such DTOs and builds connection
 * parameters for each one's schema through ImportDataService. It then loads the named script from
 * the configured folder and calls the named function with those parameters. Each DTO gets a log
 * text and a success or failure meaning, and the name-sorted list is returned.
 */
package org.torraro.helper.installer.infra.scripts;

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
import org.torraro.helper.core.config.CoreConfigProperties;
import org.torraro.helper.core.domain.entity.Mapping;
import org.torraro.helper.core.infra.util.XmlUtils;
import org.torraro.helper.installer.constant.ScriptExecuteStatusEnum;
import org.torraro.helper.installer.dto.DataSourceDTO;
import org.torraro.helper.installer.dto.FixScriptDTO;
import org.torraro.helper.installer.service.ImportDataService;
import org.torraro.helper.installer.utils.CheckedServiceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GroovyScriptExecutor implements ScriptExecutor {
    private static final String GROOVY = "groovy";
    private static final Logger LOGGER = LoggerFactory.getLogger(GroovyScriptExecutor.class);
    /**
     * Holds the list object that XmlUtils.MAPPING_LIST refers to when the instance is built; both
     * listing and running read from it.
     */
    private List<Mapping> mappingList = XmlUtils.MAPPING_LIST;
    private CoreConfigProperties properties;
    private ImportDataService importDataService;

    public GroovyScriptExecutor(ImportDataService importDataService, CoreConfigProperties properties) {
        this.importDataService = importDataService;
        this.properties = properties;
    }

    @Override
    public List<FixScriptDTO> runScript(List<FixScriptDTO> fixScripts) {

        // Scripts run in ascending order of script name compared as plain strings, so script10
        // runs before script2.
        List<FixScriptDTO> sortedList = fixScripts.stream().sorted(Comparator.comparing(FixScriptDTO::getScriptName)).collect(Collectors.toList());
        // 按照xml文件取出数据库连接，schemaName作为Key进行保存
        Map<String, Mapping> mappingMap = new HashMap<>(mappingList.size());
        mappingList.forEach(m -> {
            // If two mappings share a schema, the later one in the list replaces the earlier.
            mappingMap.put(m.getSchema(), m);
        });

        for (FixScriptDTO scriptDTO : sortedList) {

            //注意map对应的value值都是string类型，groovy中的变量类型对应转换
            Map<String, String> datasourceMapping = getDatasourceMapping(scriptDTO.getSchemaName(), mappingMap);

            GroovyScriptEngine groovyScriptEngine;
            try {
                // A new engine is built for each script, rooted at the configured basic path plus
                // a groovy subfolder, and the script name is resolved against that root.
                groovyScriptEngine = new GroovyScriptEngine(properties.getUpgrade().getScriptExecuteBasicPath() + File.separator + GROOVY);
                Class groovyClass = groovyScriptEngine.loadScriptByName(scriptDTO.getScriptName());
                GroovyObject groovyObject = (GroovyObject) groovyClass.newInstance();
                //调用脚本中指定的方法，传入数据源参数
                groovyObject.invokeMethod(scriptDTO.getScriptFunction(), datasourceMapping);
                //将获得的ScriptExecuteLog写到FixScriptDTO对象内部暂时保持直到最终接口返回时使用
                scriptDTO.setScriptExecuteLog("groovy 脚本执行成功").setExecuteStatusMeaning(ScriptExecuteStatusEnum.SUCCESS_EXECUTE.getExecuteStatusMeaning());
            } catch (Exception e) {
                String executeStatusMeaning = ScriptExecuteStatusEnum.FAIL_EXECUTE.getExecuteStatusMeaning();
                LOGGER.error("groovy脚本执行失败，异常信息为: {}", e.getMessage());
                e.printStackTrace();
                // Any failure in loading, instantiating or invoking is caught here, so one bad
                // script does not stop the rest of the sorted list.
                scriptDTO.setScriptExecuteLog("groovy 脚本执行失败, 异常信息为 " + e.getMessage()).setExecuteStatusMeaning(executeStatusMeaning);

            }
        }
        return sortedList;
    }

    @Override
    public List<FixScriptDTO> getFixScriptList(String status) {
        List<FixScriptDTO> resultList = new ArrayList<>();
        // 获取输入的执行状态对应含义
        String meaning = ScriptExecuteStatusEnum.getMeaningByStatus(status);

        for (Mapping mapping : mappingList) {
            // Only mappings whose fix-script type is exactly groovy are listed; a null type is
            // skipped.
            if (!(mapping.getFixScriptType() == null || !GROOVY.equals(mapping.getFixScriptType()))) {
                //校验标志：默认不需要校验
                boolean checkedFlag = false;
                //判断当前服务是否需要校验
                if(CheckedServiceUtil.isNeedChecked(mapping.getName())){
                    //true，需要校验
                    checkedFlag = true;
                }
                resultList.add(new FixScriptDTO().setServiceName(mapping.getName()).setSchemaName(mapping.getSchema())
                        .setScriptType(mapping.getFixScriptType()).setScriptDescription(mapping.getFixScriptDescription()).setScriptName(mapping.getFixScript())
                        .setScriptFunction(mapping.getFixScriptFunction()).setExecuteStatusMeaning(meaning).setCheckedFlag(checkedFlag));
            }
        }
        return resultList;
    }

    private Map<String, String> getDatasourceMapping(String name, Map<String, Mapping> mappingMap) {
        // 获取输入的schemaName对应数据库连接
        Mapping mapping = mappingMap.get(name);
        DataSourceDTO dataSourceDTO = importDataService.reconstructDsInfo(mapping);

        // 转换为传给groovy脚本的数据源参数
        return convertMapParams(dataSourceDTO);
    }

    private Map<String, String> convertMapParams(DataSourceDTO dataSourceDTO) {
        Map<String, String> resultMap = new HashMap<>();
        String dbUrl = dataSourceDTO.getDbUrl();
        resultMap.put("url", dbUrl);
        resultMap.put("username", dataSourceDTO.getUsername());
        resultMap.put("password", dataSourceDTO.getPassword());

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
