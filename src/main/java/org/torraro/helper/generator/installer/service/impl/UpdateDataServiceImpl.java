/*
 * Applies data-fix files from the configured fix directory and lists that directory for display.
 * dataUpdate picks a path by the text after the last underscore. Database-named files are parsed
 * into per-key statement lists and run by executeByType. executeByType uses the shared mapper when
 * the target is a MySQL schema on the gen datasource's server, and a fresh JDBC connection
 * otherwise. Other names are resolved to a mapping and run through a Liquibase executor. Mapping
 * lookups go through the maps held by XmlUtils.
 */
package org.torraro.helper.generator.installer.service.impl;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import org.torraro.helper.generator.core.config.InstallerConfigProperties;
import org.torraro.helper.generator.core.domain.entity.DataUpdateDTO;
import org.torraro.helper.generator.core.domain.entity.Mapping;
import org.torraro.helper.generator.core.infra.liquibase.LiquibaseExecutor;
import org.torraro.helper.generator.core.infra.util.FileCodeUtils;
import org.torraro.helper.generator.core.infra.util.XmlUtils;
import org.torraro.helper.generator.installer.dto.DataSourceDTO;
import org.torraro.helper.generator.installer.dto.ServiceDTO;
import org.torraro.helper.generator.installer.execute.ProcedureExecutor;
import org.torraro.helper.generator.installer.execute.SqlExecutor;
import org.torraro.helper.generator.installer.mapper.UpdateDataMapper;
import org.torraro.helper.generator.installer.service.ImportDataService;
import org.torraro.helper.generator.installer.service.UpdateDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 数据修复
 *
 */
@Service("installerUpdateDataServiceImpl")
public class UpdateDataServiceImpl implements UpdateDataService {

    private static final Logger logger = LoggerFactory.getLogger(UpdateDataServiceImpl.class);

    private static final String TYPE_GROOVY = "groovy";

    /**
     * URL of the gen datasource; executeByType compares it, with the query string dropped, against
     * each target URL to choose the mapper path.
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
     * Holds the map object XmlUtils.SERVICE_MAPPING refers to at construction; executeByType
     * resolves each fix entry's key here, and getSelectedSchema falls back to it.
     */
    private Map<String, Mapping> serviceMappingMap = XmlUtils.SERVICE_MAPPING;

    /**
     * Holds the map object XmlUtils.MAPPING_MAP refers to at construction; getSelectedSchema looks
     * names up here first.
     */
    private Map<String, Mapping> schemaMappingMap = XmlUtils.MAPPING_MAP;

    @Autowired
    private UpdateDataMapper updateDataMapper;

    @Autowired
    private ImportDataService importDataService;

    @Autowired
    private InstallerConfigProperties installerConfigProperties;


    @Override
    public List<String> listServiceUpgrade() {
        return FileCodeUtils.getDirectoryFile(installerConfigProperties.getFixDir());
    }

