// Stand-in for the play-services location request.
package com.google.android.gms.location

class LocationRequest
