/*
 * Checks how JVM type descriptors are parsed: splitting a method descriptor's argument list, and
 * building types from descriptors and from internal names, including equality and hashing.
 */
package descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TypeTest {
    @Test
    public void argumentTypesOfAMethodDescriptor() {
        // The five arguments are an int, a long array, a String, a two-level List array and a
        // boolean. Each keeps its exact descriptor, and the String and array entries are pinned to
        // sorts 10 and 9.
        Type[] args = Type.getArgumentTypes("(I[JLjava/lang/String;[[Ljava/util/List;Z)V");
        String[] descriptors = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            descriptors[i] = args[i].getDescriptor();
        }
        assertArrayEquals(new String[] {"I", "[J", "Ljava/lang/String;", "[[Ljava/util/List;", "Z"}, descriptors);
        assertEquals(10, args[2].sort);
        assertEquals(9, args[3].sort);
    }

    @Test
    public void typesFromDescriptorsAndInternalNames() {
        assertEquals(Type.DOUBLE, Type.getType("D"));
        assertEquals("V", Type.parseType("V").toString());
        Type string = Type.getType("Ljava/lang/String;");
        // A type built from a descriptor must equal, and hash like, the one built from the
        // internal name. An internal name starting with [ is kept as an array descriptor.
        assertEquals(Type.getObjectType("java/lang/String"), string);
        assertEquals(Type.getObjectType("java/lang/String").hashCode(), string.hashCode());
        assertEquals("[I", Type.getObjectType("[I").getDescriptor());
        assertNotEquals(Type.getObjectType("java/lang/Object"), string);
        assertEquals(11, Type.getType("(I)V").sort);
    }
}
