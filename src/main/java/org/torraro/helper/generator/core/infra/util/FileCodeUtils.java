/*
 * Lists the entry names of one directory, optionally subdirectories only. The result is sorted as
 * text and is never null.
 */
package org.torraro.helper.generator.core.infra.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 目录工具类
 */
public class FileCodeUtils {

    private FileCodeUtils() {
    }

    /**
     * 目录下的文件与子目录名
     *
     * @param dir 目录
     * @return 按名称排序；目录不存在时为空
     */
    public static List<String> getDirectoryFile(String dir) {
        return getDirectoryOrFile(dir, false);
    }

    /**
     * 目录下的子目录名，或子目录与文件名
     *
     * @param dir      目录
     * @param dirsOnly true 只要子目录，false 子目录与文件
     * @return 按名称排序；目录不存在时为空
     */
    public static List<String> getDirectoryOrFile(String dir, boolean dirsOnly) {
        // listFiles returns null when the path is missing, is not a directory or cannot be read;
        // all of these cases give an empty list.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        // With dirsOnly false the filter keeps every entry, so files and subdirectories are mixed
        // in one sorted list.
        return Arrays.stream(files).filter(f -> !dirsOnly || f.isDirectory())
                .map(File::getName).sorted().collect(Collectors.toList());
    }
}
