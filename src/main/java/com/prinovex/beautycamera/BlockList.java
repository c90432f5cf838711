/*
 * Holds one blocked user's name, picture path and ids.
 */
package com.prinovex.beautycamera;

public class BlockList {
    String name;
    String profile_path;
    String uid;
    String publisher;
}
