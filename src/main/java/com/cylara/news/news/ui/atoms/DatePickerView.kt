/*
 * A horizontal strip of date rows that highlights one row and scrolls it toward the middle of the
 * screen. The host supplies rows with setDatePicker and picks the first one with
 * setDefaultSelectedPosition. Taps go from the row holder's click callback to selectPosition and
 * then selectItem. The view's currentPosition marks the highlighted row so the old and new rows
 * can both be rebound, while the adapter's selectedPosition decides colors at bind time. The
 * listener hears only selections whose row has a schedule date, with a flag that is true for
 * default selections and false for taps.
 */
package com.cylara.news.news.ui.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.news.home.databinding.DatePickerItemBinding
import com.cylara.news.home.databinding.DatePickerViewBinding
import com.cylara.news.news.ui.model.DatePickerViewModel
import com.nbcuni.telemundostation.telemundo39.R

class DatePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

	class DatePickerAdapter(context: Context, private val onItemClick: (Int) -> Unit) :
		RecyclerView.Adapter<DatePickerAdapter.DatePickerViewHolder>() {

		/**
		 * Null until setItems runs; getItemCount returns 0 meanwhile, so the !! in
		 * onBindViewHolder is not reached without items.
		 */
		private var items: List<DatePickerViewModel>? = null
		/**
		 * Read only at bind time; setting it rebinds nothing, so callers notify the old and new
		 * rows themselves.
		 */
		private var selectedPosition: Int = 0
		private val selectedColor: Int =
			ContextCompat.getColor(context, R.color.accentColor701)
		private val unselectedColor: Int = ContextCompat.getColor(context, R.color.grey1)

		override fun onBindViewHolder(holder: DatePickerViewHolder, position: Int) {
			holder.bind(
				items!![position],
				position == selectedPosition,
				selectedColor,
				unselectedColor
			)
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DatePickerViewHolder {
			return DatePickerViewHolder(
				DatePickerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
				onItemClick
			)

		}

		fun setItems(value: List<DatePickerViewModel>) {
			items = value
			// The whole list is replaced, so every row is rebound.
			notifyDataSetChanged()
		}

		fun setSelectedPosition(position: Int) {
			selectedPosition = position
		}

		override fun getItemCount(): Int {
			return items?.size ?: 0
		}

		class DatePickerViewHolder(
			val binding: DatePickerItemBinding,
			private val onItemClick: (Int) -> Unit
		) : RecyclerView.ViewHolder(binding.root) {

			init {
				binding.root.setOnClickListener {
					// absoluteAdapterPosition can be -1 for a holder being removed; selectPosition
					// drops it with its range check.
					onItemClick(absoluteAdapterPosition)
				}
			}

			fun bind(
				datePickerViewModel: DatePickerViewModel,
				isSelected: Boolean,
				selectedColor: Int,
				unselectedColor: Int
			) {
				binding.setViewModel(datePickerViewModel)
				// Both branches set both texts because a recycled holder keeps the colors of its
				// last bind.
				if (isSelected) {
					binding.primaryText.setTextColor(selectedColor)
					binding.secondaryText.setTextColor(selectedColor)
				} else {
					binding.primaryText.setTextColor(unselectedColor)
					binding.secondaryText.setTextColor(unselectedColor)
				}
				// Applies the data-binding changes now rather than on the next frame, so the row
				// shows its new model at once.
				binding.executePendingBindings()
			}
		}
	}

	private class ItemTouchListener : RecyclerView.OnItemTouchListener {
		override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
			// Keep horizontal drags inside the date list instead of the parent
			if (event.action == MotionEvent.ACTION_DOWN) {
				recyclerView.parent?.requestDisallowInterceptTouchEvent(true)
			}
			// Returning false leaves every event to the RecyclerView's own scrolling.
			return false
		}

		override fun onTouchEvent(recyclerView: RecyclerView, e: MotionEvent) {
			// no-op
		}

		override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
			// no-op
		}
	}

	private val binding: DatePickerViewBinding =
		DatePickerViewBinding.inflate(LayoutInflater.from(context), this, true)
	private var datePickerListener: DatePickerListener? = null
	private val adapter: DatePickerAdapter = DatePickerAdapter(context) { position ->
		selectPosition(position)
	}
	/**
	 * Last measured row width, kept as a fallback for rows that are not laid out; 0 until a row
	 * has been measured.
	 */
	private var itemWidth = 0
	private var selectedPosition = 0
	/**
	 * Highlighted row; starts at 0 to match the adapter's default.
	 */
	private var currentPosition = selectedPosition
	private var viewModels: List<DatePickerViewModel> = emptyList()

	init {
		binding.recyclerView.adapter = adapter
		binding.recyclerView.addOnItemTouchListener(ItemTouchListener())
	}

	private fun selectItem(position: Int) {
		// Tapping the highlighted row again skips the listener and rebinding but still re-centers
		// it.
		if (currentPosition != position) {
			val selectDate = viewModels[position].scheduleDate()
			if (selectDate != null) {
				datePickerListener?.onDateSelected(position, selectDate, false)
			}
			binding.recyclerView.apply {
				this@DatePickerView.adapter.setSelectedPosition(position)
				this@DatePickerView.adapter.notifyItemChanged(currentPosition)
				this@DatePickerView.adapter.notifyItemChanged(position)
				currentPosition = position
			}
		}
		centerItem(position)
	}

	private fun centerItem(position: Int) {

		if (position == -1) {
			return
		}

		val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
		layoutManager.isSmoothScrollbarEnabled = true

		// Centers against the root view's width. For example, with a root 1080 wide and a row 200
		// wide, the offset is 540 - 100 = 440 px.
		val view = binding.recyclerView.rootView
		val halfScreenWidth = view.width / 2
		val itemView =
			binding.recyclerView.findViewHolderForAdapterPosition(position)?.itemView

		// If the row is off screen, half the remembered width is used; with itemWidth still 0 the
		// row's start lands at the middle.
		val itemHalfWidth = itemView?.measuredWidth?.div(2) ?: (itemWidth / 2)
		itemWidth = itemView?.measuredWidth ?: itemWidth

		val scrollPosition = halfScreenWidth - itemHalfWidth

		layoutManager.scrollToPositionWithOffset(position, scrollPosition)
	}

	fun setDatePicker(datePickerViewModels: List<DatePickerViewModel>) {
		viewModels = datePickerViewModels
		adapter.setItems(datePickerViewModels)
	}

	fun setDatePickerListener(listener: DatePickerListener) {
		datePickerListener = listener
	}

	fun setDefaultSelectedPosition(position: Int) {
		// -1 means no default row, so nothing changes.
		if (position == -1) return
		selectedPosition = position
		adapter.setSelectedPosition(position)
		// The old row loses its highlight and the new one gains it.
		adapter.notifyItemChanged(currentPosition)
		adapter.notifyItemChanged(position)
		currentPosition = selectedPosition
		// Posted so the scroll runs after pending layout, when the row can be found and measured.
		binding.recyclerView.post {
			scrollTo(position)
		}
		// Called before setDatePicker, the list is empty, so the listener is not told.
		if (viewModels.isNotEmpty()) {
			val selectDate = viewModels[position].scheduleDate()
			if (selectDate != null) {
				datePickerListener?.onDateSelected(position, selectDate, true)
			}
		}

	}

	private fun scrollTo(position: Int) {
		centerItem(position)
	}

	fun selectPosition(position: Int) {
		// Out-of-range positions, including -1, are ignored.
		if (position in viewModels.indices) selectItem(position)
	}
}
