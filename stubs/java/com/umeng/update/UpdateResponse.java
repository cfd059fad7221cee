/*
 * Stand-in for Umeng update (com.umeng.update), an update service that can't be had here: the
 * description of an offered update. This stand-in never offers one.
 */
package com.umeng.update;

public class UpdateResponse {
}
