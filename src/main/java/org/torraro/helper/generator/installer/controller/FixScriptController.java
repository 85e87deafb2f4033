/*
 * REST endpoints under /sys/fix-scripts that pass requests to FixScriptService unchanged. GET
 * /list returns the fix scripts, filtered by an optional execution status. POST /run-script runs
 * the posted scripts and returns the list the service produces.
 */
package org.torraro.helper.generator.installer.controller;

import java.util.List;

import org.torraro.helper.generator.installer.dto.FixScriptDTO;
import org.torraro.helper.generator.installer.service.FixScriptService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/fix-scripts")
public class FixScriptController {

    private FixScriptService fixScriptService;

    /**
     * The service is injected through the constructor.
     */
    @Autowired
    public FixScriptController (FixScriptService fixScriptService) {
        this.fixScriptService = fixScriptService;
    }

    /**
     * executeStatus is null when the parameter is absent, and it goes to the service unchanged.
     */
    @GetMapping("/list")
    public List<FixScriptDTO> getFixScriptList(@RequestParam(required = false) String executeStatus) {
        return fixScriptService.getFixScriptList(executeStatus);
    }

    @PostMapping("/run-script")
    public List<FixScriptDTO> runFixScript(@RequestBody List<FixScriptDTO> fixScriptList){
        return fixScriptService.runFixScript(fixScriptList);
    }
}
