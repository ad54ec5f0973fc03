/*
 * An event carrying the zone ids of a finished ad load and whether it succeeded; readers take the
 * fields directly.
 */
package com.dratetia.support.clad.event;

/**
 * Posted on EventBus when a load of the joined zone ids ends; success when at least one ad was
 * cached.
 */
public class AdLoadEvent {
    public String requestIds;
    public boolean success;
}
