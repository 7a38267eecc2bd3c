package com.beldarex.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A place that named files are written to.
 */
public interface FileStorage {

    OutputStream openOutputStream(String name) throws IOException;

    String getFilePath(String name);
}
