/*
 * Lists and runs repair scripts whose mapping entry has script type "sql". getFixScriptList builds
 * one FixScriptDTO per matching entry of the shared mapping list. runScript passes each DTO's
 * script name, in name order, to UpdateDataService.dataUpdate and records the success or failure
 * text and status on that DTO.
 */
package org.torraro.helper.generator.installer.infra.scripts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.torraro.helper.generator.core.domain.entity.Mapping;
import org.torraro.helper.generator.core.infra.util.XmlUtils;
import org.torraro.helper.generator.installer.constant.ScriptExecuteStatusEnum;
import org.torraro.helper.generator.installer.dto.FixScriptDTO;
import org.torraro.helper.generator.installer.service.UpdateDataService;
import org.torraro.helper.generator.installer.utils.CheckedServiceUtil;
import org.springframework.stereotype.Component;

/**
 * sql 脚本执行
 *
 */
@SuppressWarnings("all")
@Component
public class SqlScriptExecutor implements ScriptExecutor {

    private static final String SQL = "sql";

    private List<Mapping> mappingList;
    private UpdateDataService updateDataService;

    public SqlScriptExecutor(UpdateDataService updateDataService) {
        // Holds the same list object as XmlUtils.MAPPING_LIST, so entries added to that list later
        // are seen here.
        this.mappingList = XmlUtils.MAPPING_LIST;
        this.updateDataService = updateDataService;
    }

    @Override
    public List<FixScriptDTO> runScript(List<FixScriptDTO> fixScriptList) {
        // Sorting only fixes the run order, in plain string order of names; a null script name
        // throws NullPointerException here.
        List<FixScriptDTO> sortedList = fixScriptList.stream().sorted(Comparator.comparing(FixScriptDTO::getScriptName)).collect(Collectors.toList());
        sortedList.forEach(fixScript -> {
            // A false result is recorded on the DTO and the loop goes on to the next script.
            boolean success = updateDataService.dataUpdate(fixScript.getScriptName());
            if (success) {
                fixScript.setScriptExecuteLog("sql 脚本执行成功").setExecuteStatusMeaning(ScriptExecuteStatusEnum.SUCCESS_EXECUTE.getExecuteStatusMeaning());
            } else {
                fixScript.setScriptExecuteLog("sql 脚本执行失败，请点击监控日志按钮查看报错日志信息").setExecuteStatusMeaning(ScriptExecuteStatusEnum.FAIL_EXECUTE.getExecuteStatusMeaning());
            }
        });
        // Returns the caller's list in its original order; the DTOs in it are the same objects
        // updated in the loop.
        return fixScriptList;
    }

    @Override
    public List<FixScriptDTO> getFixScriptList(String executeStatus) {

        List<FixScriptDTO> resultList = new ArrayList<>();

        String meaning = ScriptExecuteStatusEnum.getMeaningByStatus(executeStatus);

        for (Mapping mapping : mappingList) {
            // The type must equal "sql" exactly, so "SQL" would not match.
            if (mapping.getFixScriptType()!=null&&SQL.equals(mapping.getFixScriptType())) {
                boolean checkedFlag = false;
                // The checked flag is true only when CheckedServiceUtil reports that this service
                // needs checking.
                if (CheckedServiceUtil.isNeedChecked(mapping.getName())) {
                    checkedFlag = true;
                }
                resultList.add(
                        new FixScriptDTO().setSchemaName(mapping.getSchema()).setServiceName(mapping.getName())
                                .setScriptType(mapping.getFixScriptType()).setScriptDescription(mapping.getFixScriptDescription())
                                .setScriptName(mapping.getFixScript()).setScriptFunction(mapping.getFixScriptFunction()).setExecuteStatusMeaning(meaning)
                                .setCheckedFlag(checkedFlag)
                );
            }

        }
        return resultList;
    }
}
