package unnamed;

import java.io.IOException;

/**
 * Thrown when the server answers 401: the session has to be opened again by a login.
 */
public class UnauthorizedException extends IOException {

    public UnauthorizedException(String message) {
        super(message);
    }
}
