/* A source image that could not be decoded. */
package unnamed;

public class ImageDecodeException extends ErrorCodeException {
    public ImageDecodeException(int code) {
        super(code);
    }
}
