package com.dratetia.libraries.clforum.adapter2;

import com.dratetia.libraries.clforum.widget.list.HeaderFooterAdapter;

/**
 * 论坛列表基础适配器
 * 
 */
public class ForumListBase extends HeaderFooterAdapter {

}
