/*
 * Combines a button and a checkbox from the button_checkbox layout into one horizontal row. The
 * label attribute is read in init, but the child views are looked up and wired in onFinishInflate,
 * which runs after XML inflation, so they stay unset until then. Clicks on the inner button and
 * checkbox changes are forwarded to listeners set on this view, and isChecked mirrors the checkbox
 * in both directions.
 */
package com.jaltenix.mc.ed.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.jaltenix.mc.equipment.R

class ButtonCheckboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): LinearLayout(context, attrs, defStyle), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var button: Button
    private lateinit var checkBox: CheckBox

    private var clickListener: OnClickListener? = null
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * When the checkbox itself changes, onCheckedChanged sets this property to the value the
     * checkbox already has. The inequality check then stops it from writing back and looping.
     */
    var isChecked: Boolean = false
        set(value) {
            field = value
            if (::checkBox.isInitialized && checkBox.isChecked != value) {
                checkBox.isChecked = value
            }
        }

    private var label: String? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.button_checkbox, this, true)

        orientation = HORIZONTAL

        context.obtainStyledAttributes(attrs, R.styleable.ButtonCheckboxView).apply {
            try {
                readAttributes(this)
            } finally {
                recycle()
            }
        }
    }

    @Throws(IllegalArgumentException::class)
    private fun readAttributes(attributes: TypedArray) {
        label = attributes.getString(0)
    }

    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        this.isChecked = isChecked
        checkedChangeListener?.onCheckedChanged(compoundButton, isChecked)
    }

    override fun onClick(view: View) {
        if (view == button) {
            clickListener?.onClick(view)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        button = findViewById<Button>(R.id.btn_button_checkbox).apply {
            setOnClickListener(this@ButtonCheckboxView)
            text = label
        }
        checkBox = findViewById<CheckBox>(R.id.cb_button_checkbox).apply {
            setOnCheckedChangeListener(this@ButtonCheckboxView)
        }
    }

    /**
     * Stores the listener rather than registering it on the layout, so only clicks on the inner
     * button reach it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        checkedChangeListener = listener
    }
}
