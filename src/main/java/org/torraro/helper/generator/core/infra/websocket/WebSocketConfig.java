/*
 * Registers a ServerEndpointExporter so that @ServerEndpoint classes such as WebSocketServer are
 * deployed when the application runs in an embedded container.
 */
package org.torraro.helper.generator.core.infra.websocket;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * 注册 {@link WebSocketServer} 端点
 */
@Configuration
public class WebSocketConfig {

    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
