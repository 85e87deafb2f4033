/*
 * After Spring injects the environment and initializes this bean, copies the logging.file.name
 * setting into WebSocketServer's static logName.
 */
package org.torraro.helper.generator.installer.websocket;

import org.torraro.helper.generator.core.infra.websocket.WebSocketServer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class InitServerConfig implements InitializingBean {

    @Autowired
    Environment environment;

    @Override
    public void afterPropertiesSet(){
        // If logging.file.name is unset, getProperty returns null and logName is set to null.
        WebSocketServer.logName = environment.getProperty("logging.file.name");
    }

}
