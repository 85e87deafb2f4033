/*
 * Runs the data-fix endpoints over HTTP against the real order and IAM schemas and reads each
 * outcome back through JdbcTemplate. The endpoints covered are a single XML fix under a version
 * folder, a folder named after a schema run as a Liquibase changelog, rejected version paths, and
 * a batch run of every listed fix script. The assertions therefore check database effects, not
 * only the success flag.
 */
package org.torraro.helper.generator;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 数据修复：gen 库链接不含 schema 时经 UpdateDataMapper 执行，liquibase 修复目录，groovy 与 sql 修复脚本
 */
class FixJobsTest extends InstallerTestSupport {

    /**
     * Both schemas are rebuilt before every test because these fixes write to them. Without this,
     * a remark left by one test would hide a failure in another.
     */
    @BeforeEach
    void resetSchemas() {
        resetOrderSchema();
        resetIamSchema();
    }

    @Test
    void xmlFixRunsThroughTheMapperWithSelectedValues() {
        // The version parameter is a path relative to the fix folder, made of the version folder
        // followed by the file name.
        JsonNode result = rest.postForObject("/sys/service-update/data-upgrade?version=1.0/demo_mysql.xml", null, JsonNode.class);

        assertThat(result.get("success").asBoolean()).isTrue();
        // The expected remark joins id 7 and code A$1 from the seeded row, and the $ must come
        // through literally. Status closed shows that the close_order procedure also ran.
        assertThat(jdbc.queryForMap("SELECT remark, status FROM helper_it_order.demo_order WHERE id = 7"))
                .containsEntry("remark", "fixed 7 A$1").containsEntry("status", "closed");
    }

    @Test
    void liquibaseFixFolderRunsAgainstTheSchemaOfItsName() {
        JsonNode result = rest.postForObject("/sys/service-update/data-upgrade?version=1.0/helper_it_iam", null, JsonNode.class);

        assertThat(result.get("success").asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT name FROM helper_it_iam.demo_user WHERE id = 2", String.class)).isEqualTo("from-fix-folder");
        // A row in DATABASECHANGELOG proves that Liquibase applied the folder, including a
        // changelog file in a subfolder.
        assertThat(jdbc.queryForList("SELECT FILENAME FROM helper_it_iam.DATABASECHANGELOG", String.class)).contains("more/003-insert.xml");
    }

    @Test
    void pathsOutsideTheFixFolderMissingFilesAndUnmappedServicesAreErrors() {
        // The cases are parent-directory paths, a file that does not exist, and a file whose
        // service has no mapping.
        for (String version : new String[]{"../x", "../it/fix/1.0/demo_mysql.xml", "1.0/missing_mysql.xml", "1.0/unknown_mysql.xml"}) {
            JsonNode result = rest.postForObject("/sys/service-update/data-upgrade?version=" + version, null, JsonNode.class);
            assertThat(result.get("success").asBoolean()).as(version).isFalse();
        }
        // The remark is still NULL, so none of the rejected requests changed data.
        assertThat(jdbc.queryForObject("SELECT remark FROM helper_it_order.demo_order WHERE id = 7", String.class)).isNull();
    }

    @Test
    void fixScriptsRunWithTheirLogAndStatus() {
        // The list response is posted back unchanged as the run request, so every listed script
        // runs in one call.
        JsonNode results = post("/sys/fix-scripts/run-script", get("/sys/fix-scripts/list"));

        assertThat(results.findValuesAsText("scriptName")).containsExactlyInAnyOrder("1.0/demo_mysql.xml", "BrokenFix.groovy", "FixIam.groovy");
        for (JsonNode script : results) {
            String name = script.get("scriptName").asText();
            // Only BrokenFix is expected to fail, and the other scripts still succeed, so one
            // failing script does not stop the rest.
            assertThat(script.get("executeStatusMeaning").asText()).as(name).isEqualTo(name.startsWith("Broken") ? "执行失败" : "执行成功");
        }
        // The failing script's log must still carry its output, which includes a MySQL JDBC URL.
        assertThat(results.findValuesAsText("scriptExecuteLog")).anyMatch(log -> log.contains("broken fix for jdbc:mysql://"));
        assertThat(jdbc.queryForObject("SELECT name FROM helper_it_iam.demo_user WHERE id = 1", String.class)).isEqualTo("fixed-by-groovy");
        assertThat(jdbc.queryForObject("SELECT remark FROM helper_it_order.demo_order WHERE id = 7", String.class)).isEqualTo("fixed 7 A$1");
    }
}
