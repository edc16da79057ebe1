/*
 * The two kinds of response an H5GServerResponse can carry.
 */
package com.h5g.ugplib.server;

enum H5GServerResponseType {
    ElectroServerResponse,
    HttpResponse;
}
