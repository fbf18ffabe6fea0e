package standin;

import android.app.ActivityManager;
import android.os.Debug;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Device stand-in: the memory of the game's process, which ActivityManager.getProcessMemoryInfo
 * reports one Debug.MemoryInfo a pid, in kB: this JVM's heap in use as dalvik PSS, its non-heap
 * memory in use as native PSS and the rest of its committed heap as other PSS, read at each call.
 * The rest stays Robolectric's own ActivityManager shadow.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = (int) (heap.getUsed() / 1024);
            infos[i].nativePss = (int) (ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed() / 1024);
            infos[i].otherPss = (int) ((heap.getCommitted() - heap.getUsed()) / 1024);
        }
        return infos;
    }
}
