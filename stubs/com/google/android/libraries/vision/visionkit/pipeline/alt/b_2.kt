// Stand-in for the vision pipeline's options (minified b_2); the type-erasure role reads none of it.
package com.google.android.libraries.vision.visionkit.pipeline.alt

class b_2
