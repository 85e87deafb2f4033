/*
 * Repeats the XML fix with the gen data source pointed at a separate schema, helper_it_gen, which
 * the URL creates if it is absent. The same fix must then take the JDBC path in one transaction
 * and still fill the remark and run the procedure. The changed property gives this class its own
 * Spring context.
 */
package org.torraro.helper.generator;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

/**
 * 数据修复：gen 库链接指定了另一个库时，经 jdbc 在一个事务中执行，存储过程在 sql 之后
 */
@TestPropertySource(properties = "spring.datasource.dynamic.datasource.gen.url="
        + "jdbc:mysql://127.0.0.1:3306/helper_it_gen?createDatabaseIfNotExist=true&useSSL=false&allowPublicKeyRetrieval=true")
class JdbcFixJobTest extends InstallerTestSupport {

    @Test
    void xmlFixRunsOverJdbcWithSelectedValuesAndProcedures() {
        // Only the order schema is reset, because this fix reads and writes only demo_order.
        resetOrderSchema();

        JsonNode result = rest.postForObject("/sys/service-update/data-upgrade?version=1.0/demo_mysql.xml", null, JsonNode.class);

        assertThat(result.get("success").asBoolean()).isTrue();
        assertThat(jdbc.queryForMap("SELECT remark, status FROM helper_it_order.demo_order WHERE id = 7"))
                .containsEntry("remark", "fixed 7 A$1").containsEntry("status", "closed");
    }
}
