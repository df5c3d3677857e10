/*
 * Fills each row's information_item text with one string from items and turns a tap anywhere on
 * the row into an item click on the parent ListView, passing the fixed id 8888 to the list's
 * listener.
 */
package app.update.target

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import io.toio.android.update.R

class StringListAdapter(context: Context, private val resource: Int, private val items: MutableList<String>)
    : ArrayAdapter<String>(context, resource, items) {

    private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView = convertView ?: inflater.inflate(resource, null)

        val itemStr = items[position]

        itemView.findViewById<TextView>(R.id.information_item).text = itemStr
        // Set on every bind so a recycled row reports its current position; parent must be a
        // ListView or the cast in onItemClick throws.
        itemView?.setOnClickListener { onItemClick(parent, position, it) }
        return itemView
    }

    companion object {

        private fun onItemClick(parent: ViewGroup, position:Int, view: View) {
            val lv = parent as ListView
            lv.performItemClick(view,position,8888)
        }
    }
}
