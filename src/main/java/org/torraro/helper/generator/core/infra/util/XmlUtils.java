/*
 * Parses mapping.xml into three shared static collections, and parses data-fix files into lists of
 * contents per service. Both go through readElements, which returns every element with a given tag
 * anywhere under the root. Both also use attribute, which trims each value and turns absent or
 * whitespace-only values into null. loadMapping must run before the collections are read;
 * ImportDataServiceImpl calls it at startup, and other classes read the collections directly.
 */
package org.torraro.helper.generator.core.infra.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.torraro.helper.generator.core.domain.entity.DataUpdateDTO;
import org.torraro.helper.generator.core.domain.entity.Mapping;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * xml 工具类：读取服务映射文件 mapping.xml 与数据修复文件
 */
public class XmlUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(XmlUtils.class);

    /**
     * 全部服务映射，按文件中的顺序
     */
    public static final List<Mapping> MAPPING_LIST = new ArrayList<>();

    /**
     * schema -> 服务映射
     */
    public static final Map<String, Mapping> MAPPING_MAP = new HashMap<>();

    /**
     * 服务名 -> 服务映射
     */
    public static final Map<String, Mapping> SERVICE_MAPPING = new HashMap<>();

    private XmlUtils() {
    }

    /**
     * 读取服务映射文件，原地刷新三个集合（持有它们引用的类随之看到新内容）；文件不存在时没有服务
     *
     * @param path mapping.xml 路径
     */
    public static synchronized void loadMapping(String path) {
        // Everything is parsed into a local list first, so a parse failure throws before the
        // shared collections are cleared and the previous mapping stays in place.
        List<Mapping> mappings = new ArrayList<>();
        for (Element service : readElements(path, "service")) {
            mappings.add(new Mapping().setName(attribute(service, "name"))
                    .setSchema(attribute(service, "schema"))
                    .setFixScriptType(attribute(service, "fixScriptType"))
                    .setFixScript(attribute(service, "fixScript"))
                    .setFixScriptFunction(attribute(service, "fixScriptFunction"))
                    .setFixScriptDescription(attribute(service, "fixScriptDescription")));
        }
        // The collections are cleared and refilled instead of replaced because the fields are
        // final and other code holds these same instances.
        MAPPING_LIST.clear();
        MAPPING_MAP.clear();
        SERVICE_MAPPING.clear();
        MAPPING_LIST.addAll(mappings);
        for (Mapping mapping : mappings) {
            MAPPING_MAP.put(mapping.getSchema(), mapping);
            SERVICE_MAPPING.put(mapping.getName(), mapping);
        }
        LOGGER.info("读取服务映射 {} 个：{}", mappings.size(), path);
    }

    /**
     * 读取数据修复文件
     *
     * @param path 修复文件路径
     * @return 服务名 -> 修复内容；文件不存在时为空
     */
    public static Map<String, List<DataUpdateDTO>> getSchemaData(String path) {
        Map<String, List<DataUpdateDTO>> result = new LinkedHashMap<>();
        for (Element service : readElements(path, "service")) {
            // Two service elements with the same name merge into one list in file order; a service
            // without a name groups under the null key.
            List<DataUpdateDTO> contents = result.computeIfAbsent(attribute(service, "name"), k -> new ArrayList<>());
            // getElementsByTagName searches all descendants, not only direct children.
            NodeList nodes = service.getElementsByTagName("content");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element content = (Element) nodes.item(i);
                // A missing, blank or non-numeric order makes Integer.valueOf throw
                // NumberFormatException, which aborts the whole read.
                contents.add(new DataUpdateDTO().setOrder(Integer.valueOf(attribute(content, "order")))
                        .setType(attribute(content, "type"))
                        .setContent(content.getTextContent().trim()));
            }
        }
        return result;
    }

    private static List<Element> readElements(String path, String tagName) {
        List<Element> elements = new ArrayList<>();
        File file = new File(path);
        // A missing file is not an error here: it yields no elements, so callers see an empty
        // result.
        if (!file.isFile()) {
            LOGGER.warn("文件不存在：{}", path);
            return elements;
        }
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement().getElementsByTagName(tagName);
            for (int i = 0; i < nodes.getLength(); i++) {
                elements.add((Element) nodes.item(i));
            }
        } catch (Exception e) {
            // Any parse or I/O failure is rethrown unchecked with the path in the message.
            throw new IllegalStateException("读取xml文件失败：" + path, e);
        }
        return elements;
    }

    private static String attribute(Element element, String name) {
        // getAttribute gives no value for an absent attribute, so absent and whitespace-only
        // attributes both come back as null.
        return StringUtils.trimToNull(element.getAttribute(name));
    }
}
