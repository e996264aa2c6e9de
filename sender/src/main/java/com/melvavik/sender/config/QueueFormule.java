/*
 * Holds a shared consumer scale constant; interface fields are implicitly static and final.
 */
package com.melvavik.sender.config;

public interface QueueFormule {

    public static int consumerScale = 20;

}
