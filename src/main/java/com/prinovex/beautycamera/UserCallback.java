/*
 * Callback that delivers a finished list of User objects.
 */
package com.prinovex.beautycamera;

import java.util.ArrayList;

public interface UserCallback {

    void onUseListFinish(ArrayList<User> usersList);

}
