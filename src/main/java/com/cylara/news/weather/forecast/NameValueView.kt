/*
 * A LinearLayout that holds a label TextView and a value TextView, arranged according to its
 * orientation. The init block inflates the children into this view, then reads name, value and
 * android:orientation from the XML attributes. The name and value properties read and write the
 * two TextViews directly. applyOrientation rewrites both children's layout params for the current
 * orientation and runs from onFinishInflate, so it has to be called again after the orientation is
 * changed in code.
 */
package com.cylara.news.weather.forecast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.cylara.news.core.extensions.dpToPx
import com.nbcuni.telemundostation.telemundo39.R

@StabilityInferred(parameters = 0)
class NameValueView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    var name: CharSequence?
        get() = nameView.text
        set(value) {
            nameView.text = value
        }
    var value: CharSequence?
        get() = valueView.text
        set(value) {
            valueView.text = value
        }
    lateinit var nameView: TextView
    lateinit var valueView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_name_value_view, this)
        nameView = findViewById(R.id.name)
        valueView = findViewById(R.id.value)

        // Orientation defaults to VERTICAL when absent.
        val viewAttributes =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.NameValueView,
                0,
                0
            )

        // These setters write into nameView and valueView, so the lookups above must come first or
        // the lateinit access throws.
        name = viewAttributes.getString(R.styleable.NameValueView_name)
        value = viewAttributes.getString(R.styleable.NameValueView_value)
        orientation = viewAttributes.getInt(R.styleable.NameValueView_android_orientation, VERTICAL)
        viewAttributes.recycle()
    }

    fun applyOrientation() {
        if (orientation == VERTICAL) {
            (nameView.layoutParams as LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                weight = 0f
                setMargins(0, 0, 0, 0)
            }.let {
                nameView.layoutParams = it
            }

            (valueView.layoutParams as LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                weight = 0f
                // In vertical mode both views fill the width, and the value sits 8 dp (through
                // dpToPx) below the name.
                setMargins(0, 8.dpToPx(), 0, 0)
            }.let {
                valueView.layoutParams = it
            }
        } else {
            (nameView.layoutParams as LayoutParams).apply {
                // In horizontal mode, width 0 with weight 1 gives the name all the space the
                // wrapped value leaves, with 4 dp before the value.
                width = 0
                weight = 1f
                setMargins(0, 0, 4.dpToPx(), 0)
            }.let {
                nameView.layoutParams = it
            }

            (valueView.layoutParams as LayoutParams).apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                weight = 0f
                setMargins(0, 0, 0, 0)
            }.let {
                valueView.layoutParams = it
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyOrientation()
    }
}
