/*
 * Exposes UpdateDataService over HTTP under /sys/service-update. Two read endpoints list upgraded
 * versions, either flat or as a service tree, and one runs the data migration for a chosen
 * version.
 */
package org.torraro.helper.installer.controller;

import java.util.List;

import org.torraro.helper.core.infra.util.Result;
import org.torraro.helper.installer.dto.ServiceDTO;
import org.torraro.helper.installer.service.UpdateDataService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 执行更新数据的controller
 **/
@RestController
@RequestMapping("/sys/service-update")
public class UpdateDataController {

    @Autowired
    private UpdateDataService updateDataService;


    /**
     * 返回处于此服务上的已经更新过版本号
     *
     * @return 版本号列表
     */
    @GetMapping(value = "/list")
    public List<String> list() {
        return updateDataService.listServiceUpgrade();
    }

    /**
     * 返回树形结构的处于此服务上的已经更新过版本号
     *
     * @return 版本号列表
     */
    @GetMapping(value = "/tree-list")
    public List<ServiceDTO> treeList() {
        return updateDataService.treeServiceUpgrade();
    }

    /**
     * 通过传递版本号执行数据迁移修复
     *
     * @param version 版本号
     */
    @PostMapping(value = "/data-upgrade")
    public Result dataUpdate(@RequestParam("version") String version) {
        // From this endpoint the second argument is always "install". A false result is turned
        // into an error Result, while the HTTP response itself still succeeds.
        boolean result = updateDataService.dataUpdate(version, "install");
        if (!result) {
            return Result.error("数据修复完成,中间存在错误,请查看");
        }
        return Result.ok();
    }
}
