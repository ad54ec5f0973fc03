package com.dratetia.libraries.clforum.adapter2;

import com.dratetia.libraries.clforum.widget.list.HeaderFooterAdapter;

/**
 * 话题列表基础适配器
 * 
 */
public class TopicListBase extends HeaderFooterAdapter {

}
