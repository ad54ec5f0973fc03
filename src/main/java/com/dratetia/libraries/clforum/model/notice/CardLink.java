/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.dratetia.libraries.clforum.model.notice;

public class CardLink {}
