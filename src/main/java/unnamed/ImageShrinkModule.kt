/*
 * Registers four native functions (shrink, compress, edit, reencode), each built from positional
 * argument descriptors and an ImageProcessor given its own integer, and provides helpers for
 * reading source images. Registration in definition() runs inside a trace section that is closed
 * in finally. Sources are read through openInputStream, which opens file paths directly and any
 * other URI through the React context's ContentResolver. loadScaledBitmap opens the source three
 * times (bounds, pixels, Exif) and returns a bitmap that is downsampled, fitted to a maximum edge
 * and rotated upright. copyExif reopens the source to carry Exif attributes onto a written file.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import com.facebook.react.bridge.ReactApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Native `PririvanImageShrink` expo module exposing `shrink`, `compress`, `edit` and `reencode`.
 */
class ImageShrinkModule : ExpoModule() {

    /** Builds the module definition between a begin/end trace section. */
    override fun definition(): DefinitionData {
        // Paired with ModuleTrace.end in the finally block, so the section is closed even when
        // building a function throws.
        ModuleTrace.begin("[ExpoModulesCore] " + "${ImageShrinkModule::class.java}.ModuleDefinition")
        try {
            val builder = DefinitionBuilder(this)
            builder.setName("PririvanImageShrink")

            // shrink

            val f = builder.converters()
            // The argTypes order is the positional order of the call's arguments: a string, then
            // two ints. Each function gets a different ImageProcessor integer (2 shrink, 3
            // compress, 0 edit, 1 reencode).
            val shrinkFunction = makeFunction(
                name = "shrink",
                argTypes = arrayOf(
                    tbFor(String::class.java, String::class.java, BasicType.STRING, TypeProviders.shrinkStringType, f),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, TypeProviders.shrinkFirstIntType, f),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, TypeProviders.shrinkSecondIntType, f),
                ),
                processor = ImageProcessor(this@ImageShrinkModule, 2),
            )
            builder.functions().put("shrink", shrinkFunction)

            // compress

