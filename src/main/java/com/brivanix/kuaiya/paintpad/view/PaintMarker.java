/*
 * An empty interface: implementing it adds no methods or behavior.
 */
package com.brivanix.kuaiya.paintpad.view;

public interface PaintMarker {
}
