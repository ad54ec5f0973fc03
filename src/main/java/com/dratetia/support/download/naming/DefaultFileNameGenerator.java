/*
 * Any url maps to a 32-character lower-case hex name, and equal urls always get equal names. A url
 * that cannot be hashed, such as null, maps to "".
 */
package com.dratetia.support.download.naming;

import com.dratetia.support.common.utils.SecurityUtils.CryptoUtils;

/**
 * Names a file by the MD5 of its url.
 */
public class DefaultFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        return CryptoUtils.md5(url);
    }
}
