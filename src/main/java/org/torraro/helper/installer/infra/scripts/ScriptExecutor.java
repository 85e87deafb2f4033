/*
 * Common contract for one kind of fix script: list the scripts of that kind with a given status
 * meaning, and run a chosen batch.
 */
package org.torraro.helper.installer.infra.scripts;

import java.util.List;

import org.torraro.helper.installer.dto.FixScriptDTO;

public interface ScriptExecutor {

    /**
     * 执行脚本
     */
    List<FixScriptDTO> runScript(List<FixScriptDTO> fixScripts);

    /**
     * 获取当前类型的修复脚本列表，执行状态含义取自{executeStatus}
     *
     * @param executeStatus 脚本执行状态
     * @return 修复脚本列表
     */
    List<FixScriptDTO> getFixScriptList(String executeStatus);
}
