/*
 * REST endpoints under /sys/service-update that list upgradable services, flat or as a tree, and
 * trigger a data upgrade for one version through UpdateDataService.
 */
package org.torraro.helper.generator.installer.controller;

import java.util.List;

import org.torraro.helper.generator.core.infra.util.Result;
import org.torraro.helper.generator.installer.dto.ServiceDTO;
import org.torraro.helper.generator.installer.service.UpdateDataService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/service-update")
public class UpdateDataController {

    @Autowired
    private UpdateDataService updateDataService;

    @GetMapping("/list")
    public List<String> list() {
        return updateDataService.listServiceUpgrade();
    }

    @GetMapping("/tree-list")
    public List<ServiceDTO> treeList() {
        return updateDataService.treeServiceUpgrade();
    }

    @PostMapping("/data-upgrade")
    public Result dataUpdate(@RequestParam("version") String version) {
        // A false result from the service becomes an error Result saying the repair finished with
        // errors, and true becomes ok.
        boolean result = updateDataService.dataUpdate(version);
        if (!result) {
            return Result.error("数据修复完成,中间存在错误,请查看");
        }
        return Result.ok();
    }

}
