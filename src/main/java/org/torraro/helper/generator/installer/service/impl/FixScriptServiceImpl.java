/*
 * Runs and lists fix scripts by handing them to per-type ScriptExecutor instances from the
 * injected factory. Running groups the requested scripts by script type, so each executor gets one
 * batch, then merges what the executors return. Listing asks every executor the factory returns
 * for its scripts with the given status. Both results go through distinct(), so the DTO's equals
 * decides what counts as a duplicate.
 */
package org.torraro.helper.generator.installer.service.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.torraro.helper.generator.installer.dto.FixScriptDTO;
import org.torraro.helper.generator.installer.infra.scripts.ScriptExecutor;
import org.torraro.helper.generator.installer.infra.scripts.ScriptExecutorFactory;
import org.torraro.helper.generator.installer.service.FixScriptService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FixScriptServiceImpl implements FixScriptService {

    @Autowired
    private ScriptExecutorFactory factory;

    @Override
    public List<FixScriptDTO> runFixScript(List<FixScriptDTO> fixScriptList) {

        List<FixScriptDTO> resultList = new ArrayList<>();
        // groupingBy throws a NullPointerException if any script has a null type, because null
        // keys are not allowed.
        Map<String, List<FixScriptDTO>> groupMap = fixScriptList.stream().collect(Collectors.groupingBy(FixScriptDTO::getScriptType));
        groupMap.forEach((k, v) -> {
            ScriptExecutor scriptExecutor = factory.createScriptExecutor(k);
            resultList.addAll(scriptExecutor.runScript(v));
        });
        return resultList.stream().distinct().collect(Collectors.toList());
    }

    @Override
    public List<FixScriptDTO> getFixScriptList(String executeStatus) {
        List<FixScriptDTO> resultList = new ArrayList<>();
        List<ScriptExecutor> scriptExecutors = factory.getAllScriptExecutor();
        for (ScriptExecutor scriptExecutor : scriptExecutors) {
            resultList.addAll(scriptExecutor.getFixScriptList(executeStatus));
        }
        // Sorting by script name makes the list order independent of the order the executors come
        // in.
        return resultList.stream().distinct()
                .sorted(Comparator.comparing(FixScriptDTO::getScriptName)).collect(Collectors.toList());

    }
}
