/*
 * Single callback that hands a list of Message objects to its implementer.
 */
package com.prinovex.beautycamera;

import java.util.ArrayList;

public interface MessageDelegate {
    void onFinish(ArrayList<Message> messages);
}
