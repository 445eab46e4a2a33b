/*
 * Returns a started RequestQueue with four dispatcher threads posting results to the main looper.
 */
package com.bugtags.library.obfuscated;

public class QueueFactory {

    public static RequestQueue newRequestQueue(){
        Network network = new Network();
        RequestQueue queue = new RequestQueue(network);
        queue.start();
        return queue;
    }
}
