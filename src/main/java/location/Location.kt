/*
 * Activity-recognition client and service types, a listener registration contract, and a helper
 * that writes an optional Parcelable to a parcel.
 */
package location

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import api.ListenerHolder
import client.BaseClient
import com.google.android.gms.internal.measurement.D_2

class ActivityRecognitionClient(service: ActivityRecognitionService) : BaseClient(service)

/**
 * The service is built from the remote binder and a fixed interface descriptor string.
 */
class ActivityRecognitionService(remote: IBinder) : D_2(remote, "com.google.android.gms.location.internal.IGoogleLocationManagerService")

interface ListenerRegistration {
    fun rejectCallback(holder: ListenerHolder)
    fun getListener(): ListenerHolder?
}

object Parcels {
    // A presence flag, then the value's own fields.
    @JvmStatic
    fun write(parcel: Parcel, value: Parcelable?) {
        // A reader must take the int first: 0 means nothing follows, and 1 means the value's own
        // fields follow.
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Flags of 0 write the value with no special parcel flags.
            value.writeToParcel(parcel, 0)
        }
    }
}
