/*
 * Runs data repairs kept under the configured fix directory, and lists that directory either as
 * names or as a two-level tree. dataUpdate first confirms that the requested path stays inside
 * fixDir. Names containing mysql, oracle or sqlserver then go to an XML script file; all others go
 * to Liquibase, using the data source of the mapping found from the last path segment. XML scripts
 * are grouped per service and run by ascending order value. They run through the mapper after a
 * schema switch when the service shares the gen server, and otherwise over a separate JDBC
 * connection. Script failures are logged and become a false result.
 */
package org.torraro.installer.service.impl;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.torraro.helper.generator.core.domain.entity.DataUpdateDTO;
import org.torraro.helper.generator.core.domain.entity.Mapping;
import org.torraro.helper.generator.core.infra.util.FileCodeUtils;
import org.torraro.helper.generator.core.infra.util.XmlUtils;
import org.torraro.helper.generator.installer.dto.DataSourceDTO;
import org.torraro.helper.generator.installer.dto.ServiceDTO;
import org.torraro.helper.generator.installer.execute.SqlExecutor;
import org.torraro.helper.generator.installer.liquibase.LiquibaseExecutor;
import org.torraro.helper.generator.installer.mapper.UpdateDataMapper;
import org.torraro.helper.generator.installer.service.ImportDataService;
import org.torraro.helper.generator.installer.service.UpdateDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("installerUpdateDataServiceImpl")
public class UpdateDataServiceImpl implements UpdateDataService {
    private static final Logger logger = LoggerFactory.getLogger(UpdateDataServiceImpl.class);
    private static final String TYPE_GROOVY = "groovy";

    /**
     * JDBC URL of the gen data source. executeByType compares the part before '?' with each
     * service URL to choose between the mapper path and the JDBC path.
     */
    @Value("${spring.datasource.dynamic.datasource.gen.url}")
    private String url;

    @Value("${spring.datasource.dynamic.datasource.gen.username}")
    private String username;

    @Value("${spring.datasource.dynamic.datasource.gen.password}")
    private String password;

    @Value("${spring.datasource.dynamic.datasource.gen.driver-class-name}")
    private String driver;

    /**
     * Root of all repair material. Every version passed to dataUpdate is resolved under it and
     * must not resolve outside it.
     */
    @Value("${installer.fixDir}")
    private String fixDir;

    /**
     * Shared static table from XmlUtils. executeByType looks up XML entry keys here, and
     * getSelectedSchema falls back to it.
     */
    private Map<String, Mapping> serviceMappingMap = XmlUtils.SERVICE_MAPPING;

    /**
     * Checked before serviceMappingMap when getSelectedSchema resolves the last path segment of a
     * version.
     */
    private Map<String, Mapping> schemaMappingMap = XmlUtils.MAPPING_MAP;

    @Autowired
    private UpdateDataMapper updateDataMapper;

    @Autowired
    private ImportDataService importDataService;

    @Override
    public List<String> listServiceUpgrade() {
        return FileCodeUtils.getDirectoryFile(fixDir);
    }

