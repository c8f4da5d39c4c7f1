/*
 * Pushes a SunsetUiModel's texts and image URLs into the sunset screen's views and routes button
 * clicks back to that model. setUiModel or setVariable stores the model, sets a dirty bit and
 * requests a rebind; executeBindings later snapshots and clears the bits and updates the views.
 * dirtyFlags is the state both paths share, and after construction it is only touched inside
 * synchronized blocks.
 */
package com.cylara.news.shared.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter

import com.cylara.news.shared.generated.callback.OnClickListener
import com.cylara.news.ui.model.SunsetUiModel
import com.cylara.news.ui.view.ThumbnailView

/**
 * bindings index mapping: 0 root layout, 1 backgroundImage, 2 logoImage, 3 titleText, 4 messageText, 5
 * actionButton.
 */
class ActivitySunsetBindingImpl private constructor(component: DataBindingComponent, view: View, bindings: Array<Any?>) : ActivitySunsetBinding(component, view, bindings[5] as Button?, bindings[4] as TextView?, bindings[3] as TextView?, bindings[2] as ThumbnailView?, bindings[1] as ThumbnailView?), OnClickListener.Listener {
    /**
     * mapBindings finds the six views in the inflated tree and fills the array that the primary
     * constructor casts into typed fields.
     */
    constructor(component: DataBindingComponent, view: View) : this(component, view, ViewDataBinding.mapBindings(component, view, 6, null, null))

    // bit 0: uiModel changed, bit 1: full rebind
    private var dirtyFlags = -1L
    private val callback: OnClickListener

    init {
        actionButton.setTag(null)
        messageText.setTag(null)
        titleText.setTag(null)
        val constraintLayout = bindings[0] as ConstraintLayout
        constraintLayout.setTag(null)
        logoImage.setTag(null)
        backgroundImage.setTag(null)
        setRootTag(view)
        callback = OnClickListener(this, 1)
        // Replaces the initial -1 with 0x2, so the first pass both attaches the listener and fills
        // every view.
        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
            return false
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            // The flag is assigned rather than or-ed in; 0x2 alone is enough because
            // executeBindings reads the model fields under mask 0x3.
            dirtyFlags = 0x2L
        }
        requestRebind()
    }

    public override fun onFieldChange(localFieldId: Int, observable: Any?, fieldId: Int): Boolean {
        return false
    }

    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        var variableSet = true
        // Only id 18 is handled, and it goes to setUiModel; any other id returns false with no
        // effect.
        if (18 == variableId) {
            setUiModel(variable as SunsetUiModel?)
        } else {
            variableSet = false
        }
        return variableSet
    }

    override fun setUiModel(uiModel: SunsetUiModel?) {
        mUiModel = uiModel
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1L
        }
        notifyPropertyChanged(18)
        requestRebind()
    }

    public override fun executeBindings() {
        var dirtyFlags: Long
        synchronized(this) {
            // Snapshot and clear under the lock, so a change arriving mid-binding sets fresh bits
            // and requests another pass instead of being lost.
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }
        var uiModelButtonText: String? = null
        var uiModelLogoUrl: String? = null
        var uiModelTitle: String? = null
        var uiModelBackgroundImageUrl: String? = null
        var uiModelMessage: String? = null
        val uiModel = mUiModel
        // Either bit triggers reading the model. With a null model all five values stay null, so
        // the texts are cleared and the images receive null URLs.
        if ((dirtyFlags and 0x3L) != 0L) {
            if (uiModel != null) {
                uiModelButtonText = uiModel.buttonText
                uiModelLogoUrl = uiModel.logoUrl
                uiModelBackgroundImageUrl = uiModel.backgroundImageUrl
                uiModelTitle = uiModel.title
                uiModelMessage = uiModel.message
            }
        }
        // Only a full rebind attaches the listener; a later setUiModel gives flags 0x1, which
        // skips this step and keeps the existing listener.
        if ((dirtyFlags and 0x2L) != 0L) {
            this.actionButton.setOnClickListener(callback)
        }
        if ((dirtyFlags and 0x3L) != 0L) {
            TextViewBindingAdapter.setText(this.actionButton, uiModelButtonText)
            TextViewBindingAdapter.setText(this.messageText, uiModelMessage)
            TextViewBindingAdapter.setText(this.titleText, uiModelTitle)
            this.logoImage.loadImage(uiModelLogoUrl, ImageView.ScaleType.FIT_CENTER)
            this.backgroundImage.loadImage(uiModelBackgroundImageUrl, ImageView.ScaleType.CENTER_CROP)
        }
    }

    override fun onClick(sourceId: Int) {
        // sourceId is ignored because only one callback exists; with no model set, clicks do
        // nothing.
        mUiModel?.onClick(actionButton)
    }
}
