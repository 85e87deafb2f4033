/*
 * Contract for data upgrades: list the available upgrades, return them as tree nodes, and apply
 * one named file, reporting success or failure as a boolean.
 */
package org.torraro.helper.generator.installer.service;

import java.util.List;

import org.torraro.helper.generator.installer.dto.ServiceDTO;

public interface UpdateDataService {

    /**
     *展示
     */
    List<String> listServiceUpgrade();

    /**
     * 数据升级
     */
    boolean dataUpdate(String xmlName);

    /**
     * 树状图数据
     * @return 树状图
     */
    List<ServiceDTO> treeServiceUpgrade();




}
