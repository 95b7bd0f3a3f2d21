package unnamed;

import android.content.res.Resources;

import java.io.IOException;

/**
 * Loaders that report a type, inflate an object from themed resources by id, and write data.
 */
public interface ThemedResourceLoader {
    Class getType();

    Object inflate(Resources.Theme theme, Resources resources, int resourceId);

    void write(Object data) throws IOException;
}
