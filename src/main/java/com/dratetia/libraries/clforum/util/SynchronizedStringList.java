/*
 * One process-wide synchronized string list. Iterating it still requires holding the list's lock.
 */
package com.dratetia.libraries.clforum.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SynchronizedStringList {

	public static List<String> items = Collections.synchronizedList(new ArrayList<String>());
}
