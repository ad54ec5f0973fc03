/*
 * A plain list of mixed item objects that adds no behaviour of its own.
 */
package com.dratetia.libraries.clui.adapter;

import java.util.ArrayList;

public class ItemList extends ArrayList<Object> {
}
