/*
 * Drives the Liquibase import endpoints for the demo-iam service. These build the schema from its
 * groovy and data changelogs, run changelogs from chosen folders, and scan, script and back up
 * changesets not yet applied. buildIam is the shared setup. The pending-change test writes an
 * extra changelog into the compiled resources and deletes it in finally, so other tests see no
 * pending changes.
 */
package org.torraro.helper.generator;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

/**
 * liquibase 任务：按服务执行 groovy 与数据 changelog，扫描、生成并备份待执行的变动
 */
class LiquibaseJobsTest extends InstallerTestSupport {

    /**
     * Points at the compiled copy under target/test-classes, so files written here never change
     * the source resources. The self endpoints receive this as an absolute path.
     */
    private static final String GROOVY_DIR = "target/test-classes/it/scripts/demo-iam/groovy";

    private static final String DATA_DIR = "target/test-classes/it/scripts/demo-iam/data";

    /**
     * The groovy changelogs create the tables before the data changelog fills them, and both calls
     * must report success.
     */
    private void buildIam() {
        assertThat(post("/sys/import-data/update-groovy?enableFilter=true", List.of("demo-iam")).get("success").asBoolean()).isTrue();
        assertThat(post("/sys/import-data/init-data?enable=false", List.of("demo-iam")).get("success").asBoolean()).isTrue();
    }

    @Test
    void updateGroovyAndInitDataBuildTheSchemaAndMarkTheService() {
        jdbc.execute("CREATE DATABASE IF NOT EXISTS helper_it_iam");
        // stale is not defined by any changelog, and after the build it has no columns, meaning
        // the build removed it.
        jdbc.execute("CREATE TABLE IF NOT EXISTS helper_it_iam.stale (id INT)");
        buildIam();

        assertThat(columns("helper_it_iam", "demo_user")).containsExactly("id", "name", "email");
        assertThat(columns("helper_it_iam", "stale")).isEmpty();
        assertThat(jdbc.queryForObject("SELECT name FROM helper_it_iam.demo_user WHERE id = 1", String.class)).isEqualTo("admin");
        // In the sorted script list, index 2 is FixIam.groovy, and the build marks its service as
        // checked.
        JsonNode iamScript = get("/sys/fix-scripts/list").get(2);
        assertThat(iamScript.get("serviceName").asText()).isEqualTo("demo-iam");
        assertThat(iamScript.get("checkedFlag").asBoolean()).isTrue();
    }

    @Test
    void selfGroovyAndSelfDataRunTheGivenFoldersKeepingOtherTables() {
        jdbc.execute("DROP DATABASE IF EXISTS helper_it_iam");
        jdbc.execute("CREATE DATABASE helper_it_iam");
        // kept survives the folder runs, unlike stale above, so the self endpoints apply
        // changelogs without clearing the schema.
        jdbc.execute("CREATE TABLE helper_it_iam.kept (id INT)");
        String groovyDir = new File(GROOVY_DIR).getAbsolutePath();
        assertThat(post("/sys/import-data/self-groovy?enableFilter=false&groovyDir=" + groovyDir, List.of("demo-iam")).get("success").asBoolean()).isTrue();
        assertThat(post("/sys/import-data/self-data?dataDir=" + new File(DATA_DIR).getAbsolutePath(), List.of("demo-iam")).get("success").asBoolean()).isTrue();

        assertThat(jdbc.queryForObject("SELECT name FROM helper_it_iam.demo_user WHERE id = 1", String.class)).isEqualTo("admin");
        assertThat(columns("helper_it_iam", "kept")).containsExactly("id");
    }

    @Test
    void unknownServiceGivesTheErrorResult() {
        JsonNode result = post("/sys/import-data/init-data?enable=false", List.of("no-such-service"));
        assertThat(result.get("success").asBoolean()).isFalse();
        // An unknown service yields a failure result with a generic message instead of an
        // exception reaching the client.
        assertThat(result.get("message").asText()).isEqualTo("处理出错");
    }

    @Test
    void pendingChangeSetIsScannedScriptedAndBackedUp() throws Exception {
        buildIam();
        // Right after a build every changeset is applied, so the scan is empty. Later results
        // therefore come from the new file alone.
        assertThat(get("/sys/import-data/scan-table-changes").size()).isZero();

        // The file holds one changeset that adds and then widens phone, and one that drops a table
        // that does not exist.
        Path pending = Paths.get(GROOVY_DIR, "002-phone.groovy");
        Files.write(pending, ("databaseChangeLog {\n"
                + "    changeSet(id: '003-user-phone', author: 'tester') {\n"
                + "        addColumn(tableName: 'demo_user') { column(name: 'phone', type: 'VARCHAR(32)') }\n"
                + "        modifyDataType(tableName: 'demo_user', columnName: 'phone', newDataType: 'VARCHAR(40)')\n"
                + "    }\n"
                + "    changeSet(id: '004-legacy', author: 'tester') { dropTable(tableName: 'legacy_user') }\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));
        try {
            JsonNode changes = get("/sys/import-data/scan-table-changes?dbName=helper_it_iam");
            // Entries follow file order, and the two-step changeset on demo_user yields a single
            // entry.
            assertThat(changes.findValuesAsText("tableName")).containsExactly("demo_user", "legacy_user");
            assertThat(changes.get(0).get("serviceName").asText()).isEqualTo("demo-iam");
            assertThat(changes.get(0).get("changeSetId").asText()).isEqualTo("003-user-phone");
            assertThat(changes.get(0).get("author").asText()).isEqualTo("tester");
            // The scan filters by change type description and by schema name, and an unrelated
            // schema gives nothing.
            assertThat(get("/sys/import-data/scan-table-changes?description=dropTable").findValuesAsText("tableName")).containsExactly("legacy_user");
            assertThat(get("/sys/import-data/scan-table-changes?dbName=other_schema").size()).isZero();

            ResponseEntity<String> script = rest.getForEntity("/sys/import-data/compare-and-generate-script?services=demo-iam", String.class);
            assertThat(script.getHeaders().getContentDisposition().getFilename()).isEqualTo("demo-iam.sql");
            // The script uses the type from addColumn and is served as a download named after the
            // service. It is plain SQL, without the JSON result wrapper.
            assertThat(script.getBody()).contains("ALTER TABLE helper_it_iam.demo_user ADD phone VARCHAR(32)")
                    .contains("DROP TABLE helper_it_iam.legacy_user").doesNotContain("success");
            // Generating the script does not apply it to the schema.
            assertThat(columns("helper_it_iam", "demo_user")).doesNotContain("phone");

            // legacy_user 不存在，没有数据可备份
            String backup = rest.postForObject("/sys/import-data/backup-tables", changes, String.class);
            assertThat(Files.readString(Paths.get(backup)))
                    .isEqualTo("INSERT INTO `helper_it_iam`.`demo_user` (`id`, `name`, `email`) VALUES (1, 'admin', NULL);\n");
        } finally {
            // Deleting in finally keeps the pending changeset out of later tests even when an
            // assertion fails.
            Files.delete(pending);
        }
    }
}
