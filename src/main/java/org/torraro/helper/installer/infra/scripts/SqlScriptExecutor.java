/*
 * Lists and runs fix scripts of type sql. getFixScriptList turns each mapping entry whose
 * fix-script type is sql into a FixScriptDTO. runScript hands each script name, in name order, to
 * UpdateDataService together with the fixed argument upgrade, then records a success or failure
 * log and status meaning on that DTO.
 */
package org.torraro.helper.installer.infra.scripts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.torraro.helper.core.domain.entity.Mapping;
import org.torraro.helper.core.infra.util.XmlUtils;
import org.torraro.helper.installer.constant.ScriptExecuteStatusEnum;
import org.torraro.helper.installer.dto.FixScriptDTO;
import org.torraro.helper.installer.service.UpdateDataService;
import org.torraro.helper.installer.utils.CheckedServiceUtil;
import org.springframework.stereotype.Component;

@Component
public class SqlScriptExecutor implements ScriptExecutor {

    private static final String SQL = "sql";
    private List<Mapping> mappingList = XmlUtils.MAPPING_LIST;
    private UpdateDataService updateDataService;

    public SqlScriptExecutor(UpdateDataService updateDataService) {
        this.updateDataService = updateDataService;
    }

    @Override
    public List<FixScriptDTO> runScript(List<FixScriptDTO> fixScripts) {

        List<FixScriptDTO> sortedList = fixScripts.stream().sorted(Comparator.comparing(FixScriptDTO::getScriptName)).collect(Collectors.toList());
        // Scripts run in ascending string order of name, and a false result from one does not stop
        // the later ones.
        sortedList.forEach(fixScript -> {
            // 直接调用dataUpdate()，获取各个sql类型的修复过程
            boolean success = updateDataService.dataUpdate(fixScript.getScriptName(), "upgrade");
            // 将获取到的success转换为对应的executeStatusMeaning
            if (success) {
                fixScript.setScriptExecuteLog("sql 脚本执行成功").setExecuteStatusMeaning(ScriptExecuteStatusEnum.SUCCESS_EXECUTE.getExecuteStatusMeaning());
            } else {

                // Only a boolean comes back, so the failure text points the user to the monitoring
                // logs instead of carrying an error message.
                fixScript.setScriptExecuteLog("sql 脚本执行失败，请点击监控日志按钮查看报错日志信息").setExecuteStatusMeaning(ScriptExecuteStatusEnum.FAIL_EXECUTE.getExecuteStatusMeaning());
            }
        });
        // The input list is returned in its original order; the sorted list holds the same DTO
        // objects, so the updates made above show in it.
        return fixScripts;
    }

    @Override
    public List<FixScriptDTO> getFixScriptList(String status) {
        List<FixScriptDTO> resultList = new ArrayList<>();
        // 获取输入的执行状态对应含义
        String meaning = ScriptExecuteStatusEnum.getMeaningByStatus(status);

        for (Mapping mapping : mappingList) {
            // A null or non-sql type is skipped, so groovy entries are left to the Groovy
            // executor's listing.
            if (!(mapping.getFixScriptType() == null || !SQL.equals(mapping.getFixScriptType()))) {
                //校验标志：默认不需要校验
                boolean checkedFlag = false;
                //判断当前服务是否需要校验
                if(CheckedServiceUtil.isNeedChecked(mapping.getName())){
                    //true，需要校验
                    checkedFlag = true;
                }
                resultList.add(new FixScriptDTO().setSchemaName(mapping.getSchema()).setServiceName(mapping.getName())
                        .setScriptType(mapping.getFixScriptType()).setScriptDescription(mapping.getFixScriptDescription()).setScriptName(mapping.getFixScript())
                        .setScriptFunction(mapping.getFixScriptFunction()).setExecuteStatusMeaning(meaning).setCheckedFlag(checkedFlag));
            }
        }
        return resultList;
    }
}
