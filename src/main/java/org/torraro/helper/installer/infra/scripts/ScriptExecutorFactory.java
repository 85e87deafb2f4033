/*
 * Hands out script executors by type, building each one anew from the injected configuration and
 * services rather than returning shared instances.
 */
package org.torraro.helper.installer.infra.scripts;

import java.util.ArrayList;
import java.util.List;

import org.torraro.helper.core.config.CoreConfigProperties;
import org.torraro.helper.installer.service.ImportDataService;
import org.torraro.helper.installer.service.UpdateDataService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScriptExecutorFactory {
    @Autowired
    private CoreConfigProperties properties;
    @Autowired
    private ImportDataService importDataService;
    @Autowired
    private UpdateDataService updateDataService;

    public ScriptExecutor createScriptExecutor(String scriptType) {
        // Switching on a null scriptType throws NullPointerException; any type other than groovy
        // or sql returns null, so callers must check the result.
        switch (scriptType) {
            case "groovy":
                return new GroovyScriptExecutor(importDataService, properties);
            case "sql":
                return new SqlScriptExecutor(updateDataService);
            default:
                return null;
        }
    }

    /**
     * 获取全部类型的ScriptExecutor：groovy类型在前，sql类型在后
     *
     * @return ScriptExecutor列表
     */
    public List<ScriptExecutor> getAllScriptExecutor() {
        List<ScriptExecutor> resultList = new ArrayList<>();
        // Fresh executors are built on every call, each taking the mapping list as it stands at
        // that moment.
        resultList.add(new GroovyScriptExecutor(importDataService, properties));
        resultList.add(new SqlScriptExecutor(updateDataService));
        return resultList;
    }
}