    /**
     * Returns false instead of throwing for a path outside the fix directory, an empty parsed
     * file, or an execution failure. A name getSelectedSchema cannot resolve still throws a
     * RuntimeException, because that lookup sits outside any try.
     */
    @Override
    public boolean dataUpdate(String sqlFileName) {

        // Without an ".xml" suffix the whole name is kept, so the assert only catches null input.
        // For example, "dir/torraro_mysql.xml" gives fileName "dir/torraro_mysql" and dbType "mysql".
        String fileName = StringUtils.substringBeforeLast(sqlFileName, ".xml");
        Assert.notNull(fileName, "文件名为空，请检查文件是否为xml文件");
        String dbType = StringUtils.substringAfterLast(fileName, "_");

        // With no underscore dbType is empty, so the whole name is used instead; for example
        // "orders" becomes dbType "orders" and goes to the Liquibase branch.
        if (StringUtils.isBlank(dbType)) {
            dbType = fileName;
        }
        // The path is built without the .xml suffix so the Liquibase branch can pass it as the
        // default directory; the database branch appends the suffix afterwards.
        String dataUpdatePath = installerConfigProperties.getFixDir() + File.separator + fileName;
        // Normalization resolves segments such as "..", so a name like "../x_mysql.xml" ends up
        // outside the base and is refused before any file is read.
        if (!isInsideFixDir(dataUpdatePath)) {
            logger.error("数据修复文件路径不在修复目录内：{}", sqlFileName);
            return false;
        }

        //启动mapping关系执行修复
        if (dbType.contains("mysql") || dbType.contains("oracle") || dbType.contains("sqlserver") || dbType.contains("postgres")) {
            dataUpdatePath = dataUpdatePath + ".xml";
            // The result maps each key to its DataUpdateDTO entries; executeByType later resolves
            // every key through serviceMappingMap.
            Map<String, List<DataUpdateDTO>> map = XmlUtils.getSchemaData(dataUpdatePath);
            if (CollectionUtils.isEmpty(map)) {
                logger.error("数据修复文件为空");
                return false;
            }
            try {
                return executeByType(map);
            } catch (Exception e) {
                logger.error("数据修复失败：{}", e.getMessage());
                return false;
            }

        } else {
            // fileName may still carry a directory part; getSelectedSchema keeps only the text
            // after the last slash as its lookup key.
            Mapping mapping = getSelectedSchema(fileName);
            DataSourceDTO dataSourceDTO = importDataService.reconstructDsInfo(mapping);
            // A new executor is created for each call and pointed at the connection details that
            // reconstructDsInfo derives from the mapping.
            LiquibaseExecutor liquibaseExecutor = new LiquibaseExecutor();
            liquibaseExecutor.setDsUrl(dataSourceDTO.getDbUrl());
            liquibaseExecutor.setDsUserName(dataSourceDTO.getUsername());
            liquibaseExecutor.setDsPassword(dataSourceDTO.getPassword());
            liquibaseExecutor.setDefaultDir(dataUpdatePath);
            try{
                liquibaseExecutor.execute(false);
                return true;
            } catch (Exception e){
                logger.error("数据修复失败：{}", e.getMessage());
                return false;
            }
        }

    }

    /**
     * Both paths are made absolute and normalized before Path.startsWith. startsWith compares
     * whole name elements, so a sibling such as "fix-old" does not count as inside "fix".
     */
    private boolean isInsideFixDir(String path) {
        Path base = Paths.get(installerConfigProperties.getFixDir() + File.separator).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        return target.startsWith(base);
    }

    /**
     * Only the text after the last "/" is the key, e.g. "v1/orders" becomes "orders". MAPPING_MAP
     * takes priority over SERVICE_MAPPING, and a name found in neither throws.
     */
    private Mapping getSelectedSchema(String version) {
        version = StringUtils.substringAfterLast(version, "/");
        Mapping mapping = schemaMappingMap.get(version);
        if (mapping == null) {
            mapping = serviceMappingMap.get(version);
        }
        if(mapping == null){
            throw new RuntimeException(version + "找不到对应schema");
        }
        return mapping;
    }

    @Override
    public List<ServiceDTO> treeServiceUpgrade() {
        //第一步获取目录
        List<String> dirList = FileCodeUtils.getDirectoryOrFile(installerConfigProperties.getFixDir(), true);
        //第二步判断是否是目录文件，如果是文件则属于最后一个children,如果是目录，则继续
        return buildTree(dirList);
    }

