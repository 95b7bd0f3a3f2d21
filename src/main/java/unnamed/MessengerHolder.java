/*
 * Parcelable wrapper around a Messenger built from a binder. Equality and hashing both use that
 * binder, so two holders around the same binder are equal and hash alike. Parceling writes only
 * the binder, as a strong binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public final class MessengerHolder implements Parcelable {
    /**
     * Instances are rebuilt from parcels by this creator.
     */
    public static final Parcelable.Creator<MessengerHolder> CREATOR = new CreatorFactory(23);
    public final Messenger messenger;

    public MessengerHolder(IBinder iBinder) {
        this.messenger = new Messenger(iBinder);
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Any object that is not a MessengerHolder hits the ClassCastException branch and compares
     * unequal instead of throwing.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            return this.messenger.getBinder().equals(((MessengerHolder) obj).messenger.getBinder());
        } catch (ClassCastException e) {
            return false;
        }
    }

    /**
     * Uses the binder's hash so it agrees with equals.
     */
    public final int hashCode() {
        return this.messenger.getBinder().hashCode();
    }

    /**
     * Only the binder is written. The flags argument is ignored.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeStrongBinder(this.messenger.getBinder());
    }
}
