/*
 * Writes the content found at a URL string into the given OutputStream and returns a boolean
 * result.
 */
package com.evrotia.bookv4.bitmap;

import java.io.OutputStream;

public interface Downloader {
    public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream);
}