            val f2 = builder.converters()
            val compressFunction = makeFunction(
                name = "compress",
                argTypes = arrayOf(
                    tbFor(String::class.java, String::class.java, BasicType.STRING, TypeProviders.compressStringType, f2),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, TypeProviders.compressFirstIntType, f2),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, TypeProviders.compressSecondIntType, f2),
                ),
                processor = ImageProcessor(this@ImageShrinkModule, 3),
            )
            builder.functions().put("compress", compressFunction)

            // edit

            val f3 = builder.converters()
            // edit takes eight arguments in this order: string, int, four doubles, two ints. Its
            // descriptors mix providers from EditTypeProviders and TypeProviders.
            val editFunction = makeFunction(
                name = "edit",
                argTypes = arrayOf(
                    tbFor(String::class.java, String::class.java, BasicType.STRING, TypeProviders.editStringType, f3),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, EditTypeProviders.editFirstIntType, f3),
                    tbFor(Double::class.javaObjectType, Double::class.javaPrimitiveType!!, BasicType.DOUBLE, EditTypeProviders.editFirstDoubleType, f3),
                    tbFor(Double::class.javaObjectType, Double::class.javaPrimitiveType!!, BasicType.DOUBLE, EditTypeProviders.editSecondDoubleType, f3),
                    tbFor(Double::class.javaObjectType, Double::class.javaPrimitiveType!!, BasicType.DOUBLE, TypeProviders.editThirdDoubleType, f3),
                    tbFor(Double::class.javaObjectType, Double::class.javaPrimitiveType!!, BasicType.DOUBLE, TypeProviders.editFourthDoubleType, f3),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, TypeProviders.editSecondIntType, f3),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, TypeProviders.editThirdIntType, f3),
                ),
                processor = ImageProcessor(this@ImageShrinkModule, 0),
            )
            builder.functions().put("edit", editFunction)

            // reencode

            val f4 = builder.converters()
            val reencodeFunction = makeFunction(
                name = "reencode",
                argTypes = arrayOf(
                    tbFor(String::class.java, String::class.java, BasicType.STRING, TypeProviders.reencodeStringType, f4),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, TypeProviders.reencodeFirstIntType, f4),
                    tbFor(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, BasicType.INT, TypeProviders.reencodeSecondIntType, f4),
                ),
                processor = ImageProcessor(this@ImageShrinkModule, 1),
            )
            builder.functions().put("reencode", reencodeFunction)

            // Built only after all four functions are in the builder's function map.
            return builder.build()
        } finally {
            ModuleTrace.end()
        }
    }

    /**
     * Returns the cached argument type for [key], else one built from a lazy type; if building the
     * lazy type fails, falls back to the type of [fallback].
     */
    private fun tbFor(
        key: Class<*>, fallback: Class<*>, basicType: BasicType, typeProvider: Any, converters: ConverterProvider,
    ): ArgType {
        (ArgTypeCache.types().get(TypeRefs.classRef(key) to false) as ArgType?)?.let { return it }
        // Reached only on a cache miss for key. runCatching turns any exception thrown while
        // building the LazyType into null, which selects the fallback below.
        val lazyType = runCatching { LazyType(Classifiers.forBasicType(basicType), typeProvider) }.getOrNull()
        // For the Int arguments, key is the boxed Integer class and fallback is the primitive int
        // type. When the lazy type cannot be built, the type is derived from the primitive.
        return ArgType(lazyType ?: LazyTypes.fromType(TypeRefs.typeRef(fallback)), converters)
    }

    /** Picks the function variant matching the `Map` return type. */
    private fun makeFunction(
        name: String, argTypes: Array<ArgType>, processor: ImageProcessor,
    ): ModuleFunction {
        // returnClass is fixed to Map, so none of the primitive or String branches match. Every
        // function is built by the else branch with 1.
        val returnClass: Class<*> = Map::class.java
        return when {
            returnClass == Int::class.javaPrimitiveType ->
                TypedModuleFunction(name, argTypes, processor, 3)

            returnClass == Boolean::class.javaPrimitiveType ->
                TypedModuleFunction(name, argTypes, processor, 0)

            returnClass == Double::class.javaPrimitiveType ->
                TypedModuleFunction(name, argTypes, processor, 1)

            returnClass == Float::class.javaPrimitiveType ->
                TypedModuleFunction(name, argTypes, processor, 2)

            returnClass == String::class.java ->
                TypedModuleFunction(name, argTypes, processor, 4)

            else -> ModuleFunction(name, argTypes, processor, 1)
        }
    }

    /**
     * Logs when the holder is empty but still returns null, so callers must handle a missing
     * context.
     */
    fun getReactContext(): ReactApplicationContext? {
        val context = appContext.reactContextHolder.get()
        if (context == null) AppLog.reportMissingContext()
        return context
    }

    fun openInputStream(uri: Uri): InputStream? {
        // A URI without a scheme, such as a bare "/data/x.jpg", is treated as a file path. The
        // caller owns and must close the returned stream.
        return if (uri.scheme == null || uri.scheme == "file") {
            val path = uri.path
            if (path != null) {
                FileInputStream(File(path))
            } else {
                AppLog.log("no path")
                null
            }
        } else {
            // Any other scheme (e.g. content://) is opened through the ContentResolver.
            val context = getReactContext()
            // A missing React context raises a NullPointerException here, after reportMissingContext has
            // been logged. A null stream from the resolver is logged and returned as null.
            context!!.contentResolver.openInputStream(uri) ?: run {
                AppLog.log("cannot open $uri")
                null
            }
        }
    }

    companion object {

        @JvmStatic
        fun loadScaledBitmap(module: ImageShrinkModule, uri: Uri, maxDimension: Int): Bitmap {
            // Pass 1: bounds-only decode for the source dimensions (no pixel allocation).
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // The !! turns an unopenable source into a NullPointerException. With
            // inJustDecodeBounds, decodeStream returns null but fills outWidth and outHeight,
            // which stay non-positive when the data cannot be read.
            module.openInputStream(uri)!!.use {
                BitmapFactory.decodeStream(it, null, bounds)
            }
            // Error code 28 is used both when bounds are unreadable and when the full decode below
            // fails.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw ImageDecodeException(28)
            }

            // Largest power-of-two inSampleSize that keeps the decoded longest edge at or above
            // maxDimension, so the residual scale below only shrinks.
            var sample = 1
            // Integer division. Example: 4000x3000 with maxDimension 1000 gives 4000/2=2000, so
            // sample becomes 2. Then 4000/4=1000, so sample becomes 4. Then 4000/8=500 stops the
            // loop, leaving about 1000x750 decoded.
            while (max(
                    bounds.outWidth,
                    bounds.outHeight
                ) / (sample * 2) >= maxDimension
            ) {
                sample *= 2
            }

            // Pass 2: decode at the sampled size, then scale to fit maxDimension (no upscaling).
            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // The source is reopened because the bounds pass consumed the first stream.
            val sampled = module.openInputStream(uri)!!.use {
                BitmapFactory.decodeStream(it, null, decodeOptions)
            } ?: throw ImageDecodeException(28)

            val longest = maxOf(sampled.width, sampled.height)
            // The scale is capped at 1 so small images are never enlarged. Example: a 3600-pixel
            // edge sampled by 2 gives 1800, and with maxDimension 1000 the scale is about 0.556.
            val scale = min(1f, maxDimension.toFloat() / longest.toFloat())
            val fitMatrix = Matrix().apply { postScale(scale, scale) }

            // Bake the EXIF orientation into the render. If reading Exif fails, no rotation is applied.
            val rotation = try {
                // A third stream is opened for Exif. Any failure while opening or parsing falls
                // back to 0 degrees.
                module.openInputStream(uri)!!.use { stream ->
                    val exif = ExifInterface(stream)
                    when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                        else -> 0f
                    }
                }
            } catch (e: Exception) {
                0f
            }
            // The rotation is applied after the scale, and createBitmap sizes the output to the
            // transformed bounds. A 90 or 270 rotation therefore swaps the output's width and
            // height.
            fitMatrix.postRotate(rotation)

            val rendered = Bitmap.createBitmap(
                sampled, 0, 0, sampled.width, sampled.height, fitMatrix, true
            )
            // createBitmap can return its input unchanged when the matrix makes no change. Only a
            // separate intermediate bitmap is recycled, so the returned bitmap stays usable.
            if (rendered !== sampled) {
                sampled.recycle()
            }
            return rendered
        }

        /** Copies the listed Exif attributes of the source image at [uri] onto [file]. */
        @JvmStatic
        fun copyExif(module: ImageShrinkModule, uri: Uri, file: File) {
            // Only reading the source's Exif is guarded. If it fails, nothing is copied and no
            // error reaches the caller, while exceptions from writing the target still propagate.
            val exif = try {
                module.openInputStream(uri)!!.use { stream ->
                    ExifInterface(stream)
                }
            } catch (e: Exception) {
                return
            }
            // Only attributes present on the source are collected. Tags absent there keep whatever
            // value the target file already has.
            val values = ExifAttributes.OPTIONS.mapNotNull { option ->
                exif.getAttribute(option)?.let { option to it }
            }
            // Skips reopening and rewriting the target when the source has none of the listed
            // attributes.
            if (values.isNotEmpty()) {
                val tag = ExifInterface(file.absolutePath)
                values.forEach { (option, value) -> tag.setAttribute(option, value) }
                // Rewrites the target file in place, so it must be in a format ExifInterface can
                // save to.
                tag.saveAttributes()
            }
        }
    }

}
