/* An operation that failed with one of the project's numbered error codes. */
package unnamed;

public class ErrorCodeException extends Exception {
    public final int code;

    public ErrorCodeException(int code) {
        super("error code " + code);
        this.code = code;
    }
}
