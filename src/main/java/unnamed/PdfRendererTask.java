/*
 * Acts as a two-argument callback whose behavior depends on kind. Kind 0 receives PDF bytes,
 * copies them into an unlinked temporary file in the app cache directory, opens a PdfRenderer over
 * its descriptor and registers it in the module's handlers map under the next counter id. Any
 * other kind receives an id and removes and closes that renderer. Both paths lock module.handlers,
 * the same monitor the close-all branch of MultiSupplier takes, so ids and the map stay consistent
 * across threads. Checked exceptions leave through sneakyThrow unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PdfRendererTask implements Function2 {
    public final int kind;
    public final PdfModule module;

    public PdfRendererTask(PdfModule module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            switch (this.kind) {
                case 0: {
                    byte[] bytes = (byte[]) obj2;
                    Context context = this.module.getAppContext().getReactContextHolder().get();
                    if (context != null) {
                        File file = File.createTempFile("vz-pdf", null, context.getCacheDir());
                        PdfRenderer renderer;
                        try {
                            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
                            try {
                                // Unlinking right after opening keeps the descriptor readable
                                // while no named file remains; if the delete fails the call aborts
                                // with ErrorCodeException(15).
                                if (!file.delete()) {
                                    throw new ErrorCodeException(15);
                                }
                                // Writing through a duplicate lets the stream close its own
                                // descriptor without closing the one the renderer will read.
                                ParcelFileDescriptor.AutoCloseOutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor.dup());
                                try {
                                    stream.write(bytes);
                                } catch (Throwable th) {
                                    // A failed write closes the stream with the failure attached
                                    // before rethrowing it.
                                    CloseUtils.closeSuppressed(stream, th);
                                    throw th;
                                }
                                stream.close();
                                // rewind so the renderer reads the written document from the start
                                Os.lseek(descriptor.getFileDescriptor(), 0L, OsConstants.SEEK_SET);
                                renderer = new PdfRenderer(descriptor);
                            } catch (Exception e) {
                                descriptor.close();
                                throw new ErrorCodeException(15);
                            }
                        } finally {
                            // Runs on success and failure alike, so the cache file is removed even
                            // when opening failed.
                            file.delete();
                        }
                        synchronized (this.module.handlers) {
                            PdfModule module = this.module;
                            module.handlers.put(++module.counter, renderer);
                            Integer id = this.module.counter;
                            Pair idPair = new Pair<>("id", id);
                            Integer pageCount = renderer.getPageCount();
                            return MapUtils.pairsToMap(idPair, new Pair<>("pages", pageCount));
                        }
                    }
                    // Without a context nothing is opened; the missing context is reported and
                    // null is returned.
                    AppLog.reportMissingContext();
                    return null;
                }
                default: {
                    int intValue = (Integer) obj2;
                    synchronized (this.module.handlers) {
                        // Removing under the lock means an unknown or already closed id yields
                        // null and is ignored, so closing twice is harmless.
                        PdfRenderer renderer = this.module.handlers.remove(Integer.valueOf(intValue));
                        if (renderer != null) {
                            renderer.close();
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable propagates as is; the RuntimeException return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
