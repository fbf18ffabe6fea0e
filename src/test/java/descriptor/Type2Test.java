package descriptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class Type2Test {
    @Test
    public void argumentTypesOfAMethodDescriptor() {
        Type2[] args = Type2.getArgumentTypes("(I[JLjava/lang/String;[[Ljava/util/List;Z)V");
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
        assertEquals(Type2.DOUBLE, Type2.getType("D"));
        assertEquals("V", Type2.parseType("V").toString());
        Type2 string = Type2.getType("Ljava/lang/String;");
        assertEquals(Type2.getObjectType("java/lang/String"), string);
        assertEquals(Type2.getObjectType("java/lang/String").hashCode(), string.hashCode());
        assertEquals("[I", Type2.getObjectType("[I").getDescriptor());
        assertNotEquals(Type2.getObjectType("java/lang/Object"), string);
        assertEquals(11, Type2.getType("(I)V").sort);
    }
}
