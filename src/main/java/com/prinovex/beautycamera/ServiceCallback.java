/*
 * Single-method callback that hands back a list of Post objects.
 */
package com.prinovex.beautycamera;

import java.util.ArrayList;

public interface ServiceCallback {
    void onFinish(ArrayList<Post> output);
}
