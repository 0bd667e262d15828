package com.ixvera.miaowtalknew.settings;

import com.ixvera.commoncore.utils.InputCheckUtil;
import com.ixvera.commoncore.utils.JSONUtils;
import com.ixvera.miaowtalknew.utils.FileSizeUtils;
import com.ixvera.miaowtalknew.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the settings and account screens rest on (issue 3 and 7 helpers). */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    /** Cache size counts nested files and formats as MB; clean empties the folder but keeps it. */
    @Test
    public void folderSizeFormattingAndCleaning() throws IOException {
        File root = Files.createTempDirectory("cache").toFile();
        File deep = new File(root, "a/b");
        deep.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "x.mp4"))) {
            out.write(new byte[1024 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(deep, "y.json"))) {
            out.write(new byte[512 * 1024]);
        }
        assertEquals(1536 * 1024, FileSizeUtils.getFolderSize(root));
        assertEquals("1.50MB", FileSizeUtils.byteToMB(FileSizeUtils.getFolderSize(root)));
        assertEquals("0.00MB", FileSizeUtils.byteToMB(0));

        FileUtils.delAllFile(root.getPath());
        assertTrue(root.isDirectory());
        assertEquals(0, root.list().length);
        FileUtils.delAllFile(new File(root, "missing").getPath());
    }

    /** An 11-digit number starting with 1 passes; masking hides digits 4..7. */
    @Test
    public void phoneCheckAndMasking() {
        assertTrue(InputCheckUtil.checkPhoneNum("13912345678"));
        assertFalse(InputCheckUtil.checkPhoneNum("1391234567"));
        assertEquals("139****5678", InputCheckUtil.hidePhone("13912345678"));
    }

    /** A login answer read as the login screens read it: code, then data → user → id. */
    @Test
    public void noteJsonReadsNestedData() {
        String answer = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"token\":\"t1\",\"user\":{\"id\":42,\"mobile\":\"13912345678\"}},\"extra\":null}";
        assertEquals("1", JSONUtils.getNoteJson(answer, "code"));
        String data = JSONUtils.getNoteJson(answer, "data");
        assertEquals("t1", JSONUtils.getNoteJson(data, "token"));
        String user = JSONUtils.getNoteJson(data, "user");
        assertEquals("42", JSONUtils.getNoteJson(user, "id"));
        assertEquals("13912345678", JSONUtils.getNoteJson(user, "mobile"));
        assertEquals("", JSONUtils.getNoteJson(answer, "extra"));
        assertEquals("", JSONUtils.getNoteJson(answer, "missing"));
        assertEquals("", JSONUtils.getNoteJson("not json", "code"));
        assertEquals("[1,2]", JSONUtils.getNoteJson("{\"list\":[1,2]}", "list"));
    }
}
