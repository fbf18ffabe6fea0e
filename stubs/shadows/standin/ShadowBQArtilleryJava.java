package standin;

import jp.co.zenledex.bisque.lib.BQArtilleryJava;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the natives of BQArtilleryJava record their calls in Engine. */
@Implements(BQArtilleryJava.class)
public class ShadowBQArtilleryJava {
    @Implementation
    protected boolean callbackMethod(long klass) {
        Engine.record("callbackMethod", klass);
        return true;
    }
}
