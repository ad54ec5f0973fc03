/*
 * Static switch that stays false until set and is read outside this class.
 */
package com.dratetia.libraries.clwelfare.config;

/**
 * The Taobao union ad zone (pid) setting: debug marks the test zones.
 */
public class PidConfig {
    public static boolean debug;
}
