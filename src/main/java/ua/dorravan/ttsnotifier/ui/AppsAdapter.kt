/*
 * Shows installed apps as checkable rows, narrows them by a search query, and keeps the ticked
 * package names across filtering. show loads the list and seeds the selection, filter recomputes
 * the visible subset, and each checkbox change edits the shared selection and hands a copy of it
 * to onChange.
 */
package ua.dorravan.ttsnotifier.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ua.dorravan.ttsnotifier.databinding.ItemAppBinding

class AppEntry(val pkg: String, val label: String, val icon: Drawable)

/** One item_app row per installed app; a tick hands the whole new allow-list to onChange. */
class AppsAdapter(private val onChange: (Set<String>) -> Unit) : RecyclerView.Adapter<AppsAdapter.Row>() {
  class Row(val b: ItemAppBinding) : RecyclerView.ViewHolder(b.root)

  private var all = emptyList<AppEntry>()
  private var shown = emptyList<AppEntry>()
  private val selected = mutableSetOf<String>()

  fun show(apps: List<AppEntry>, packages: Set<String>, query: String) {
    all = apps
    /**
     * This adds to the selection rather than replacing it, so a stored package with no installed
     * app stays selected and is passed back in every later onChange.
     */
    selected += packages
    filter(query)
  }

  /** Keeps the apps whose label or package name holds the query, ignoring case. */
  fun filter(query: String) {
    shown = all.filter { it.label.contains(query, true) || it.pkg.contains(query, true) }
    notifyDataSetChanged()
  }

  override fun getItemCount() = shown.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    Row(ItemAppBinding.inflate(LayoutInflater.from(parent.context), parent, false))

  override fun onBindViewHolder(row: Row, position: Int) {
    val app = shown[position]
    row.b.icon.setImageDrawable(app.icon)
    row.b.label.text = app.label
    // The listener is unhooked first so that setting isChecked on a recycled row does not fire the
    // previous app's listener and store a change.
    row.b.check.setOnCheckedChangeListener(null)
    row.b.check.isChecked = app.pkg in selected
    row.b.check.setOnCheckedChangeListener { _, on ->
      if (on) selected += app.pkg else selected -= app.pkg
      onChange(selected.toSet())
    }
  }
}
