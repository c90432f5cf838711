/*
 * Holds a single resource name; Scene.test takes an instance of it.
 */
package com.prinovex.beautycamera;

public class ResourceInfo {
    public String name;
}
