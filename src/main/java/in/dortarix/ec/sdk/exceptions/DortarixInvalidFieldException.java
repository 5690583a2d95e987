package in.dortarix.ec.sdk.exceptions;

/**
 * Thrown when a field of a payment holds a value the gateway would refuse.
 */
public class DortarixInvalidFieldException extends RuntimeException {

    public DortarixInvalidFieldException(String message) {
        super(message);
    }
}
