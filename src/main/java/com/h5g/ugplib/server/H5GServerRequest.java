/*
 * Holds a request's URL, header names, header values and body; both header arrays are stored as
 * passed, not copied.
 */
package com.h5g.ugplib.server;

public class H5GServerRequest {
    public final String urlString;
    public final String[] headerNames;
    public final String[] headerValues;
    public final String body;


    public H5GServerRequest(String urlString, String[] headerNames, String[] headerValues, String body) {
        this.urlString = urlString;
        this.headerNames = headerNames;
        this.headerValues = headerValues;
        this.body = body;
    }
}
