/*
 * Drives the installer's schema work for each service. Services come from the shared XmlUtils
 * mapping, loaded at startup from the script root. Each service's database url is derived from the
 * generator datasource by swapping in the service's schema, and its script directory is
 * root/name/data or root/name/groovy. Every operation builds one LiquibaseExecutor per service and
 * runs, previews or lists changelogs with it. Table scans collect the tables touched by pending
 * changeSets, and backups dump the current rows of those tables as INSERT statements into a
 * timestamped file.
 */
package org.torraro.helper.generator.installer.service.impl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import liquibase.change.Change;
import liquibase.change.ChangeFactory;
import liquibase.changelog.ChangeSet;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.torraro.helper.generator.core.config.CoreConfigProperties;
import org.torraro.helper.generator.core.config.InstallerConfigProperties;
import org.torraro.helper.generator.core.domain.entity.Mapping;
import org.torraro.helper.generator.core.infra.liquibase.LiquibaseExecutor;
import org.torraro.helper.generator.core.infra.util.JDBCUtils;
import org.torraro.helper.generator.core.infra.util.XmlUtils;
import org.torraro.helper.generator.core.infra.websocket.WebSocketServer;
import org.torraro.helper.generator.installer.constant.LiquibaseChangeTableEnum;
import org.torraro.helper.generator.installer.dto.DataSourceDTO;
import org.torraro.helper.generator.installer.dto.TableChangeDTO;
import org.torraro.helper.generator.installer.service.ImportDataService;
import org.torraro.helper.generator.installer.utils.CheckedServiceUtil;

/**
 * 按服务执行 liquibase 脚本、生成待执行脚本、扫描与备份变动表
 */
