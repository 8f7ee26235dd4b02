/*
 * Empty interface: PluginHelper's listener field holds one, and PluginCallback reads it.
 */
package com.brivanix.library.plugin.service.client;

public interface PluginListener {
}
