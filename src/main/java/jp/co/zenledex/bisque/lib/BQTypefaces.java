package jp.co.zenledex.bisque.lib;

import android.graphics.Typeface;

/**
 * Class that acquires Typeface through a registered Implement object.
 */
public class BQTypefaces {
    /**
     * An interface for deriving and implementing a class to get Typeface.
     */
    public interface Implement {
        /**
         * Abstract method to get Typeface.
         * @param file [String] Font file.
         * @return [Typeface] Instance to get the deisred.
         */
        Typeface getTypeface(String file);
    }

    /**
     * Method that registers the Implement object to get Typeface with the manager class.
     * @param implement [BQTypefaces.Impelemnt] Instance of Implement target
     */
    public static void registImplement(Implement implement) {
        // Replaces any earlier implement. Passing null unregisters it, after which get() returns
        // null.
        m_implement = implement;
    }

    /**
     * Method that gets Typeface.
     * @param file [String] Font file.
     * @return [Typeface] Instance to get the deisred, or null if no Implement is registered.
     */
    public static Typeface get(String file) {
        // Without a registered implement this returns null, so callers must handle a null
        // Typeface.
        if (m_implement != null) {
            return m_implement.getTypeface(file);
        }
        return null;
    }

    public static Implement m_implement = null;
}
