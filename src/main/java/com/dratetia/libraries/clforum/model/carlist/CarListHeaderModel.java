package com.dratetia.libraries.clforum.model.carlist;

/**
 * The car list's header row: its text and keywords (CarListHeaderBinder).
 */
public class CarListHeaderModel {
}
