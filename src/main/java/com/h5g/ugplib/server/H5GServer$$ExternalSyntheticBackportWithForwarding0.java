/*
 * Declares an empty final class with no fields or methods.
 */
package com.h5g.ugplib.server;

public final class H5GServer$$ExternalSyntheticBackportWithForwarding0 {
}
