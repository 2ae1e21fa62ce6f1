/*
 * Stand-in for the Facebook Audience Network SDK, whose ad service can't be reached here: only
 * the type the app names.
 */
package com.facebook.ads;

public interface Ad {
}
