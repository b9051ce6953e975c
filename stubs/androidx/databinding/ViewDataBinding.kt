// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which is not
// served here. Holds only the root view the app's bindings expose.
package androidx.databinding

import android.view.View

abstract class ViewDataBinding(val root: View)
