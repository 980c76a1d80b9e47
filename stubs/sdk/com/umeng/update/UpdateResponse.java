/*
 * Stand-in for the Umeng update SDK: the answer of an update check. The stand-in
 * never has an update to offer, so the answer carries nothing.
 */
package com.umeng.update;

/**
 * Answer of an update check (stand-in: always "no update").
 */
public class UpdateResponse {
}