    /**
     * The version is a relative path, e.g. "1.5/torraro_platform" becomes
     * fixDir/1.5/torraro_platform. Returns true only when the chosen route reported no failure.
     */
    @Override
    public boolean dataUpdate(String version) {
        String dataUpdatePath = fixDir + File.separator + version;
        // The canonical-path check runs before anything is read, so a version such as "../x" that
        // resolves outside fixDir is refused with false.
        if (!isUnderFixDir(dataUpdatePath)) {
            logger.error("数据修复路径不在修复目录内：{}", version);
            return false;
        }
        //判断是不是通过xml 修复
        if (version.contains("mysql") || version.contains("oracle") || version.contains("sqlserver")) {
            dataUpdatePath = dataUpdatePath + ".xml";
            // Keys of this map are later looked up in serviceMappingMap. A null or empty result
            // stops here with false.
            Map<String, List<DataUpdateDTO>> map = XmlUtils.getSchemaData(dataUpdatePath);
            if (CollectionUtils.isEmpty(map)) {
                logger.error("数据修复文件为空");
                return false;
            }
            // Any exception from executeByType becomes false, including an SQLException raised
            // while closing a JDBC connection.
            try {
                return executeByType(map);
            } catch (Exception e) {
                logger.error("数据修复失败：{}", e.getMessage());
                return false;
            }
        }
        //liquibase 方式修复
        Mapping mapping = getSelectedSchema(version);
        //如果是多数据源修复多数据源部分
        DataSourceDTO dataSourceDTO = importDataService.reconstructDsInfo(mapping);
        LiquibaseExecutor liquibaseExecutor = new LiquibaseExecutor();
        liquibaseExecutor.setDsUrl(dataSourceDTO.getDbUrl());
        liquibaseExecutor.setDsUserName(dataSourceDTO.getUsername());
        liquibaseExecutor.setDsPassword(dataSourceDTO.getPassword());
        // The directory itself, without any .xml suffix, is given to Liquibase as its default
        // directory.
        liquibaseExecutor.setDefaultDir(dataUpdatePath);
        try {
            liquibaseExecutor.execute(false);
            return true;
        } catch (Exception e) {
            logger.error("数据修复失败：{}", e.getMessage());
            return false;
        }
    }

    /**
     * Comparing canonical files resolves ".." segments and symbolic links before the check.
     * Path.startsWith matches whole name elements, so a base of "/data/fix" does not accept
     * "/data/fix2/x". An IOException while resolving counts as outside.
     */
    private boolean isUnderFixDir(String path) {
        try {
            File base = new File(fixDir + File.separator).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return target.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            return false;
        }
    }

    private Mapping getSelectedSchema(String version) {
        // Only the last segment is looked up, e.g. "1.5/torraro_platform" gives "torraro_platform"; a
        // version without "/" becomes "". Schema mappings win over service mappings.
        version = StringUtils.substringAfterLast(version, "/");
        //为空再从service里面取
        Mapping mapping = schemaMappingMap.get(version);
        if (mapping == null) {
            mapping = serviceMappingMap.get(version);
        }
        if (mapping == null) {
            throw new RuntimeException(version + "找不到对应schema");
        }
        return mapping;
    }

    /**
     * Lists fixDir through FileCodeUtils and turns the returned names into the two-level tree
     * built by buildTree.
     */
    @Override
    public List<ServiceDTO> treeServiceUpgrade() {
        List<String> dirList = FileCodeUtils.getDirectoryOrFile(fixDir, true);
        return buildTree(dirList);
    }


    /**
     * 建树
     *
     * @param dirList 二级目录
     * @return 树结构
     */
    private List<ServiceDTO> buildTree(List<String> dirList) {
        // A null or empty list yields a new empty list.
        if (!CollectionUtils.isEmpty(dirList)) {
            List<ServiceDTO> dtoList = new ArrayList<>(dirList.size());
            // One counter is shared by parents and children, so ids are unique across the whole
            // tree and follow visiting order. For dirs a (holding x.xml and y) and b, the ids are
            // a=1, x=2, y=3, b=4.
            AtomicInteger idCounter = new AtomicInteger();
            for (String dir : dirList) {
                ServiceDTO serviceDTO = new ServiceDTO();
                serviceDTO.setId(String.valueOf(idCounter.incrementAndGet()));
                serviceDTO.setField("原版本:" + dir);
                serviceDTO.setTitle(dir);

                //建立子树获取第3级目录
                List<String> fileList = FileCodeUtils.getDirectoryOrFile(fixDir + File.separator + dir, false);
                // A directory with no entries keeps its children unset rather than getting an
                // empty list.
                if (!CollectionUtils.isEmpty(fileList)) {
                    List<ServiceDTO.Children> childrenList = new ArrayList<>(fileList.size());
                    for (String file : fileList) {
                        ServiceDTO.Children children = new ServiceDTO.Children();
                        children.setId(String.valueOf(idCounter.incrementAndGet()));
                        // An entry with a dot is shown as a file, titled by the text before its
                        // first dot, so "fix.v2.xml" gets the title "fix". Other entries are shown
                        // as directories under their full name.
                        if (file.contains(".")) {
                            children.setField("数据修复文件:" + file);
                            children.setTitle(file.split("\\.")[0]);
                        } else {
                            children.setField("数据修复目录:" + file);
                            children.setTitle(file);
                        }
                        childrenList.add(children);
                    }
                    serviceDTO.setChildren(childrenList);
                }
                dtoList.add(serviceDTO);
            }
            return dtoList;
        }
        return new ArrayList<>();
    }

