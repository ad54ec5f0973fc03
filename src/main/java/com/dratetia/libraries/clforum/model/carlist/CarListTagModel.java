package com.dratetia.libraries.clforum.model.carlist;

import com.dratetia.libraries.clforum.model.tag.TagListModel;

/**
 * The car list's name for the forum's tag list: CarListTagModel.SubTag is TagListModel.SubTag.
 */
public class CarListTagModel extends TagListModel {
}
