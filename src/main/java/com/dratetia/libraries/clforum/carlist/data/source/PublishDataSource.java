package com.dratetia.libraries.clforum.carlist.data.source;

/**
 * Where a car list is published. The screen's publish button does nothing yet, so nothing is
 * sent from here.
 */
public class PublishDataSource {
}