    /**
     * 按schema 修复
     * 可能出现多数据源，按实际数据源执行
     * 按顺序号的顺序执行
     *
     * @param map 数据
     * @return true/false
     */
    private boolean executeByType(Map<String, List<DataUpdateDTO>> map) throws SQLException, RuntimeException {
        // res starts true and is threaded through doExecute and jdbcExecute. Each returns false on
        // its own failure and otherwise hands back the value it received, so one failed service
        // keeps the overall result false while later services still run.
        boolean res = true;
        // Services run in the map's iteration order; only the scripts inside each service are
        // sorted by order.
        for (Map.Entry<String, List<DataUpdateDTO>> entry : map.entrySet()) {
            Mapping mapping = serviceMappingMap.get(entry.getKey());
            // An unknown key is logged and skipped, marking the result false without stopping the
            // loop.
            if (mapping == null) {
                logger.error("找不到{}的映射关系", entry.getKey());
                res = false;
                continue;
            }
            DataSourceDTO dataSourceDTO = importDataService.reconstructDsInfo(mapping);
            logger.info(entry.getKey() + "修复开始");
            //按逻辑顺序执行修复脚本
            if (StringUtils.equals(StringUtils.substringBefore(url, "?"),
                    StringUtils.substringBefore(dataSourceDTO.getDbUrl(), "?").replace(mapping.getSchema(), ""))) {
                //使用访问用户执行
                res = doExecute(mapping.getSchema(), entry.getValue(), res);
            } else {
                // Otherwise a separate connection is opened with the service's own URL and
                // credentials.
                res = jdbcExecute(entry.getValue(), dataSourceDTO, res);
            }
            logger.info(entry.getKey() + "修复完成");
        }
        return res;
    }

    /**
     * 单独执行ddl
     *
     * @param value   数据
     * @param dataSourceDTO 数据源
     * @param res     结果
     * @return true/false
     * @throws SQLException sql异常
     */
    private boolean jdbcExecute(List<DataUpdateDTO> value, DataSourceDTO dataSourceDTO, boolean res) throws SQLException {
        SqlExecutor sqlExecutor = new SqlExecutor(dataSourceDTO.getDbUrl(),
                dataSourceDTO.getUsername(),
                dataSourceDTO.getPassword(),
                null);
        Connection connection = sqlExecutor.getConnection();
        // A null connection ends the call with false before any script runs, whatever the incoming
        // res was.
        if (connection == null) {
            logger.error("数据修复脚本执行失败：{}连接失败", dataSourceDTO.getDbUrl());
            return false;
        }
        // Sorts the caller's list in place, so scripts run by ascending order value.
        value.sort(Comparator.comparing(DataUpdateDTO::getOrder));
        try {
            for (DataUpdateDTO content : value) {
                // Content is split on each ';', and blank pieces, such as the text after a
                // trailing ';', are dropped before execution.
                List<String> sqls = Arrays.asList(content.getContent().split(";"));
                sqls = sqls.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
                // A false result for one DTO marks the outcome false while later DTOs still run.
                // An SQLException instead skips all remaining DTOs.
                boolean result = sqlExecutor.execute(sqls, connection);
                if (!result) {
                    res = false;
                }
            }
        } catch (SQLException e) {
            logger.error("数据修复脚本执行失败：{}", e.getMessage());
            res = false;
        } finally {
            // The connection is closed on every path once obtained. A failure while closing
            // propagates as SQLException.
            connection.close();
        }
        return res;
    }


