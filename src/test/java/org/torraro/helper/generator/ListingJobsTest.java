/*
 * Checks the listing endpoints and the websocket log channel against the bundled fixtures. These
 * cover fix scripts with their types and statuses, the fix folder as a version list and a tree,
 * services that have changelog folders, the application version and the websocket address. The
 * websocket test connects with a standard client, collects pushed text into a queue and waits on
 * it with timeouts, so a missing message fails the test instead of hanging it.
 */
package org.torraro.helper.generator;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ContainerProvider;
import javax.websocket.WebSocketContainer;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * 列表、目录树、服务、版本与 websocket 日志
 */
class ListingJobsTest extends InstallerTestSupport {

    @Test
    void fixScriptsAreListedByNameWithTheRequestedStatus() {
        JsonNode scripts = get("/sys/fix-scripts/list");
        // Names come back sorted, and the XML fix is reported with script type sql.
        assertThat(scripts.findValuesAsText("scriptName")).containsExactly("1.0/demo_mysql.xml", "BrokenFix.groovy", "FixIam.groovy");
        assertThat(scripts.findValuesAsText("scriptType")).containsExactly("sql", "groovy", "groovy");
        assertThat(scripts.findValuesAsText("executeStatusMeaning")).containsOnly("未执行");
        assertThat(scripts.get(0).get("checkedFlag").asBoolean()).isFalse();

        // The filter takes the raw status code success_execute, while responses carry only its
        // display meaning.
        JsonNode done = get("/sys/fix-scripts/list?executeStatus=success_execute");
        assertThat(done.findValuesAsText("executeStatusMeaning")).containsOnly("执行成功");
    }

    @Test
    void fixFolderIsListedAsVersionsAndTree() {
        // Only the version folder 1.0 is listed; the files and folders inside it appear as tree
        // children.
        assertThat(get("/sys/service-update/list").toString()).isEqualTo("[\"1.0\"]");

        JsonNode tree = get("/sys/service-update/tree-list");
        assertThat(tree.size()).isEqualTo(1);
        assertThat(tree.get(0).get("title").asText()).isEqualTo("1.0");
        JsonNode children = tree.get(0).get("children");
        // Children get string ids in listing order.
        assertThat(children.findValuesAsText("id")).containsExactly("2", "3", "4");
        // File titles drop the .xml suffix, and a folder keeps its own name.
        assertThat(children.findValuesAsText("title")).containsExactly("demo_mysql", "helper_it_iam", "unknown_mysql");
        assertThat(children.get(1).get("field").asText()).isEqualTo("数据修复目录:helper_it_iam");
    }

    @Test
    void servicesWithChangelogFoldersVersionAndWebSocketUrl() {
        assertThat(get("/sys/import-data/data-services").findValuesAsText("name")).containsExactly("demo-iam");
        assertThat(get("/sys/import-data/groovy-services").findValuesAsText("schema")).containsExactly("helper_it_iam");
        // Any version string beginning with three dot-separated numbers passes.
        assertThat(rest.getForObject("/sys/import-data/version", String.class)).matches("\\d+\\.\\d+\\.\\d+.*");
        // The address is built from localhost and the random server port.
        assertThat(rest.getForObject("/sys/import-data/websocket-url", String.class)).isEqualTo("ws://localhost:" + port + "/websocket");
    }

    @Test
    void webSocketClientReceivesTheLogThenPushedMessages() throws Exception {
        WebSocketContainer container = ContainerProvider.getWebSocketContainer();
        // The limit is raised to 4 MiB because the first message carries the whole log so far,
        // which may exceed the default buffer.
        container.setDefaultMaxTextMessageBufferSize(4 * 1024 * 1024);
        // The handler runs on the client's thread, and the blocking queue hands each payload to
        // the test thread.
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        String url = rest.getForObject("/sys/import-data/websocket-url", String.class);
        WebSocketSession session = new StandardWebSocketClient(container).doHandshake(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession session, TextMessage message) {
                messages.add(message.getPayload());
            }
        }, url).get(10, TimeUnit.SECONDS);
        try {
            // The first message after connecting is the existing log, which includes the
            // service-mapping step.
            assertThat(messages.poll(10, TimeUnit.SECONDS)).contains("读取服务映射");
            // Posting echoes the body and pushes it, with a prefix, to every connected client.
            assertThat(rest.postForObject("/sys/import-data/websocket", "hello", String.class)).isEqualTo("hello");
            assertThat(messages.poll(10, TimeUnit.SECONDS)).isEqualTo("有新内容：hello");
        } finally {
            // Closing in finally keeps a failed assertion from leaving the connection open.
            session.close();
        }
    }
}
