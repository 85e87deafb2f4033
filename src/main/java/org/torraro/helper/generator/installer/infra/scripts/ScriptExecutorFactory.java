/*
 * Builds script executors for the two supported script types, handing them the injected
 * configuration and services. createScriptExecutor picks one by type name, and
 * getAllScriptExecutor returns one of each, groovy first.
 */
package org.torraro.helper.generator.installer.infra.scripts;

import java.util.ArrayList;
import java.util.List;

import org.torraro.helper.generator.core.config.CoreConfigProperties;
import org.torraro.helper.generator.installer.service.ImportDataService;
import org.torraro.helper.generator.installer.service.UpdateDataService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>脚本执行器工厂类</p>
 */
@Component
@SuppressWarnings("all")
public class ScriptExecutorFactory {

    @Autowired
    private CoreConfigProperties properties;
    @Autowired
    private ImportDataService importDataService;
    @Autowired
    private UpdateDataService updateDataService;


    /**
     * Any type other than "groovy" or "sql" returns null, and a null type throws
     * NullPointerException from the switch on a String.
     */
    public ScriptExecutor createScriptExecutor(String scriptType) {
        switch (scriptType) {
            case "groovy": {
                return new GroovyScriptExecutor(importDataService, properties);
            }
            case "sql":{
                return new SqlScriptExecutor(updateDataService);
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Creates new executors on every call rather than reusing Spring-managed instances.
     */
    public List<ScriptExecutor> getAllScriptExecutor(){
        List<ScriptExecutor> resultList = new ArrayList<>();
        resultList.add(new GroovyScriptExecutor(importDataService, properties));
        resultList.add(new SqlScriptExecutor(updateDataService));
        return resultList;
    }
}