    /**
     * 按key排序
     *
     * @param map    map
     * @param isDesc 顺序/逆序
     * @param <K>    key
     * @param <V>    value
     * @return 排序后的map
     */
    private <K extends Comparable<? super K>, V> Map<K, V> sortByKey(Map<K, V> map, boolean isDesc) {
        // LinkedHashMap keeps the order of insertion, so iteration follows the sorted keys. For
        // example, keys b, a, c give a, b, c, or c, b, a when isDesc is true.
        Map<K, V> result = new LinkedHashMap<>();
        if (isDesc) {
            map.entrySet().stream()
                    .sorted(Map.Entry.<K, V>comparingByKey().reversed())
                    .forEachOrdered(e -> result.put(e.getKey(), e.getValue()));
        } else {
            map.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEachOrdered(e -> result.put(e.getKey(), e.getValue()));
        }
        return result;
    }

    /**
     * 使用mybatis 执行
     *
     * @param schema   修复的schema
     * @param contents 修复的内容
     * @param result   之前的执行结果
     * @return true/false
     */
    private boolean doExecute(String schema, List<DataUpdateDTO> contents, boolean result) {
        // The flag is an AtomicBoolean because it is set inside the forEach lambda, which cannot
        // assign a plain local variable.
        AtomicBoolean res = new AtomicBoolean(true);
        // The schema is switched once before any content runs. If the switch fails, nothing
        // executes and false is returned regardless of the incoming result.
        try {
            //切换schema
            updateDataMapper.useSchema(schema);
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        }
        // Sorted in place so contents run by ascending order value.
        contents.sort(Comparator.comparing(DataUpdateDTO::getOrder));
        contents.forEach(content -> {
            //先分别执行select 和 ddl
            List<String> sqls = Arrays.asList(content.getContent().split(";"));
            // Selected values live only for this one DTO, so a placeholder cannot use a value
            // selected in another DTO.
            Map<String, String> map = new HashMap<>();
            // Within one DTO, every SELECT runs before any other statement, whatever their textual
            // order. A piece counts as a select when its trimmed, lower-cased text starts with
            // "select".
            List<String> selectSqls = sqls.stream().filter(s -> StringUtils.startsWith(s.toLowerCase().trim(), "select")).collect(Collectors.toList());
            //select mapper
            for (String sql : selectSqls) {
                Map<String, String> valueMap = null;
                try {
                    // The returned map is merged into map, and a later select overwrites an
                    // earlier one's value for the same key. A failing select marks the result
                    // false but does not stop the DTO.
                    valueMap = updateDataMapper.selectValues(sql);
                } catch (Exception e) {
                    res.set(false);
                    logger.error(e.getMessage());
                }
                if (!CollectionUtils.isEmpty(valueMap)) {
                    map.putAll(valueMap);
                }
            }
            List<String> ddlSqls = sqls.stream()
                    .filter(s -> !StringUtils.startsWith(s.toLowerCase().trim(), "select")).collect(Collectors.toList());
            //用select 查询的值替换 #{key} 占位符
            for (String sql : ddlSqls) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Each #{key} matching a selected key is replaced textually by its value. For
                    // example, {id: 42} turns "delete from t where id=#{id}" into "delete from t
                    // where id=42". A null value becomes the text null, and placeholders with no
                    // matching key stay as they are.
                    sql = sql.replace("#{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
                }
                // Skips pieces that are empty after trimming, such as the one after a trailing
                // ';'.
                if (sql.trim().length() > 0) {
                    logger.info("修复脚本：" + sql);
                    try {
                        // Each statement runs on its own, so a failure is logged and the following
                        // statements still run.
                        updateDataMapper.ddlExecute(sql);
                    } catch (Exception e) {
                        res.set(false);
                        logger.error(e.getMessage());
                    }
                }
            }
        });

        // Any failure in this call forces false; otherwise the caller's earlier result is returned
        // unchanged.
        if (!res.get()) {
            return false;
        }
        return result;
    }
}
