/*
 * Liquibase file-system resource accessor. When built with a base directory, it turns each stream
 * path into its canonical absolute path; with no base, it returns paths unchanged. Relative stream
 * paths are resolved against the working directory rather than the base, and an IOException is
 * rethrown as UnexpectedLiquibaseException.
 */
package org.torraro.helper.generator.installer.liquibase;

import java.io.File;
import java.io.IOException;

import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.resource.FileSystemResourceAccessor;

/**
 * 文件系统资源访问器，设置了基础目录时将路径转换为绝对路径
 */
public class CusFileSystemResourceAccessor extends FileSystemResourceAccessor {
    private File baseDirectory;

    public CusFileSystemResourceAccessor() {
        super();
    }

    public CusFileSystemResourceAccessor(String base) {
        super(base);
        this.baseDirectory = new File(base);
    }

    @Override
    protected String convertToPath(String streamPath) {
        if (baseDirectory == null) {
            return streamPath;
        }
        try {
            return new File(streamPath).getCanonicalPath();
        } catch (IOException e) {
            throw new UnexpectedLiquibaseException(e);
        }
    }
}
