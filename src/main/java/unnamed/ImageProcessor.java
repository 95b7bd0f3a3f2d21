/*
 * Runs one of four image jobs, chosen by the case number fixed at construction. Each job takes an
 * Object[] of arguments and returns a map with uri, width and height, plus size in every job
 * except the WebP one. Each job loads a scaled bitmap through ImageShrinkModule.loadScaledBitmap,
 * encodes it and writes the result under the React context's cache directory. Cases 0 and 1 and
 * the default delete their output file on any failure and map OutOfMemoryError to
 * ImageProcessingException(20). Any throwable then leaves invoke unchanged through
 * rethrowUnchecked.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

// Case 0 crops and rotates an image to JPEG, case 1 re-encodes a camera capture to JPEG and
// copies its metadata, case 2 compresses a photo under a byte limit, default re-encodes to WebP.
public final class ImageProcessor implements Function1 {
    /**
     * Selects the branch in invoke; any value other than 0, 1 or 2 runs the WebP job.
     */
    public final int caseId;
    /**
     * Supplies loadScaledBitmap and copyExif, and the React context whose cache directory receives
     * every output file.
     */
    public final ImageShrinkModule bitmapSource;

    public ImageProcessor(ImageShrinkModule module, int caseId) {
        this.caseId = caseId;
        this.bitmapSource = module;
    }

    @Override
    public final Object invoke(Object input) {
        try {
            switch (this.caseId) {
            case 0: {
                // Argument layout: uri string, rotation, left, top, width and height as fractions,
                // max size, quality. The getClass call below only forces a NullPointerException on
                // a null array before any element is read.
                Object[] objArr = (Object[]) input;
                objArr.getClass();
                Object uriArg = objArr[0];
                Object rotationArg = objArr[1];
                Object leftArg = objArr[2];
                Object topArg = objArr[3];
                Object widthArg = objArr[4];
                Object heightArg = objArr[5];
                Object maxSizeArg = objArr[6];
                int quality = ((Number) objArr[7]).intValue();
                int maxSize = ((Number) maxSizeArg).intValue();
                double cropHeight = ((Number) heightArg).doubleValue();
                double cropWidth = ((Number) widthArg).doubleValue();
                double cropTop = ((Number) topArg).doubleValue();
                double cropLeft = ((Number) leftArg).doubleValue();
                int rotation = ((Number) rotationArg).intValue();
                Uri parse = Uri.parse((String) uriArg);
                // Collects every bitmap this job creates, including the intermediate rotated one,
                // so the finally block can recycle them all whatever path is taken.
                ArrayList<Bitmap> arrayList = new ArrayList<>();
                File file = null;
                try {
                    Bitmap loaded = ImageShrinkModule.loadScaledBitmap(this.bitmapSource, parse, maxSize);
                    arrayList.add(loaded);
                    Bitmap source = loaded;
                    // Java's % keeps the sign of the dividend, so 4 is added before the second %
                    // to map negatives into 0..3: rotation -1 gives 3 (270 degrees) and rotation 6
                    // gives 2 (180 degrees).
                    int quarterTurns = (((rotation % 4) + 4) % 4);
                    if (quarterTurns != 0) {
                        int width = source.getWidth();
                        int height = source.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postRotate(quarterTurns * 90.0F);
                        // A 90 or 270 degree turn swaps width and height, so the crop fractions
                        // below are measured against the rotated bitmap, not the loaded one.
                        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
                        rotated.getClass();
                        source = rotated;
                        arrayList.add(source);
                    }

                    // Each fraction is scaled to pixels of the current source and bounded so the
                    // rectangle stays inside it. For example, with a 1000-pixel-wide source, left
                    // 0.25 gives 250 and leaves at most 750 for the width, so a requested width of
                    // 0.9 (900) becomes 750. Width and height are at least 1, so the crop is never
                    // empty.
                    int left = RangeUtils.clamp(
                            NumberUtils.roundToInt(RangeUtils.clamp01(cropLeft) * source.getWidth()),
                            0, source.getWidth() - 1);
                    int top = RangeUtils.clamp(
                            NumberUtils.roundToInt(RangeUtils.clamp01(cropTop) * source.getHeight()),
                            0, source.getHeight() - 1);
                    int width = RangeUtils.clamp(
                            NumberUtils.roundToInt(RangeUtils.clamp01(cropWidth) * source.getWidth()),
                            1, source.getWidth() - left);
                    int height = RangeUtils.clamp(
                            NumberUtils.roundToInt(RangeUtils.clamp01(cropHeight) * source.getHeight()),
                            1, source.getHeight() - top);
                    Bitmap flattened = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    flattened.getClass();
                    arrayList.add(flattened);
                    Canvas canvas = new Canvas(flattened);
                    // -1 is opaque white; filling first makes transparent pixels encode as white,
                    // because JPEG has no alpha channel.
                    canvas.drawColor(-1);
                    Rect src = new Rect(left, top, left + width, top + height);
                    Rect dst = new Rect(0, 0, width, height);
                    // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the copy.
                    Paint paint = new Paint(2);
                    canvas.drawBitmap(source, src, dst, paint);
                    // createTempFile adds a unique part between prefix and suffix. The reference
                    // is assigned before anything is written so the catch blocks can delete the
                    // file.
                    file = File.createTempFile("vz-edit-", ".jpg", this.bitmapSource.getReactContext().getCacheDir());
                    FileOutputStream stream = new FileOutputStream(file);
                    boolean compressed;
                    // If compress throws, the stream is closed with that failure attached through
                    // closeSuppressed and the failure is rethrown. On success the stream is closed
                    // below, before the file length is read.
                    try {
                        compressed = flattened.compress(Bitmap.CompressFormat.JPEG, RangeUtils.clamp(quality, 1, 100), stream);
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            CloseUtils.closeSuppressed(stream, t);
                        }
                    }

                    stream.close();
                    // A false result from compress and an empty file both fall through to
                    // ImageProcessingException(21).
                    if (compressed) {
                        if (file.length() > 0L) {
                            // The size entry is the file length cast to int.
                            Map map = MapUtils.pairsToMap(new Pair[] {
                                    new Pair<>("uri", Uri.fromFile(file).toString()),
                                    new Pair<>("width", Integer.valueOf(width)),
                                    new Pair<>("height", Integer.valueOf(height)),
                                    new Pair<>("size", Integer.valueOf((int) file.length()))});
                            return map;
                        }
                    }

                    throw new ImageProcessingException(21);
                } catch (OutOfMemoryError oom) {
                    if (file != null) {
                        file.delete();
                    }

                    throw new ImageProcessingException(20);
                } catch (Exception exception) {
                    if (file != null) {
                        file.delete();
                    }

                    throw exception;
                } finally {
                    for (Bitmap bitmap : arrayList) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            case 1: {
                // Argument layout: uri string, max size, JPEG quality.
                Object[] args = (Object[]) input;
                args.getClass();
                Object uriArg = args[0];
                Object maxSizeArg = args[1];
                int quality = ((Number) args[2]).intValue();
                int maxSize = ((Number) maxSizeArg).intValue();
                Uri parse = Uri.parse((String) uriArg);
                File cameraFile = new File(this.bitmapSource.getReactContext().getCacheDir(),
                        "vz-camera-" + System.currentTimeMillis() + ".jpg");
                Bitmap bitmap = null;
                try {
                    bitmap = ImageShrinkModule.loadScaledBitmap(this.bitmapSource, parse, maxSize);
                    FileOutputStream stream = new FileOutputStream(cameraFile);
                    boolean compressed;
                    try {
                        compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, RangeUtils.clamp(quality, 1, 100), stream);
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            CloseUtils.closeSuppressed(stream, t);
                        }
                    }

                    stream.close();
                    if (compressed) {
                        if (cameraFile.length() > 0L) {
                            // The metadata copy runs only after a non-empty JPEG has been written
                            // and closed. The length is checked again afterwards, so a file left
                            // empty is still rejected with 21.
                            ImageShrinkModule.copyExif(this.bitmapSource, parse, cameraFile);
                            if (cameraFile.length() > 0L) {
                                Map map = MapUtils.pairsToMap(new Pair[] {
                                        new Pair<>("uri", Uri.fromFile(cameraFile).toString()),
                                        new Pair<>("width", Integer.valueOf(bitmap.getWidth())),
                                        new Pair<>("height", Integer.valueOf(bitmap.getHeight())),
                                        new Pair<>("size", Integer.valueOf((int) cameraFile.length()))});
                                return map;
                            } else {
                                throw new ImageProcessingException(21);
                            }
                        }
                    }

                    throw new ImageProcessingException(21);
                } catch (OutOfMemoryError oom) {
                    // cameraFile is never null here, so it is deleted without a check; File.delete
                    // just returns false if nothing was created.
                    cameraFile.delete();
                    throw new ImageProcessingException(20);
                } catch (Exception exception) {
                    cameraFile.delete();
                    throw exception;
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            case 2: {
                // Argument layout: uri string, max size, byte limit for the encoded JPEG.
                Object[] args = (Object[]) input;
                args.getClass();
                Object uriArg = args[0];
                Object maxSizeArg = args[1];
                int maxBytes = ((Number) args[2]).intValue();
                int maxSize = ((Number) maxSizeArg).intValue();
                Uri parse = Uri.parse((String) uriArg);
                parse.getClass();
                Bitmap loaded = ImageShrinkModule.loadScaledBitmap(this.bitmapSource, parse, maxSize);
                // The loaded bitmap is drawn onto an opaque white copy so transparency encodes as
                // white. The original is recycled at once because only the copy is encoded.
                Bitmap flattened = Bitmap.createBitmap(loaded.getWidth(), loaded.getHeight(), Bitmap.Config.ARGB_8888);
                flattened.getClass();
                Canvas canvas = new Canvas(flattened);
                canvas.drawColor(-1);
                Paint paint = new Paint(2);
                canvas.drawBitmap(loaded, 0.0f, 0.0f, paint);
                loaded.recycle();
                // Lower the JPEG quality in steps of 15 until the data fits or quality reaches 40.
                int jpegQuality = 85;
                byte[] bytes;
                // Quality goes 85, 70, 55, 40, so at most four encodes happen. The last array is
                // kept even if it is still too large, and the check after the loop rejects it.
                for (;;) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    flattened.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream);
                    bytes = outputStream.toByteArray();
                    bytes.getClass();
                    if (bytes.length <= maxBytes || jpegQuality <= 40) {
                        break;
                    }

                    jpegQuality -= 15;
                }

                int width = flattened.getWidth();
                int height = flattened.getHeight();
                flattened.recycle();
                // A limit of zero or less rejects any non-empty output. The file is created only
                // after the bytes fit, so a rejection leaves nothing to delete.
                if (bytes.length > maxBytes) {
                    throw new ImageProcessingException(22);
                } else {
                    File photoFile = new File(this.bitmapSource.getReactContext().getCacheDir(),
                            "vz-photo-" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream stream = new FileOutputStream(photoFile);
                    try {
                        stream.write(bytes);
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            CloseUtils.closeSuppressed(stream, t);
                        }
                    }

                    stream.close();
                    // The size entry is the length of the encoded array, which equals what was
                    // written to the file.
                    Map map = MapUtils.pairsToMap(new Pair[] {
                            new Pair<>("uri", Uri.fromFile(photoFile).toString()),
                            new Pair<>("width", Integer.valueOf(width)),
                            new Pair<>("height", Integer.valueOf(height)),
                            new Pair<>("size", Integer.valueOf(bytes.length))});
                    return map;
                }
            }
            default: {
                Object[] args = (Object[]) input;
                args.getClass();
                // Argument layout: source uri string, max size, WebP quality.
                Object sourceArg = args[0];
                Object maxSizeArg = args[1];
                int quality = ((Number) args[2]).intValue();
                int maxSize = ((Number) maxSizeArg).intValue();
                String source = (String) sourceArg;
                Bitmap bitmap = null;
                File sendFile = null;
                try {
                    Uri parse = Uri.parse(source);
                    parse.getClass();
                    bitmap = ImageShrinkModule.loadScaledBitmap(this.bitmapSource, parse, maxSize);
                    // WEBP_LOSSY exists only from API 30, so older devices use the plain WEBP
                    // format with the same quality value.
                    Bitmap.CompressFormat format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
                    sendFile = File.createTempFile("vz-send-", ".webp", this.bitmapSource.getReactContext().getCacheDir());
                    FileOutputStream stream = new FileOutputStream(sendFile);
                    boolean compressed;
                    try {
                        compressed = bitmap.compress(format, RangeUtils.clamp(quality, 1, 100), stream);
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            CloseUtils.closeSuppressed(stream, t);
                        }
                    }

                    stream.close();
                    if (compressed) {
                        if (sendFile.length() > 0L) {
                            // Unlike the other jobs, this map has no size entry.
                            Map map = MapUtils.pairsToMap(new Pair[] {
                                    new Pair<>("uri", Uri.fromFile(sendFile).toString()),
                                    new Pair<>("width", Integer.valueOf(bitmap.getWidth())),
                                    new Pair<>("height", Integer.valueOf(bitmap.getHeight()))});
                            return map;
                        }
                    }

                    throw new ImageProcessingException(21);
                } catch (OutOfMemoryError oom) {
                    if (sendFile != null) {
                        sendFile.delete();
                    }

                    throw new ImageProcessingException(20);
                } catch (Exception exception) {
                    if (sendFile != null) {
                        sendFile.delete();
                    }

                    throw exception;
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns because it throws the same throwable, cast to an
            // unchecked type. The throw keyword here only satisfies the compiler's flow check.
            throw rethrowUnchecked(thrown);
        }
    }

    // Lets checked exceptions pass through invoke unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
