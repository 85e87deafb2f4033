package org.torraro.helper.generator.installer.infra.scripts;

import java.util.List;

import org.torraro.helper.generator.installer.dto.FixScriptDTO;

/**
 * 脚本执行器
 *
 */
public interface ScriptExecutor {

    /**
     * 执行脚本
     * @param fixScriptList 脚本内容
     * @return 执行结果
     */
    List<FixScriptDTO> runScript(List<FixScriptDTO> fixScriptList);

    /**
     * 获取修复脚本列表
     * @param executeStatus 执行状态
     * @return 修复脚本列表
     */
    List<FixScriptDTO> getFixScriptList(String executeStatus);
}
