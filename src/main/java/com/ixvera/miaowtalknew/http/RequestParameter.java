package com.ixvera.miaowtalknew.http;

import java.io.File;

/**
 * One request parameter: a key and its value, or for a file part the file name as the value
 * and the file itself.
 */
public class RequestParameter {

    private final String key;
    private final Object obj;
    private final File file;

    public RequestParameter(String key, Object obj) {
        this(key, obj, null);
    }

    public RequestParameter(String key, String fileName, File file) {
        this(key, (Object) fileName, file);
    }

    private RequestParameter(String key, Object obj, File file) {
        this.key = key;
        this.obj = obj;
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public Object getObj() {
        return obj;
    }

    public File getFile() {
        return file;
    }
}
