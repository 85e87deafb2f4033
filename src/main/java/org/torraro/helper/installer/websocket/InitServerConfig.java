/*
 * Copies a logging setting into WebSocketServer's static logName once Spring has injected the
 * environment, during bean initialisation.
 */
package org.torraro.helper.installer.websocket;

import org.torraro.helper.core.infra.websocket.WebSocketServer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class InitServerConfig implements InitializingBean {
    @Autowired
    Environment environment;

    @Override
    public void afterPropertiesSet() {
        // If logging.file.name is unset, getProperty returns null and logName is set to null.
        WebSocketServer.logName = environment.getProperty("logging.file.name");
    }
}
