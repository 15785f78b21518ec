/*
 * Lists the three kinds of content a share can carry.
 */
package com.telvirio.share;

public enum ShareType {
    URL, VIDEO, PIC
}
