/*
 * Holds a three-part version whose parts must each lie in 0..255, and packs them into one int code
 * that drives ordering, equality and hashing. The constructor rejects any out-of-range part, so
 * every instance has a valid code and the string form rebuilds the dotted text from the stored
 * parts.
 */
package app.util;

import util.runtime.internal.Checks;

/**
 * Version made of three numbers (major, minor and patch).
 * <p>Each of them should be an unsigned byte, so the version can go up to 255.255.255.</p>
 */
public final class Version implements Comparable {
    public static final Version DEFAULT = new Version(1, 4, 10);

    public final int major;
    public final int minor;
    public final int patch;
    public final int code;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;

        boolean componentsAreInRange = 0 <= major && major <= 0xFF && 0 <= minor && minor <= 0xFF &&
                0 <= patch && patch <= 0xFF;
        if (!componentsAreInRange) {
            throw new IllegalArgumentException("Version components are out of range: " +
                    major + "." + minor + "." + patch);
        }

        // Each part gets its own byte: for 1.4.10, code = 65536 + 1024 + 10 = 66570, so comparing
        // codes orders by major, then minor, then patch.
        this.code = (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Object other) {
        Checks.checkNotNullParameter(other, "other");
        // Codes lie within 0..0xFFFFFF, so this subtraction cannot overflow; an argument that is
        // not a Version fails the cast.
        return this.code - ((Version) other).code;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        Version otherVersion = (other instanceof Version) ? (Version) other : null;
        if (otherVersion == null) {
            return false;
        }

        // Equal codes imply equal parts, because each part occupies a separate byte of the code.
        if (this.code != otherVersion.code) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
