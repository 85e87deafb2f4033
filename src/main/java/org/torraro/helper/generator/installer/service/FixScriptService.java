package org.torraro.helper.generator.installer.service;

import java.util.List;

import org.torraro.helper.generator.installer.dto.FixScriptDTO;

/**
 * Runs fix scripts and lists them, filtered by their execute status.
 */
public interface FixScriptService {

    /**
     * 执行修复脚本
     * @param fixScriptDTO fixScriptDTO
     * @return 执行结果
     */
    List<FixScriptDTO> runFixScript(List<FixScriptDTO> fixScriptDTO);

    /**
     * 获取修复脚本列表
     *
     * @return 结果
     */
    List<FixScriptDTO> getFixScriptList(String executeStatus);

}
