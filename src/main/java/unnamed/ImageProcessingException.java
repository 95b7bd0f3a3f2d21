/* An image job that failed: 20 out of memory, 21 nothing encoded, 22 over the byte limit. */
package unnamed;

public class ImageProcessingException extends ErrorCodeException {
    public ImageProcessingException(int code) {
        super(code);
    }
}
