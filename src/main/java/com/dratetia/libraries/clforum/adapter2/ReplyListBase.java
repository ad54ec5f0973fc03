package com.dratetia.libraries.clforum.adapter2;

import com.dratetia.libraries.clforum.widget.list.HeaderFooterAdapter;

/**
 * 帖子列表基础适配器
 * 
 */
public class ReplyListBase extends HeaderFooterAdapter {

}
