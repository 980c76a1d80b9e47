/*
 * Holds two public arrays, file names and File objects, and declares neither a constructor nor a
 * fetchUrl of its own.
 */
package com.calvario.appmarket.httpclient.request;

import java.io.File;

public class MultiDataRequest extends BaseRequest {

    private static final long serialVersionUID = -1208249103634366507L;

    public String[] fileNames;
    public File[] files;

    
}
