/*
 * Runs, previews or lists the Liquibase changelogs found under one directory against one database.
 * Callers set the url, the credentials and the directory with the chained setters, then call one
 * public operation. Each operation passes a lambda to withEachChangeLog. That method collects the
 * changelog files in sorted relative-path order and opens one JDBC connection. It then builds a
 * fresh Liquibase for each changelog over that shared Database and closes the Database at the end.
 * A flag marks the first changelog, so a drop-all happens once, before any update.
 */
package org.torraro.helper.generator.core.infra.liquibase;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.UnknownChangelogFormatException;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.ResourceAccessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torraro.helper.generator.core.infra.util.JDBCUtils;
import org.torraro.helper.generator.installer.liquibase.CusFileSystemResourceAccessor;

/**
 * liquibase 执行器：对一个数据源执行目录下的全部 changelog
 */
public class LiquibaseExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(LiquibaseExecutor.class);

    private String dsUrl;

    private String dsUserName;

    private String dsPassword;

    /**
     * changelog 目录
     */
    private String defaultDir;

    /**
     * 按路径顺序执行目录下的每个 changelog
     *
     * @param dropAll 为 true 时先删除 schema 中的全部对象，再由脚本重建
     * @throws Exception 执行失败
     */
    public void execute(boolean dropAll) throws Exception {
        withEachChangeLog((liquibase, first) -> {
            // Dropping only before the first changelog matters: a later drop would erase the
            // objects that earlier changelogs had just created in this run.
            if (dropAll && first) {
                liquibase.dropAll();
            }
            liquibase.update(new Contexts());
        });
    }

    /**
     * 生成尚未执行的 changeSet 的 sql，不在数据库上执行
     *
     * @param writer sql 输出
     * @throws Exception 生成失败
     */
    public void generateSql(Writer writer) throws Exception {
        // The same writer goes to every changelog in turn, so one output holds the pending SQL of
        // all of them in path order; it is not closed here.
        withEachChangeLog((liquibase, first) -> liquibase.update(new Contexts(), writer));
    }

    /**
     * 尚未执行的 changeSet
     *
     * @return changeSet 列表，按 changelog 路径顺序
     * @throws Exception 读取失败
     */
    public List<ChangeSet> listUnrunChangeSets() throws Exception {
        List<ChangeSet> changeSets = new ArrayList<>();
        // The list grows across changelogs, and an exception from any changelog aborts the whole
        // listing.
        withEachChangeLog((liquibase, first) -> changeSets.addAll(liquibase.listUnrunChangeSets(new Contexts(), new LabelExpression())));
        return changeSets;
    }

    private void withEachChangeLog(ChangeLogAction action) throws Exception {
        // Made absolute so the accessor root and the paths relativized against it in
        // listChangeLogs agree.
        File dir = new File(defaultDir).getAbsoluteFile();
        ResourceAccessor accessor = new CusFileSystemResourceAccessor(dir.getPath());
        List<String> changeLogs = listChangeLogs(dir.toPath(), accessor);
        Connection connection = JDBCUtils.getJdbcConnection(dsUrl, dsUserName, dsPassword);
        // getJdbcConnection logs the error and returns null instead of throwing; this check turns
        // that null into an exception before any changelog runs.
        if (connection == null) {
            throw new IllegalStateException("数据库连接失败：" + dsUrl);
        }
        Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection));
        try {
            boolean first = true;
            for (String changeLog : changeLogs) {
                LOGGER.info("执行changelog：{}/{}", dir, changeLog);
                action.apply(new Liquibase(changeLog, accessor, database), first);
                first = false;
            }
        } finally {
            // Runs even when an action throws, releasing the one connection that every Liquibase
            // instance of this call shared.
            database.close();
        }
    }

    private List<String> listChangeLogs(Path dir, ResourceAccessor accessor) throws Exception {
        if (!Files.isDirectory(dir)) {
            throw new IllegalArgumentException("目录不存在：" + dir);
        }
        List<String> changeLogs = new ArrayList<>();
        // Walks subdirectories as well. Paths become relative strings with forward slashes and are
        // sorted as text, so a/2.xml runs before b/1.xml, and 10.xml runs before 9.xml.
        try (Stream<Path> paths = Files.walk(dir)) {
            for (String path : paths.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace(File.separatorChar, '/'))
                    .sorted().collect(Collectors.toList())) {
                try {
                    // Asking the factory for a parser is used only as a format test; a file no
                    // parser accepts is logged and skipped instead of failing the run.
                    ChangeLogParserFactory.getInstance().getParser(path, accessor);
                    changeLogs.add(path);
                } catch (UnknownChangelogFormatException e) {
                    LOGGER.warn("跳过非changelog文件：{}", path);
                }
            }
        }
        return changeLogs;
    }

    public LiquibaseExecutor setDsUrl(String dsUrl) {
        this.dsUrl = dsUrl;
        return this;
    }

    public LiquibaseExecutor setDsUserName(String dsUserName) {
        this.dsUserName = dsUserName;
        return this;
    }

    public LiquibaseExecutor setDsPassword(String dsPassword) {
        this.dsPassword = dsPassword;
        return this;
    }

    public LiquibaseExecutor setDefaultDir(String defaultDir) {
        this.defaultDir = defaultDir;
        return this;
    }

    /**
     * 对一个 changelog 的操作
     */
    private interface ChangeLogAction {

        void apply(Liquibase liquibase, boolean first) throws Exception;
    }
}
