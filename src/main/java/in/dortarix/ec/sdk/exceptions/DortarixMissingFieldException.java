/*
 * Builds the message for an exception about required fields that were left unset, naming either
 * one field or a collection of them, and hands that text to the parent invalid-field exception.
 */
package in.dortarix.ec.sdk.exceptions;

import java.util.Collection;

public class DortarixMissingFieldException extends DortarixInvalidFieldException {

    public DortarixMissingFieldException(String parameter) {
        super(String.format("The following field was not specified, : %s", parameter));

    }

    public DortarixMissingFieldException(Collection<String> nullFields) {
        super(generateMessage(nullFields));
    }

    private static String generateMessage(Collection<String> nullFields) {
        String message = "The following fields were not configured correctly. Please set the required values before proceeding with the transaction \n";
        // Each name gets its own tab-indented line after the header, so an empty collection leaves
        // only the header.
        for (String name : nullFields) {
            message += String.format("\t %s \n", name);
        }

        return message;
    }
}
