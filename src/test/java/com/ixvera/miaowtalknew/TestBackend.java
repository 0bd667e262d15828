package com.ixvera.miaowtalknew;

import com.ixvera.miaowtalknew.backend.BackendStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The backend stand-in for the tests: started once on 127.0.0.1, with the app's two base URLs
 * pointed at it (the "miaowtalk.server" property is read when NetUrlUtils and Common load).
 * Its data folder holds the privacy and agreement texts and the cat / person video libraries.
 */
public final class TestBackend {
    private static BackendStandIn backend;
    private static File dataDir;

    private TestBackend() {
    }

    public static synchronized BackendStandIn get() {
        if (backend == null) {
            try {
                dataDir = Files.createTempDirectory("miaowtalk-backend").toFile();
                new File(dataDir, "cat").mkdirs();
                new File(dataDir, "person").mkdirs();
                Files.write(new File(dataDir, "privacy.html").toPath(), "<p>隐私政策 privacy text</p>".getBytes("UTF-8"));
                Files.write(new File(dataDir, "agreement.html").toPath(), "<p>用户协议 agreement text</p>".getBytes("UTF-8"));
                backend = BackendStandIn.start(dataDir);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("miaowtalk.server", backend.baseUrl());
        }
        return backend;
    }

    /** The folder the library lists: "cat" or "person". */
    public static File library(String type) {
        get();
        return new File(dataDir, type);
    }
}
