/*
 * Checks the shared helpers: AES128 and AES256 round trips, that logParams accepts an unpaired
 * trailing value, and how UUIDManager picks and keeps one device id. UUIDManager caches its id in
 * the static mUUID, so each test sets that to null to force a fresh lookup. The keychain test
 * writes its file to the directory getExternalKeyChainPath returns, under FNAME.
 */
package com.linecorp.game.commons.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {
    @Test
    public void aes128RoundTrip() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String enc = AES128.encrypt(ctx, 7, "secret text");
        // The ciphertext must differ from the plain hex form of the text, so the output is more
        // than hex encoding.
        assertNotEquals(AES128.toHex("secret text"), enc);
        // Clearing cachedKeys makes decrypt run without anything encrypt left there for seed 7.
        AES128.cachedKeys.clear();
        assertEquals("secret text", AES128.decrypt(ctx, 7, enc));
    }

    @Test
    public void aes256RoundTripsOnTwoThreadsAtOnce() throws Exception {
        final AES256 aes = AES256.getInstance();
        final byte[] clear = "secret text".getBytes();
        Callable<Boolean> roundTrips = () -> {
            for (int i = 0; i < 300; i++) {
                if (!Arrays.equals(clear, aes.decrypt(aes.encrypt(clear)))) {
                    return false;
                }
            }
            return true;
        };
        // Two threads each run 300 round trips on the one shared instance. Any mismatch returns
        // false and fails the assertion.
        ExecutorService ex = Executors.newFixedThreadPool(2);
        for (Future<Boolean> f : ex.invokeAll(Arrays.asList(roundTrips, roundTrips))) {
            assertTrue(f.get());
        }
        ex.shutdown();
    }

    @Test
    public void logParamsTakesAnOddNumberOfValues() {
        LGEnsure.logParams("t", "f", "name", "value", "unpaired");
    }

    /** An id kept in the AES256 keychain file is taken over and stays the one id. */
    @Test
    public void uuidManagerKeepsOneIdFromTheAes256Keychain() throws Exception {
        // The keychain is a JSON object mapping UUID_OLD_KEY to old-id, encrypted with AES256
        // before it is written.
        byte[] keychain = AES256.getInstance().encrypt(("{\"" + UUIDManager.UUID_OLD_KEY + "\":\"old-id\"}").getBytes());
        File dir = new File(UUIDManager.getExternalKeyChainPath());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, UUIDManager.FNAME))) {
            out.write(keychain);
        }
        UUIDManager.mUUID = null;
        assertEquals("old-id", UUIDManager.get(RuntimeEnvironment.getApplication()));
        // After the file is deleted and mUUID is dropped, get must still return old-id, so the id
        // was kept beyond the keychain file.
        new File(dir, UUIDManager.FNAME).delete();
        UUIDManager.mUUID = null;
        assertEquals("old-id", UUIDManager.get(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void uuidManagerMakesOneId() {
        UUIDManager.mUUID = null;
        String id = UUIDManager.get(RuntimeEnvironment.getApplication());
        // A newly made id is 32 characters. A second lookup with the cache cleared must return the
        // same id.
        assertEquals(32, id.length());
        UUIDManager.mUUID = null;
        assertEquals(id, UUIDManager.get(RuntimeEnvironment.getApplication()));
    }
}
