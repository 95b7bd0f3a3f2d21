/*
 * Carries a version code, an optional account-accessor binder, a ConnectionResult and two flags
 * across a Parcel. equals compares the connection result first and then the accessor interfaces
 * recovered from both binders, ignoring the version code and both flags. writeToParcel stores the
 * five fields under ids 1 to 5 inside one SafeParcelWriter header.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResolveAccountResponse extends SafeParcelableBase {
    /**
     * Built once in the static block when the class loads.
     */
    public static final Parcelable.Creator<ResolveAccountResponse> CREATOR;

    public final int versionCode;
    public final IBinder accountAccessorBinder;
    public final ConnectionResult connectionResult;
    public final boolean saveDefaultAccount;
    public final boolean fromCrossClientAuth;

    public ResolveAccountResponse(int versionCode, IBinder binder, ConnectionResult result,
                           boolean saveDefaultAccount, boolean fromCrossClientAuth) {
        super();
        this.versionCode = versionCode;
        this.accountAccessorBinder = binder;
        this.connectionResult = result;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }

    @Override
    public final boolean equals(Object o) {
        // The null check runs before the identity check, so null is rejected even though it can
        // never be this.
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResolveAccountResponse)) {
            return false;
        }
        ResolveAccountResponse that = (ResolveAccountResponse) o;
        if (!this.connectionResult.equals(that.connectionResult)) {
            return false;
        }
        // Account accessors are compared as interfaces, using the local one when the binder is in-process.
        IBinder myBinder = this.accountAccessorBinder;
        IAccountAccessor thisAccessor;
        // A null binder yields a null accessor, so two responses without binders match on this
        // part.
        if (myBinder == null) {
            thisAccessor = null;
        } else {
            int marker = AccountAccessorStub.marker;
            // queryLocalInterface returns the in-process implementation when the binder lives in
            // this process; otherwise the binder is wrapped in SafeIInterfaceBase under the same
            // descriptor.
            IInterface local = myBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            thisAccessor = local instanceof IAccountAccessor ? (IAccountAccessor) local
                    : new SafeIInterfaceBase(myBinder, "com.google.android.gms.common.internal.IAccountAccessor");
        }
        IBinder thatBinder = that.accountAccessorBinder;
        IAccountAccessor thatAccessor = null;
        if (thatBinder != null) {
            int marker = AccountAccessorStub.marker;
            IInterface local = thatBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            thatAccessor = local instanceof IAccountAccessor ? (IAccountAccessor) local
                    : new SafeIInterfaceBase(thatBinder, "com.google.android.gms.common.internal.IAccountAccessor");
        }
        return ObjectUtils.equal(thisAccessor, thatAccessor);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned token marks where the header begins, and finishHeader needs it after all
        // fields are written.
        int token = SafeParcelWriter.beginHeader(parcel, 20293);

        // A header of id 1 and size 4 must precede each raw int, so the reader knows how many
        // bytes belong to the field.
        SafeParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.versionCode);

        SafeParcelWriter.writeIBinder(parcel, 2, this.accountAccessorBinder);

        SafeParcelWriter.writeParcelable(parcel, 3, this.connectionResult, flags);

        SafeParcelWriter.writeHeader(parcel, 4, 4);
        // Booleans travel as ints, 1 for true and 0 for false.
        parcel.writeInt(this.saveDefaultAccount ? 1 : 0);

        SafeParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.fromCrossClientAuth ? 1 : 0);

        SafeParcelWriter.finishHeader(parcel, token);
    }

    static {
        CREATOR = new SafeParcelCreator(14);
    }
}
