/*
 * Parcels in the safe-parcel form and their creators. A safe parcel is an object header (id 20293)
 * whose size covers its fields; each field has a header int holding its id in the low 16 bits and
 * its size in the high 16, or 0xFFFF there with the size in the next int. A reader skips ids it
 * does not know, and fields that are absent keep their defaults.
 */
package unnamed

import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable

object SafeParcelWriter {
    private const val LONG_SIZE = 0xFFFF

    /** Starts a field [id] of unknown size; gives the token that finishHeader takes. */
    @JvmStatic
    fun beginHeader(parcel: Parcel, id: Int): Int {
        parcel.writeInt((LONG_SIZE shl 16) or id)
        parcel.writeInt(0)
        return parcel.dataPosition()
    }

    /** Writes the size of the field begun at [token]. */
    @JvmStatic
    fun finishHeader(parcel: Parcel, token: Int) {
        val end = parcel.dataPosition()
        parcel.setDataPosition(token - 4)
        parcel.writeInt(end - token)
        parcel.setDataPosition(end)
    }

    @JvmStatic
    fun writeHeader(parcel: Parcel, id: Int, size: Int) {
        if (size >= LONG_SIZE) {
            parcel.writeInt((LONG_SIZE shl 16) or id)
            parcel.writeInt(size)
        } else {
            parcel.writeInt((size shl 16) or id)
        }
    }

    /** Writes [binder] as field [id]; nothing when it is null. */
    @JvmStatic
    fun writeIBinder(parcel: Parcel, id: Int, binder: IBinder?) {
        if (binder == null) return
        val token = beginHeader(parcel, id)
        parcel.writeStrongBinder(binder)
        finishHeader(parcel, token)
    }

    /** Writes [value] as field [id]; nothing when it is null. */
    @JvmStatic
    fun writeParcelable(parcel: Parcel, id: Int, value: Parcelable?, flags: Int) {
        if (value == null) return
        val token = beginHeader(parcel, id)
        value.writeToParcel(parcel, flags)
        finishHeader(parcel, token)
    }
}

/** Reads the fields of a safe parcel: each one's id and the parcel positioned at its value. */
private inline fun Parcel.readSafeFields(read: (id: Int, size: Int) -> Unit) {
    val header = readInt()
    require(header and 0xFFFF == 20293) { "Not a safe parcel: header ${Integer.toHexString(header)}" }
    val end = readInt() + dataPosition()
    while (dataPosition() < end) {
        val field = readInt()
        val size = if (field ushr 16 == 0xFFFF) readInt() else field ushr 16
        val start = dataPosition()
        read(field and 0xFFFF, size)
        setDataPosition(start + size)
    }
}

abstract class SafeParcelableBase : Parcelable {
    override fun describeContents() = 0
}

/** The creator of ResolveAccountResponse (kind 14). */
class SafeParcelCreator(private val kind: Int) : Parcelable.Creator<ResolveAccountResponse> {
    override fun createFromParcel(parcel: Parcel): ResolveAccountResponse {
        require(kind == 14) { "no safe parcel creator $kind" }
        var versionCode = 0
        var binder: IBinder? = null
        var result: ConnectionResult? = null
        var saveDefaultAccount = false
        var fromCrossClientAuth = false
        parcel.readSafeFields { id, _ ->
            when (id) {
                1 -> versionCode = parcel.readInt()
                2 -> binder = parcel.readStrongBinder()
                3 -> result = ConnectionResult.CREATOR.createFromParcel(parcel)
                4 -> saveDefaultAccount = parcel.readInt() != 0
                5 -> fromCrossClientAuth = parcel.readInt() != 0
            }
        }
        return ResolveAccountResponse(versionCode, binder, result, saveDefaultAccount, fromCrossClientAuth)
    }

    override fun newArray(size: Int) = arrayOfNulls<ResolveAccountResponse>(size)
}

/** The creator of MessengerHolder (kind 23): the holder around the binder read. */
class CreatorFactory(private val kind: Int) : Parcelable.Creator<MessengerHolder> {
    override fun createFromParcel(parcel: Parcel): MessengerHolder {
        require(kind == 23) { "no creator $kind" }
        return MessengerHolder(parcel.readStrongBinder())
    }

    override fun newArray(size: Int) = arrayOfNulls<MessengerHolder>(size)
}

/** The outcome of a connection: its status code and message. */
class ConnectionResult(val statusCode: Int, val message: String?) : SafeParcelableBase() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val token = SafeParcelWriter.beginHeader(parcel, 20293)
        SafeParcelWriter.writeHeader(parcel, 1, 4)
        parcel.writeInt(statusCode)
        if (message != null) {
            val field = SafeParcelWriter.beginHeader(parcel, 2)
            parcel.writeString(message)
            SafeParcelWriter.finishHeader(parcel, field)
        }
        SafeParcelWriter.finishHeader(parcel, token)
    }

    override fun equals(other: Any?) = other is ConnectionResult && statusCode == other.statusCode && message == other.message

    override fun hashCode() = statusCode * 31 + message.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ConnectionResult> {
            override fun createFromParcel(parcel: Parcel): ConnectionResult {
                var statusCode = 0
                var message: String? = null
                parcel.readSafeFields { id, _ ->
                    when (id) {
                        1 -> statusCode = parcel.readInt()
                        2 -> message = parcel.readString()
                    }
                }
                return ConnectionResult(statusCode, message)
            }

            override fun newArray(size: Int) = arrayOfNulls<ConnectionResult>(size)
        }
    }
}

/** The account accessor behind a binder. */
interface IAccountAccessor : IInterface

object AccountAccessorStub {
    /** The accessor's interface version. */
    @JvmField val marker = 1
}

/** An interface of another process, reached through [binder] under [descriptor]; equal by binder. */
class SafeIInterfaceBase(private val binder: IBinder, val descriptor: String) : IAccountAccessor {
    override fun asBinder() = binder

    override fun equals(other: Any?) = other is IInterface && binder == other.asBinder()

    override fun hashCode() = binder.hashCode()
}

object ObjectUtils {
    @JvmStatic
    fun equal(first: Any?, second: Any?) = first == second
}
