/*
 * REST endpoints under /sys/fix-scripts that need a logged-in user and pass straight through to
 * FixScriptService. One lists fix scripts, optionally filtered by execution status, and one runs a
 * submitted list and returns the results.
 */
package org.torraro.helper.installer.controller;

import io.choerodon.swagger.annotation.Permission;

import java.util.List;

import org.torraro.helper.installer.dto.FixScriptDTO;
import org.torraro.helper.installer.service.FixScriptService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 修复脚本controller
 **/
@RestController
@RequestMapping("/sys/fix-scripts")
public class FixScriptController {

    private FixScriptService fixScriptService;

    @Autowired
    public FixScriptController(FixScriptService fixScriptService) {
        this.fixScriptService = fixScriptService;
    }

    /**
     * 查看修复脚本列表
     *
     * @param executeStatus 脚本执行状态
     * @return 返回修复脚本列表
     */
    @GetMapping("/list")
    @Permission(permissionLogin = true)
    public List<FixScriptDTO> getFixScriptList(@RequestParam(required = false) String executeStatus) {
        // executeStatus is null when the parameter is absent, and the service receives it
        // unchanged.
        return this.fixScriptService.getFixScriptList(executeStatus);
    }

    /**
     * 执行修复脚本
     *
     * @param fixScriptList 脚本列表
     * @return 返回脚本执行结果
     */
    @PostMapping("/run-script")
    @Permission(permissionLogin = true)
    public List<FixScriptDTO> runFixScript(@RequestBody List<FixScriptDTO> fixScriptList) {
        // The JSON body is bound to FixScriptDTO objects. In the returned list, null fields are
        // left out under the DTO's NON_NULL rule.
        return this.fixScriptService.runFixScript(fixScriptList);
    }
}
