package com.dratetia.libraries.clforum.model.carlist;

/**
 * The car list's last row: the add button (CarListFooterBinder).
 */
public class CarListFooterModel {
}
