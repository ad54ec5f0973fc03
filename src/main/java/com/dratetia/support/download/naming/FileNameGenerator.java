package com.dratetia.support.download.naming;

/**
 * 文件名生成器
 */
public interface FileNameGenerator {

    /**
     * @return the name of the file that the url is saved under
     */
    String generate(String url);
}
