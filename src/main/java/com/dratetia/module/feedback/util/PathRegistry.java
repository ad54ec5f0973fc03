/*
 * Keeps one process-wide synchronized list of path strings; iterating it still needs a
 * synchronized (paths) block.
 */
package com.dratetia.module.feedback.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathRegistry {
    public static List<String> paths = Collections.synchronizedList(new ArrayList<String>());
}