    /**
     * Builds a two-level tree: each listed entry becomes a node, and the entries inside
     * fixDir/entry become its children. One counter numbers both levels in visit order, so ids are
     * unique; e.g. a directory with two files gets 1, its files 2 and 3, and the next directory 4.
     */
    private List<ServiceDTO> buildTree(List<String> dirList) {
        if (!CollectionUtils.isEmpty(dirList)) {
            List<ServiceDTO> dtoList = new ArrayList<>(dirList.size());
            AtomicInteger idCounter = new AtomicInteger();
            for (String s : dirList) {
                ServiceDTO serviceDTO = new ServiceDTO();
                serviceDTO.setId(idCounter.incrementAndGet() + "");
                serviceDTO.setField("原版本:" + s);
                serviceDTO.setTitle(s);

                List<String> fileList = FileCodeUtils.getDirectoryOrFile(installerConfigProperties.getFixDir() + File.separator + s, false);
                if (!CollectionUtils.isEmpty(fileList)) {
                    List<ServiceDTO.Children> childrenList = new ArrayList<>(fileList.size());
                    for (String f : fileList) {
                        ServiceDTO.Children children = new ServiceDTO.Children();
                        children.setId(idCounter.incrementAndGet() + "");
                        // A dot marks a file, and the title keeps only the text before the first
                        // dot, so "fix.v2.xml" is shown as "fix".
                        if (f.contains(".")) {
                            children.setField("数据修复文件:" + f);
                            children.setTitle(f.split("\\.")[0]);
                        } else {
                            children.setField("数据修复目录:" + f);
                            children.setTitle(f);
                        }
                        childrenList.add(children);
                    }
                    serviceDTO.setChildren(childrenList);
                }
                dtoList.add(serviceDTO);
            }
            return dtoList;
        } else {
            // A null or empty listing gives an empty list instead of null.
            return new ArrayList<>();
        }
    }


    /**
     * Every entry is attempted even after an earlier one fails. res can only change from true to
     * false, so the result is true only if every key resolved and every batch succeeded.
     */
    private boolean executeByType(Map<String, List<DataUpdateDTO>> map) throws SQLException, RuntimeException {
        boolean res = true;
        for (Map.Entry<String, List<DataUpdateDTO>> entry : map.entrySet()) {
            Mapping mapping = serviceMappingMap.get(entry.getKey());
            if (mapping == null) {
                logger.error("找不到{}的映射关系", entry.getKey());
                res = false;
                continue;
            }
            DataSourceDTO dataSourceDTO = importDataService.reconstructDsInfo(mapping);
            logger.info(entry.getKey() + "修复开始");
            if(dataSourceDTO.getDbUrl().contains("mysql") && StringUtils.equals(StringUtils.substringBefore(url, "?"), StringUtils.substringBefore(dataSourceDTO.getDbUrl(), "?").replace(mapping.getSchema(), ""))){
                res = doExecute(mapping.getSchema(), entry.getValue(),res);
            } else {
                res = jdbcExecute(entry.getValue(), dataSourceDTO, res);
            }
            logger.info(entry.getKey() + "修复完成");
        }
        return res;
    }

    /**
     * Opens one connection for the whole batch and closes it in finally; a null connection returns
     * false before anything runs.
     */
    private boolean jdbcExecute(List<DataUpdateDTO> value, DataSourceDTO dataSourceDTO, boolean res) throws SQLException {
        SqlExecutor sqlExecutor = new SqlExecutor(dataSourceDTO.getDbUrl(), dataSourceDTO.getUsername(), dataSourceDTO.getPassword(), null);
        Connection connection = sqlExecutor.getConnection();
        if (connection == null) {
            logger.error("数据修复脚本执行失败：{}连接失败", dataSourceDTO.toString());
            return false;
        }
        // Sorting reorders the caller's list in place, so entries run by ascending order value.
        value.sort(Comparator.comparing(DataUpdateDTO::getOrder));
        List<String> procedureList = new ArrayList<>();
        try{
            for (DataUpdateDTO content : value) {
                // A blank type counts as sql. Content is split on every ";" and blank pieces are
                // dropped, so "a; ;b;" runs "a" and "b".
                if (StringUtils.isBlank(content.getType()) || "sql".equals(content.getType())) {
                    List<String> sqls = Arrays.asList(content.getContent().split(";"));
                    sqls = sqls.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
                    boolean result = sqlExecutor.execute(sqls,connection);
                    if(!result){
                        res = false;
                    }
                } else if ("procedure".equals(content.getType())) {
                    procedureList.add(content.getContent());
                } else {
                    // Entries of any other type are skipped and leave the result unchanged.
                    continue;
                }
            }
            // Procedures run only after all SQL entries, in the sorted order they were collected,
            // on the same connection.
            if (!CollectionUtils.isEmpty(procedureList)) {
                ProcedureExecutor procedureExecutor = new ProcedureExecutor(dataSourceDTO.getDbUrl(), dataSourceDTO.getUsername(), dataSourceDTO.getPassword(), null);
                if (!procedureExecutor.execute(procedureList,connection)) {
                    res = false;
                }
            }
        } catch (SQLException e) {
            logger.error("数据修复脚本执行失败：{}",e.getMessage());
            res = false;
        } finally{
            connection.close();
        }
        return res;
    }

