// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which is not
// served here. Only inflate() is provided.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    /**
     * Inflates the layout and binds it with <layout package>.databinding.<CamelCaseLayoutName>Binding,
     * found by reflection through its static bind(View), e.g. select_item_view -> SelectItemViewBinding.
     */
    @JvmStatic
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean
    ): T {
        val view = inflater.inflate(layoutId, parent, false)
        if (attachToParent) parent!!.addView(view)
        val res = inflater.context.resources
        val name = res.getResourceEntryName(layoutId).split("_")
            .joinToString("") { it.replaceFirstChar { c -> c.uppercaseChar() } }
        val bindingClass = Class.forName(res.getResourcePackageName(layoutId) + ".databinding." + name + "Binding")
        @Suppress("UNCHECKED_CAST")
        return bindingClass.getMethod("bind", View::class.java).invoke(null, view) as T
    }
}
