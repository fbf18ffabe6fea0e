package com.linecorp.game.commons.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {
    @Test
    public void aes128RoundTrip() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String enc = AES128.encrypt(ctx, 7, "secret text");
        assertNotEquals(AES128.toHex("secret text"), enc);
        AES128.cachedKeys.clear();
        assertEquals("secret text", AES128.decrypt(ctx, 7, enc));
    }

    /** An id kept in the AES256 keychain file is taken over and stays the one id. */
    @Test
    public void uuidManagerKeepsOneIdFromTheAes256Keychain() throws Exception {
        byte[] keychain = AES256.getInstance().encrypt(("{\"" + UUIDManager.UUID_OLD_KEY + "\":\"old-id\"}").getBytes());
        File dir = new File(UUIDManager.getExternalKeyChainPath());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, UUIDManager.FNAME))) {
            out.write(keychain);
        }
        UUIDManager.mUUID = null;
        assertEquals("old-id", UUIDManager.get(RuntimeEnvironment.getApplication()));
        new File(dir, UUIDManager.FNAME).delete();
        UUIDManager.mUUID = null;
        assertEquals("old-id", UUIDManager.get(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void uuidManagerMakesOneId() {
        UUIDManager.mUUID = null;
        String id = UUIDManager.get(RuntimeEnvironment.getApplication());
        assertEquals(32, id.length());
        UUIDManager.mUUID = null;
        assertEquals(id, UUIDManager.get(RuntimeEnvironment.getApplication()));
    }
}
