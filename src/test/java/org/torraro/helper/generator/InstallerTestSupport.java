/*
 * Base class for the integration tests. It starts the whole application on a random port with the
 * test profile and gives subclasses a REST client, a JdbcTemplate and helpers that rebuild the two
 * fixture schemas and list a table's columns. Subclasses that add no properties of their own share
 * one cached Spring context.
 */
package org.torraro.helper.generator;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * 测试基类：真实的 Spring 上下文与 MariaDB，测试数据在 src/test/resources/it
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class InstallerTestSupport {

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * The random server port is kept because the expected websocket URL is built from it.
     */
    @LocalServerPort
    protected int port;

    /**
     * Responses are parsed as JsonNode, so tests read fields such as success by name without
     * response classes.
     */
    protected JsonNode post(String url, Object body) {
        return rest.postForObject(url, body, JsonNode.class);
    }

    protected JsonNode get(String url) {
        return rest.getForObject(url, JsonNode.class);
    }

    /**
     * 重建订单库：一条订单与关闭订单的存储过程
     */
    protected void resetOrderSchema() {
        // Dropping the whole database, rather than deleting rows, also removes tables, procedures
        // and Liquibase changelog tables left by earlier runs.
        jdbc.execute("DROP DATABASE IF EXISTS helper_it_order");
        jdbc.execute("CREATE DATABASE helper_it_order");
        jdbc.execute("CREATE TABLE helper_it_order.demo_order (id BIGINT PRIMARY KEY, code VARCHAR(16), remark VARCHAR(64), status VARCHAR(16))");
        // The remark starts as NULL so tests can detect whether any fix touched order 7.
        jdbc.update("INSERT INTO helper_it_order.demo_order VALUES (7, 'A$1', NULL, 'open')");
        // The procedure has no WHERE clause and closes every row, so a fix that calls it turns
        // order 7 to closed.
        jdbc.execute("CREATE PROCEDURE helper_it_order.close_order() UPDATE helper_it_order.demo_order SET status = 'closed'");
    }

    /**
     * 重建用户库：一个用户
     */
    protected void resetIamSchema() {
        jdbc.execute("DROP DATABASE IF EXISTS helper_it_iam");
        jdbc.execute("CREATE DATABASE helper_it_iam");
        jdbc.execute("CREATE TABLE helper_it_iam.demo_user (id BIGINT PRIMARY KEY, name VARCHAR(64), email VARCHAR(128))");
        // The email is left NULL, which is why the backup test expects NULL in that column.
        jdbc.update("INSERT INTO helper_it_iam.demo_user (id, name) VALUES (1, 'admin')");
    }

    protected List<String> columns(String schema, String table) {
        // Rows are ordered by ordinal_position so that containsExactly also checks column order. A
        // missing table yields an empty list, not an error.
        return jdbc.queryForList("SELECT column_name FROM information_schema.columns WHERE table_schema = ? AND table_name = ? ORDER BY ordinal_position",
                String.class, schema, table);
    }
}
