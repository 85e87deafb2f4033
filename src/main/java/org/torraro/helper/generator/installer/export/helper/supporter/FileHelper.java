/*
 * Static helpers that copy bytes into a target file from a path, a File or an already open
 * InputStream, reading 2048 bytes at a time. Any IOException is wrapped in the unchecked
 * LiquibaseHelperException, so callers need no throws clause.
 */
package org.torraro.helper.generator.installer.export.helper.supporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.torraro.helper.generator.core.infra.export.helper.exception.LiquibaseHelperException;

/**
 * <p>
 * 文件工具类
 * </p>
 *
 */
public class FileHelper {

    /**
     * Only static methods are offered, so no instances are allowed.
     */
    private FileHelper() {
    }

    /**
     * 缓冲区大小
     */
    private static final int BUF_SIZE = 2048;

    /**
     * 文件复制
     *
     * @param sourceFilePath 源文件路径
     * @param targetFile     目标文件
     */
    public static void copyFile(String sourceFilePath, File targetFile) {
        copyFile(new File(sourceFilePath), targetFile);
    }

    /**
     * 文件复制
     *
     * @param sourceFile 源文件
     * @param targetFile 目标文件
     */
    public static void copyFile(File sourceFile, File targetFile) {
        // FileOutputStream creates the target or truncates an existing one; both streams are
        // closed by try-with-resources even when copying fails.
        try (FileInputStream is = new FileInputStream(sourceFile);
             FileOutputStream fos = new FileOutputStream(targetFile)) {
            byte[] buff = new byte[BUF_SIZE];
            int len;
            // read returns -1 at end of stream, and the last chunk can be shorter than the buffer,
            // so only len bytes are written.
            while ((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.flush();
        } catch (IOException ex) {
            throw new LiquibaseHelperException("文件复制失败!", ex);
        }
    }

    /**
     * 文件复制
     *
     * @param is         输入流
     * @param targetFile 目标文件
     */
    public static void copyFile(InputStream is, File targetFile) {
        // Only the output stream is closed here; the caller's input stream stays open.
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            byte[] buff = new byte[BUF_SIZE];
            int len;
            while ((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.flush();
        } catch (IOException ex) {
            throw new LiquibaseHelperException("文件复制失败!", ex);
        }
    }
}
