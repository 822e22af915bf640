/*
 * Writes its activity type array as the only parcel content; describeContents 0 means it holds no
 * file descriptors.
 */
package transitions

import android.os.Parcel
import android.os.Parcelable

class ActivityTransitionRequest(private val activityTypes: IntArray) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeIntArray(activityTypes)
}
