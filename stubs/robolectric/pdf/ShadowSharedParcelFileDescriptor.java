/*
 * Stand-in for Android's ParcelFileDescriptor.dup under Robolectric: Robolectric's own dup opens
 * the descriptor's file again by its path, so a duplicate of an unlinked file (as PdfRendererTask
 * writes through) reaches another file. This one opens the same open file through /proc/self/fd,
 * as a real dup shares it.
 */
package robolectric.pdf;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

@Implements(ParcelFileDescriptor.class)
public class ShadowSharedParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    @Override
    protected ParcelFileDescriptor dup() throws IOException {
        int mode = ReflectionHelpers.getField(this, "origMode");
        mode &= ~(ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        return open(new File("/proc/self/fd/" + getFd()), mode == 0 ? ParcelFileDescriptor.MODE_READ_WRITE : mode);
    }
}
