/*
 * Shows a help screen for the voice feature: a list built from three parallel resource arrays, a
 * button that opens an external FAQ page, and an optional button back to the voice main screen.
 * setContentView stores the data binding that findViews, getBundle and setListener all use, so it
 * must run before them. findViews builds the rows and hands them to HelpAdapter. getBundle uses
 * the comefromwhere flag to show or hide the main button.
 */
package com.tortafen.vr.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.tortafen.R
import com.tortafen.ui.info.BaseNaviActivity
import com.tortafen.utility.Utility
import databinding.VrHelpBinding

class VrVoiceHelpActivity : BaseNaviActivity() {

    private lateinit var binding: VrHelpBinding
    private var comeFromWhere = false
    private var adapter: HelpAdapter? = null
    private val faqUrl = "http://www.vendor.example/products-smart/faq.aspx/"

    /**
     * Entries are paired by index, and titles sets the row count. contents and the icon array need
     * at least as many entries, or the indexing throws. Icon ids are stored as decimal strings so
     * that every row fits one String-to-String map.
     */
    private fun buildHelpItems(): ArrayList<HashMap<String, String>> {
        return ArrayList<HashMap<String, String>>().apply {
            val titles = resources.getStringArray(R.array.vr_help_title)
            val contents = resources.getStringArray(R.array.vr_help_content)
            // The TypedArray is copied fully into iconIds before recycle, because it must not be
            // read after recycling.
            val iconTypedArray = resources.obtainTypedArray(R.array.vr_help_icon)
            val iconIds = IntArray(iconTypedArray.length()) { iconTypedArray.getResourceId(it, 0) }
            iconTypedArray.recycle()

            for (index in titles.indices) {
                add(hashMapOf(
                    "item_title" to titles[index],
                    "item_content" to contents[index],
                    "item_icon" to iconIds[index].toString()
                ))
            }
        }
    }

    inner class HelpAdapter(private val items: ArrayList<HashMap<String, String>>) : BaseAdapter() {

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = LayoutInflater.from(this@VrVoiceHelpActivity).inflate(R.layout.vr_help_item, null) as LinearLayout
            val titleView = view.requireViewById<TextView>(R.id.vr_help_title)
            val contentView = view.requireViewById<TextView>(R.id.vr_help_content)
            val iconView = view.requireViewById<ImageView>(R.id.vr_help_icon)

            titleView.text = items[position]["item_title"].toString()
            contentView.text = items[position]["item_content"].toString()
            // Turns the string from buildHelpItems back into the Int resource id. A row without an
            // icon key leaves the image as inflated.
            items[position]["item_icon"]?.let { iconView.setImageResource(it.toInt()) }

            return view
        }
    }

    /**
     * finish takes help off the back stack, so Back from the main screen does not return here.
     */
    private fun openMainAndFinish(view: View) {
        startActivity(Intent(this@VrVoiceHelpActivity, VrVoiceMainActivity::class.java))
        finish()
    }

    private fun openFaq(view: View) {
        Utility.openWeb(this@VrVoiceHelpActivity, faqUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.vr_help

    override fun setContentView(layoutResId: Int) {
        binding = DataBindingUtil.setContentView(this, layoutResId)
        binding.activity = this
    }

    override fun findViews() {
        adapter = HelpAdapter(buildHelpItems())
        binding.helpList.adapter = adapter
    }

    override fun getBundle(bundle: Bundle?) {
        super.getBundle(bundle)
        bundle?.let {
            // getBoolean gives false when the key is absent, which hides the button. A null bundle
            // skips this block and leaves the button as the layout defines it.
            comeFromWhere = it.getBoolean("comefromwhere")
            if (comeFromWhere) {
                binding.mainButton.visibility = View.VISIBLE
            } else {
                binding.mainButton.visibility = View.GONE
            }
        }
    }

    override fun setListener() {
        binding.mainButton.setOnClickListener(View.OnClickListener { openMainAndFinish(it) })
        binding.faqButton.setOnClickListener(View.OnClickListener { openFaq(it) })
    }

    companion object
}
