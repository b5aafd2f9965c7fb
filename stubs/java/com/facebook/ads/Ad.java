// Stand-in for Facebook Audience Network, which is not served: only the members this app calls.
package com.facebook.ads;

/**
 * Any ad of the network; listeners are told which ad answered.
 */
public interface Ad {
}
