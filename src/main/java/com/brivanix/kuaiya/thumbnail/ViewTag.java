/*
 * Holds a request id that the loader's tasks compare with an ImageView's tag.
 */
package com.brivanix.kuaiya.thumbnail;

public final class ViewTag {
    public int requestId;

    public ViewTag() {
    }
}