@Service
public class ImportDataServiceImpl implements ImportDataService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImportDataServiceImpl.class);

    private static final String DATA = "data";

    private static final String GROOVY = "groovy";

    /**
     * 变动表名所在的 change 参数，依次查找
     */
    private static final String[] TABLE_PARAMETERS = {"tableName", "oldTableName", "baseTableName"};

    /**
     * Connection url of the generator datasource; everything up to its database segment, and its
     * query string, is reused for every service database.
     */
    @Value("${spring.datasource.dynamic.datasource.gen.url}")
    private String url;

    @Value("${spring.datasource.dynamic.datasource.gen.username}")
    private String username;

    @Value("${spring.datasource.dynamic.datasource.gen.password}")
    private String password;

    @Autowired
    private CoreConfigProperties coreConfigProperties;

    @Autowired
    private InstallerConfigProperties installerConfigProperties;

    @Autowired
    private BuildProperties buildProperties;

    /**
     * 启动时读取服务映射文件
     */
    @PostConstruct
    public void loadMapping() {
        // Runs once after injection. A missing mapping.xml leaves the service lists empty, while a
        // malformed one throws and fails startup.
        XmlUtils.loadMapping(basicPath() + File.separator + "mapping.xml");
    }

    @Override
    public List<Mapping> getDataServices() {
        // Only services that have a data directory under the script root are offered.
        return servicesWithDir(DATA);
    }

    @Override
    public List<Mapping> getGroovyServices() {
        return servicesWithDir(GROOVY);
    }

    @Override
    public boolean importData(List<String> serverNames, boolean init) throws Exception {
        for (String name : serverNames) {
            // An unknown name throws when its turn comes, after earlier services in the list have
            // already been updated. With init true, every object in the schema is dropped before
            // the first changelog runs.
            executor(requireMapping(name), serviceDir(name, DATA)).execute(init);
        }
        return true;
    }

    @Override
    public boolean selfData(List<String> serviceList, String schema) throws Exception {
        for (String name : serviceList) {
            // The schema argument is passed as the changelog directory for every listed service,
            // while the database comes from each service's own mapping.
            executor(requireMapping(name), schema).execute(false);
        }
        return true;
    }

    @Override
    public boolean updateGroovy(List<String> serverNames, boolean isCover) throws Exception {
        for (String name : serverNames) {
            executor(requireMapping(name), serviceDir(name, GROOVY)).execute(isCover);
        }
        // Reached only after every executor has succeeded, so a failure records no names.
        CheckedServiceUtil.setCheckedServices(serverNames);
        return true;
    }

    @Override
    public boolean selfGroovy(List<String> serviceList, boolean isCover, String selfSchema) throws Exception {
        for (String name : serviceList) {
            // selfSchema is passed as the changelog directory for every listed service; isCover
            // drops the schema's objects before the first changelog.
            executor(requireMapping(name), selfSchema).execute(isCover);
        }
        CheckedServiceUtil.setCheckedServices(serviceList);
        return true;
    }

    @Override
    public String getVersion() {
        return buildProperties.getVersion();
    }

    @Override
    public void generateScript(List<String> server, HttpServletResponse response) throws IOException {
        // All executors are built first, so an unknown service fails before any header or output
        // is written.
        List<LiquibaseExecutor> executors = new ArrayList<>();
        for (String name : server) {
            executors.add(executor(requireMapping(name), serviceDir(name, GROOVY)));
        }
        response.setContentType("application/sql;charset=UTF-8");
        // The download name joins the service names with underscores; for example, services a and
        // b give a_b.sql.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + String.join("_", server) + ".sql\"");
        Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
        try {
            for (LiquibaseExecutor executor : executors) {
                // Each executor writes the pending SQL for its own database into the same stream,
                // in list order.
                executor.generateSql(writer);
            }
        } catch (Exception e) {
            // Liquibase errors are wrapped because this method declares only IOException.
            throw new IOException("生成脚本失败：" + e.getMessage(), e);
        } finally {
            // 关闭输出，文件中只有 sql
            writer.close();
        }
    }

    @Override
    public String getWebSocketUrl() {
        // Keeps the host, port and context path of the current request, replaces the scheme with
        // ws and appends the endpoint path.
        return ServletUriComponentsBuilder.fromCurrentContextPath().scheme("ws").path(WebSocketServer.PATH).toUriString();
    }

    @Override
    public DataSourceDTO reconstructDsInfo(Mapping mapping) {
        String address = StringUtils.substringBefore(url, "?");
        int databaseStart = address.indexOf('/', address.indexOf("//") + 2);
        address = databaseStart < 0 ? address + "/" : address.substring(0, databaseStart + 1);
        // The query string is copied unchanged, so every service database gets the same driver
        // options.
        String params = url.contains("?") ? "?" + StringUtils.substringAfter(url, "?") : "";
        // All services share the generator datasource's username and password.
        return new DataSourceDTO().setDbUrl(address + mapping.getSchema() + params).setUsername(username).setPassword(password);
    }

    @Override
    public List<TableChangeDTO> scanTableChanges(String dbName, String description) {
        // The LinkedHashSet keeps the order in which entries are first seen and drops entries that
        // TableChangeDTO.equals treats as equal.
        Set<TableChangeDTO> result = new LinkedHashSet<>();
        for (Mapping mapping : getGroovyServices()) {
            // A blank dbName scans every groovy service; otherwise only a service whose schema
            // matches exactly is scanned.
            if (StringUtils.isNotBlank(dbName) && !dbName.equals(mapping.getSchema())) {
                continue;
            }
            List<ChangeSet> changeSets;
            try {
                // Listing compares the changelogs with the database's history and applies no
                // changeSet.
                changeSets = executor(mapping, serviceDir(mapping.getName(), GROOVY)).listUnrunChangeSets();
            } catch (Exception e) {
                throw new IllegalStateException(mapping.getName() + "扫描变动失败：" + e.getMessage(), e);
            }
            for (ChangeSet changeSet : changeSets) {
                // The description filter is a substring match; a changeSet with a null description
                // never matches a non-blank filter.
                if (StringUtils.isNotBlank(description) && !StringUtils.contains(changeSet.getDescription(), description)) {
                    continue;
                }
                for (Change change : changeSet.getChanges()) {
                    String tableName = tableName(change);
                    // A change is kept only if it names a table and LiquibaseChangeTableEnum
                    // accepts its serialized change name; both conditions must hold.
                    if (tableName != null && LiquibaseChangeTableEnum.checkCommandExists(change.getSerializedObjectName())) {
                        result.add(new TableChangeDTO().setDbName(mapping.getSchema()).setServiceName(mapping.getName())
                                .setTableName(tableName).setChangeSetId(changeSet.getId())
                                .setAuthor(changeSet.getAuthor()).setDescription(changeSet.getDescription()));
                    }
                }
            }
        }
        return new ArrayList<>(result);
    }

    @Override
    public String backupTables(List<TableChangeDTO> schemaList) {
        File dir = new File(installerConfigProperties.getBackupDir());
        // The result of mkdirs is ignored; if the directory still does not exist, opening the file
        // throws IOException, which is reported as a backup failure.
        dir.mkdirs();
        // The millisecond timestamp in the name keeps successive backups apart.
        File file = new File(dir, "backup_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".sql");
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            for (TableChangeDTO table : schemaList) {
                // Each table is resolved to its service by schema through MAPPING_MAP, so its rows
                // are read through that service's own database.
                Mapping mapping = XmlUtils.MAPPING_MAP.get(table.getDbName());
                if (mapping == null) {
                    throw new IllegalArgumentException(table.getDbName() + "找不到对应服务");
                }
                backupTable(reconstructDsInfo(mapping), table, writer);
            }
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("备份失败：" + e.getMessage(), e);
        }
        // Returns the absolute, normalised path so the caller can find the file regardless of the
        // working directory.
        String path = file.toPath().toAbsolutePath().normalize().toString();
        LOGGER.info("备份文件：{}", path);
        return path;
    }

    private void backupTable(DataSourceDTO dataSource, TableChangeDTO table, Writer writer) throws SQLException, IOException {
        // One connection per table. Try-with-resources skips closing a null resource, so the null
        // check below can raise the clearer error.
        try (Connection connection = JDBCUtils.getJdbcConnection(dataSource.getDbUrl(), dataSource.getUsername(), dataSource.getPassword())) {
            if (connection == null) {
                throw new IllegalStateException(dataSource.getDbUrl() + "连接失败");
            }
            // Looks the table up with the schema as catalog and the table name as pattern; no
            // matching row means the table does not exist yet.
            try (ResultSet tables = connection.getMetaData().getTables(table.getDbName(), null, table.getTableName(), null)) {
                if (!tables.next()) {
                    // 尚未创建的表（例如待执行的 changeSet 中新建的表）没有数据可备份
                    LOGGER.warn("表不存在，跳过备份：{}.{}", table.getDbName(), table.getTableName());
                    return;
                }
            }
            // Schema and table are quoted with backticks, the identifier quoting used by MySQL.
            String target = "`" + table.getDbName() + "`.`" + table.getTableName() + "`";
            try (Statement statement = connection.createStatement();
                 ResultSet rs = statement.executeQuery("select * from " + target)) {
                ResultSetMetaData metaData = rs.getMetaData();
                List<String> columns = new ArrayList<>();
                // JDBC column indexes start at 1, so the loop runs from 1 to the column count.
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    columns.add("`" + metaData.getColumnName(i) + "`");
                }
                String insert = "INSERT INTO " + target + " (" + String.join(", ", columns) + ") VALUES (";
                while (rs.next()) {
                    List<String> values = new ArrayList<>();
                    for (int i = 1; i <= columns.size(); i++) {
                        values.add(toSqlValue(rs.getObject(i)));
                    }
                    // Writes one statement per row, ending with a semicolon and a newline, for
                    // example INSERT INTO `s`.`t` (`id`, `name`) VALUES (1, 'a');
                    writer.write(insert + String.join(", ", values) + ");\n");
                }
            }
        }
    }

    /**
     * Renders a JDBC value as a SQL literal. NULL, numbers and booleans are written bare; byte
     * arrays become hex; everything else, dates included, is quoted text taken from toString.
     */
    private String toSqlValue(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof byte[]) {
            // For the bytes 1 and 255 this gives X'01ff'.
            return "X'" + HexFormat.of().formatHex((byte[]) value) + "'";
        }
        // Backslashes are doubled first and then single quotes, so it's becomes 'it''s' and a\b
        // becomes 'a\\b'.
        return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    private String tableName(Change change) {
        // Reads the change's declared parameters by name through Liquibase's ChangeFactory.
        Map<String, Object> parameters = ChangeFactory.getInstance().getParameters(change);
        for (String parameter : TABLE_PARAMETERS) {
            Object tableName = parameters.get(parameter);
            if (tableName != null) {
                return tableName.toString();
            }
        }
        return null;
    }

    private LiquibaseExecutor executor(Mapping mapping, String dir) {
        // Each call derives a fresh url and builds a new executor; nothing is cached between
        // requests.
        DataSourceDTO dataSource = reconstructDsInfo(mapping);
        return new LiquibaseExecutor().setDsUrl(dataSource.getDbUrl()).setDsUserName(dataSource.getUsername())
                .setDsPassword(dataSource.getPassword()).setDefaultDir(dir);
    }

    private Mapping requireMapping(String name) {
        // Looks the name up in the shared mapping and fails with the name when it is unknown.
        Mapping mapping = XmlUtils.SERVICE_MAPPING.get(name);
        if (mapping == null) {
            throw new IllegalArgumentException(name + "找不到对应服务");
        }
        return mapping;
    }

    private List<Mapping> servicesWithDir(String type) {
        // Keeps the MAPPING_LIST order and checks the filesystem on every call, so a directory
        // added later is picked up without a reload.
        return XmlUtils.MAPPING_LIST.stream().filter(m -> new File(serviceDir(m.getName(), type)).isDirectory())
                .collect(Collectors.toList());
    }

    private String serviceDir(String name, String type) {
        // For root r, service a and type groovy, this gives r/a/groovy on a system whose separator
        // is a slash.
        return basicPath() + File.separator + name + File.separator + type;
    }

    private String basicPath() {
        // Read from the bound properties on every call rather than copied at startup.
        return coreConfigProperties.getUpgrade().getScriptExecuteBasicPath();
    }
}
