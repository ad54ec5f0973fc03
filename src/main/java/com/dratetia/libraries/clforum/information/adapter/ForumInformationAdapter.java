/*
 * Load-more adapter that adds nothing to LoadMoreAdapter's behavior.
 */
package com.dratetia.libraries.clforum.information.adapter;

public class ForumInformationAdapter extends LoadMoreAdapter {


}
