/* Stand-in for the maker's error-handling utilities, which can't be had: a small working replacement. */
package com.galvonor.util.errorhandling;

/**
 * Argument checks that throw IllegalArgumentException.
 */
public final class ExceptionUtils {

    /**
     * No instances.
     */
    private ExceptionUtils() {
    }

    /**
     * Rejects a null value.
     *
     * @param value the value to check
     * @param name the value's name, used in the default message
     * @param usage where the value is used, added to the default message; may be null
     * @param message the message, or null for the default one
     * @throws IllegalArgumentException if the value is null
     */
    public static void checkNull(Object value, String name, String usage, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message(name + " should not be null", usage, message));
        }
    }

    /**
     * Rejects a null value or one that is empty once trimmed.
     *
     * @param value the value to check
     * @param name the value's name, used in the default message
     * @param usage where the value is used, added to the default message; may be null
     * @param message the message, or null for the default one
     * @throws IllegalArgumentException if the value is null or empty
     */
    public static void checkNullOrEmpty(String value, String name, String usage, String message) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(message(name + " should not be null or empty", usage, message));
        }
    }

    /**
     * Chooses the message of a failed check.
     *
     * @param fault the default message
     * @param usage where the value is used, or null
     * @param message the given message, or null
     * @return the message
     */
    private static String message(String fault, String usage, String message) {
        if (message != null) {
            return message;
        }
        return usage == null ? fault + "." : fault + " in " + usage + ".";
    }
}
