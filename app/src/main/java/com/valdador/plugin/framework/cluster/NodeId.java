package com.valdador.plugin.framework.cluster;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A node of the program's cluster: the host it runs on.
 */
public record NodeId(String name) {

    /** This program's node. */
    public static NodeId local() {
        try {
            return new NodeId(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            return new NodeId("localhost");
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
