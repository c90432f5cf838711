/*
 * Callback receiving the full chat list each time it is rebuilt.
 */
package com.prinovex.beautycamera;

import java.util.ArrayList;

public interface ChatDelegate {
    void onFinish(ArrayList<Chat> chats);
}