    private <K extends Comparable<? super K>, V> Map<K, V> sortByKey(Map<K, V> map, boolean isDesc) {
        Map<K, V> result = new LinkedHashMap<>();
        if (isDesc)
            map.entrySet().stream().sorted(Map.Entry.<K, V>comparingByKey().reversed()).forEachOrdered(e -> result.put(e.getKey(), e.getValue()));
        else
            map.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEachOrdered(e -> result.put(e.getKey(), e.getValue()));

        return result;
    }

    /**
     * Switches schema through the mapper first; if the switch fails, it returns false before any
     * statement runs. After that every statement is attempted, and each failure is only logged and
     * makes the return value false. With no failures the incoming result is passed through.
     */
    private boolean doExecute(String schema, List<DataUpdateDTO> contents, boolean result) {
        AtomicBoolean res = new AtomicBoolean(true);
        try{
            updateDataMapper.useSchema(schema);
        } catch(Exception e){
            logger.error(e.getMessage());
            return false;
        }
        contents.sort(Comparator.comparing(DataUpdateDTO::getOrder));
        // map is created per entry, so variables read in one entry are not visible to the next.
        contents.forEach(content -> {
            List<String> sqls = Arrays.asList(content.getContent().split(";"));
            Map<String, String> map = new HashMap<>();
            //先执行select脚本获取变量值
            List<String> selectSqls = sqls.stream().filter(s -> StringUtils.startsWith(s.toLowerCase().trim(), "select")).collect(Collectors.toList());
            for (String sql : selectSqls) {
                Map<String, String> valueMap = null;
                try {
                    valueMap = updateDataMapper.selectValues(sql);
                } catch (Exception e) {
                    res.set(false);
                    logger.error(e.getMessage());
                }
                if (!CollectionUtils.isEmpty(valueMap)) {
                    map.putAll(valueMap);
                }
            }

            // 其他脚本
            List<String> ddlSqls = sqls.stream().filter(s -> !StringUtils.startsWith(s.toLowerCase().trim(), "select")).collect(Collectors.toList());
            for (String sql : ddlSqls) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Substitution is plain text: with map {id=7}, "delete from t where id=#{id}"
                    // becomes "... id=7". A null value becomes the text "null", and placeholders
                    // with no match stay as written.
                    sql = sql.replace("#{" + entry.getKey() + "}", entry.getValue() + "");
                }
                // Skips the whitespace-only pieces that splitting leaves, e.g. the newline after a
                // final ";".
                if (sql.trim().length() > 0) {
                    logger.info("修复脚本：" + sql);
                    try{
                        updateDataMapper.ddlExecute(sql);
                    } catch(Exception e){
                        res.set(false);
                        logger.error(e.getMessage());
                    }
                }
            }
        });
        if(!res.get()){
            return false;
        }
        return result;
    }


}
