/*
 * Pushes log text to browsers over a websocket. A new connection first receives the whole current
 * log file and then joins a static set of sessions. sendInfo broadcasts each later message to
 * every open session in that set.
 */
package org.torraro.helper.generator.core.infra.websocket;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 日志推送 websocket 端点
 */
@Component
@ServerEndpoint(WebSocketServer.PATH)
public class WebSocketServer {

    /**
     * 端点路径
     */
    public static final String PATH = "/websocket";

    private static final Logger LOGGER = LoggerFactory.getLogger(WebSocketServer.class);

    /**
     * Static because the container creates a new endpoint instance per connection. The
     * copy-on-write set lets sendInfo iterate while sessions join or leave.
     */
    private static final Set<Session> SESSIONS = new CopyOnWriteArraySet<>();

    /**
     * 监控日志文件，由 InitServerConfig 设置
     */
    public static String logName;

    /**
     * 连接建立时先发送监控日志文件的内容，之后才接收推送的消息
     */
    @OnOpen
    public void onOpen(Session session) throws IOException {
        // Sending the file before adding the session means the backlog arrives before any pushed
        // message. A blank logName or a missing file skips the backlog.
        if (StringUtils.isNotBlank(logName) && new File(logName).isFile()) {
            session.getBasicRemote().sendText(new String(Files.readAllBytes(new File(logName).toPath()), StandardCharsets.UTF_8));
        }
        SESSIONS.add(session);
    }

    @OnClose
    public void onClose(Session session) {
        SESSIONS.remove(session);
    }

    /**
     * 向所有连接发送消息
     *
     * @param message 消息
     * @throws IOException 发送失败
     */
    public static void sendInfo(String message) throws IOException {
        LOGGER.info("推送消息：{}", message);
        for (Session session : SESSIONS) {
            // A session that has closed but has not yet been removed by onClose is skipped.
            if (session.isOpen()) {
                // Locking on the session serialises concurrent sendInfo calls to it, because a
                // basic remote sends only one message at a time.
                synchronized (session) {
                    session.getBasicRemote().sendText(message);
                }
            }
        }
    }
}
