// Stand-in for Umeng's UpdateResponse: the description of a new version; the stand-in agent never finds one.
package com.umeng.update;

/**
 * This is empty here, while Umeng's UpdateResponse carries fields such as the version and update
 * log.
 */
public class UpdateResponse {
}
