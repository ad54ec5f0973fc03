package com.dratetia.support.download.listener;

/**
 * A listener that does nothing until its callbacks are overridden.
 */
public class DownloadListenerAdapter extends DownloadListener {
}
