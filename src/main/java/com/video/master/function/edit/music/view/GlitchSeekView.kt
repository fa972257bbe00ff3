/*
 * Draws glitch effects as colored bars on a timeline, mapping millisecond positions to pixels
 * across the visible time range. A glitch is added at a position and stretched by updateLastEnd;
 * glitchBeans keeps the added glitches, while displayBeans holds what is drawn. mergeOverlaps
 * rebuilds displayBeans from glitchBeans, letting later-created glitches cut into or take over
 * earlier ones and joining overlapping bars of one type. setRange and updateRects turn millisecond
 * bounds into pixel rectangles. saveState and restoreSaved snapshot and bring back glitchBeans,
 * and removeGlitch drops the last visible glitch and reports it to a listener.
 */
package com.video.master.function.edit.music.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.video.master.application.WowApplication
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.utils.DensityUtils

class GlitchSeekView : View {
    /**
     * Start and end in ms of the visible time range; rectangle x coordinates are measured from
     * rangeStart.
     */
    private var rangeStart: Int = 0
    private var rangeEnd: Int = 0
    private val tag = "GlitchSeekView"

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context , attrs, defStyleAttr){
        this.context = context
    }

    private var context:Context
    private var paint = Paint()
    /**
     * Glitches in the order they were added, each with its own ms start and end; mergeOverlaps
     * rebuilds the drawn segments from this list.
     */
    private var glitchBeans = ArrayList<GlitchBean>()
    /**
     * Number of glitches added since the last saveState or restoreSaved; removeGlitch lowers it,
     * but never below zero.
     */
    private var addedCount = 0
    /**
     * Width the scale was last computed for. It stays zero until the first measure or draw, and
     * onMeasure uses that to re-apply a range set before layout.
     */
    private var lastWidth = 0
    /**
     * Length in ms of the span that fills the view width; setRange sets it to end minus start.
     */
    private var videoDuration = 0
    /**
     * Horizontal scale: a 1000 px wide view showing a 20000 ms range gives 0.05 px per ms.
     */
    private var pixelsPerMs = 0f
    /**
     * Snapshot taken by saveState. It holds the same GlitchBean objects as glitchBeans, not
     * copies, so later edits to those objects also show here.
     */
    private var savedBeans = ArrayList<GlitchBean>()
    /**
     * Segments that are actually drawn. addGlitch puts the same object here and in glitchBeans,
     * but after mergeOverlaps these are separate copies.
     */
    private var displayBeans = ArrayList<GlitchBean>()
    /**
     * Set by addGlitch and cleared at the end of mergeOverlaps, so it tells whether a glitch has
     * been added that is not yet merged.
     */
    private var justAdded = false

    /**
     * GlitchBean does not override equals, so this compares by identity; it keeps a new segment
     * from being queued twice when several comparisons in mergeOverlaps queue it.
     */
    private fun <T> addIfAbsent(list: MutableList<T>, item: T) {
        if (!list.contains(item)) {
            list.add(item)
        }
    }

    fun addGlitch(
        position: Int,
        type: GlitchType
    ) {
        justAdded = true
        val bean = GlitchBean(context.resources.getColor(type.colorRes))
        // The bar starts with zero width at the position, and its ms end stays 0 until
        // updateLastEnd sets it; position 3000 with rangeStart 1000 at 0.05 px per ms gives left
        // 100 px.
        val left = (position - rangeStart) * pixelsPerMs
        bean.start = position
        bean.rect.left = left
        bean.rect.right = left
        bean.type = type
        // The same object goes into both lists, so updateLastEnd's change to the last drawn
        // segment shows at once, before any merge.
        glitchBeans.add(bean)
        displayBeans.add(bean)
        addedCount++
    }

    /**
     * Pixels per ms across the visible span; width 1000 and videoDuration 20000 give 0.05.
     */
    fun updateScale(){
        pixelsPerMs = width.toFloat() / videoDuration
    }


    /**
     * Puts the objects from the saveState snapshot back as the added glitches and rebuilds the
     * drawn segments from them.
     */
    fun restoreSaved() {
        addedCount = 0
        glitchBeans.clear()
        for (item in savedBeans) {
            glitchBeans.add(item)
        }
        mergeOverlaps()
    }

    /**
     * Does nothing while every glitch is hidden. Otherwise it removes the last glitch that is not
     * hidden, then also removes every hidden glitch from glitchBeans; displayBeans is not rebuilt
     * here.
     */
    fun removeGlitch(listener: GlitchRemoveListener?) {
        var removedBean :GlitchBean
        if (hasUnfinishedGlitch()) {
            removedBean = glitchBeans[findLastActiveIndex()]
            glitchBeans.remove(removedBean)
            val hiddenGlitchBeans = ArrayList<GlitchBean>()
            for (g in glitchBeans) {
                if (g.hidden) {
                    hiddenGlitchBeans.add(g)
                }
            }
            glitchBeans.removeAll(hiddenGlitchBeans)
            hiddenGlitchBeans.clear()

            if (addedCount > 0) {
                addedCount--
            }

            // The start in ms comes from reversing the pixel mapping with rounding: left 100 px at
            // 0.05 px per ms gives 100 / 0.05 + 0.5 = 2000.5, truncated to 2000, plus rangeStart
            // 1000, giving 3000.
            listener?.onGlitchRemoved(
                ((removedBean.rect.left / pixelsPerMs) + 0.5).toInt() + rangeStart,
                context.getString(removedBean.type.nameRes),
                removedBean.type.id.toString()
            )

            invalidate()
        }
    }

    /**
     * Searches from the end for the last glitch that is not hidden; returns -1 when the list is
     * empty or every glitch is hidden.
     */
    fun findLastActiveIndex(): Int {
        if (glitchBeans.isNotEmpty()) {
            for (i in glitchBeans.size - 1 downTo 0) {
                if (!glitchBeans[i].hidden) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Guards removeGlitch, so findLastActiveIndex cannot return -1 there.
     */
    fun hasUnfinishedGlitch(): Boolean {
        for (bean in glitchBeans) {
            if (!bean.hidden) {
                return true
            }
        }
        return false
    }

    /**
     * Counts visible glitches by type id and joins them as id*count_, with a trailing underscore.
     * Two of id 3 and one of id 5 give 3*2_5*1_ or 5*1_3*2_, because HashMap order is not
     * insertion order. No visible glitches give an empty string.
     */
    fun getAllAddedGlitchIdAndNum(): String {
        val glitchMap = HashMap<String, Int>()
        for (element in glitchBeans) {
            if (element.hidden) {
                continue
            }
            val key = element.type.id.toString()
            if (glitchMap.containsKey(key)) {
                val oldValue = glitchMap[key]
                glitchMap[key] = (oldValue ?: 0) + 1
                continue
            }
            glitchMap[key] = 1
        }

        val stringBuilder = StringBuilder()
        for (name in glitchMap.keys) {
            stringBuilder.append(name).append("*").append(glitchMap[name]).append("_")
        }
        return stringBuilder.toString()

    }

    /**
     * Same format as getAllAddedGlitchIdAndNum, but keyed by the type's name instead of its id.
     */
    fun getAllAddedGlitchNameAndNum(): String {
        val glitchMap = HashMap<String, Int>()
        for (element in glitchBeans) {
            if (element.hidden) {
                continue
            }
            val key = element.type.name
            if (glitchMap.containsKey(key)) {
                val oldValue = glitchMap[key]
                glitchMap[key] = (oldValue ?: 0) + 1
                continue
            }
            glitchMap[key] = 1
        }

        val stringBuilder = StringBuilder()
        for (name in glitchMap.keys) {
            stringBuilder.append(name).append("*").append(glitchMap[name]).append("_")
        }
        return stringBuilder.toString()
    }

    fun getTAG(): String {
        return tag
    }

    fun isJustAdded(): Boolean {
        return justAdded
    }

    fun setJustAdded(justAdded: Boolean) {
        this.justAdded = justAdded
    }

    fun setVideoDuration(videoDuration: Int) {
        this.videoDuration = videoDuration
    }


    /**
     * Maps the displayed segments onto the visible range [start, end]; segments outside of it are hidden.
     */
    fun setRange(start: Int, end: Int) {
        synchronized(this) {
            // Skipped when the range start, its length and the width are all unchanged.
            if (videoDuration != end - start || lastWidth != width || rangeStart != start) {
                this.rangeStart = start
                this.rangeEnd = end
                // The visible span becomes the duration, so updateScale maps the whole range onto
                // the view width.
                videoDuration = end - start
                updateScale()
                for (bean in displayBeans) {
                    // A segment is shown when it overlaps the range at all; one that only touches
                    // an edge counts as outside.
                    if (end > bean.start && start < bean.end) {
                        // Edges are rounded and clamped to the view. With range 1000..21000 on
                        // 1000 px, a segment 500..3000 gives -24.5, truncated to -24 and clamped
                        // to 0, and 100.5, truncated to 100.
                        var visibleStart =
                            ((bean.start - start) * pixelsPerMs + 0.5).toInt()
                        if (visibleStart < 0) {
                            visibleStart = 0
                        }

                        var visibleEnd =
                            ((bean.end - start) * pixelsPerMs + 0.5).toInt()
                        if (visibleEnd > width) {
                            visibleEnd = width
                        }

                        bean.rect.left = visibleStart.toFloat()
                        bean.rect.right = visibleEnd.toFloat()
                        bean.hidden = false
                    } else {
                        bean.hidden = true
                    }
                }
                invalidate()
            }
        }
    }

    /**
     * Rebuilds the displayed segments from the added glitches: overlapping ranges are cut or taken over
     * by the one with the higher priority, then redundant segments of the same type are dropped.
     */
    fun mergeOverlaps() {
        // The drawn list is rebuilt from scratch on each call, so after this the drawn segments
        // are fresh copies and no longer share objects with glitchBeans.
        displayBeans.clear()
        for (glitchBean in glitchBeans) {
            // A copy keeps its source's priority, which is the creation time in ms. Below, a
            // larger priority means a glitch created later, and it wins conflicts; equal
            // priorities leave the existing segment unchanged.
            val newBean =
                GlitchBean(glitchBean.color)
                    .apply {
                        this.start = glitchBean.start
                        this.end = glitchBean.end
                        this.priority = glitchBean.priority
                        this.type = glitchBean.type
                    }

            // New segments from this pass are gathered here and appended after the loop, because
            // adding to displayBeans while iterating it would throw a
            // ConcurrentModificationException.
            val merged = ArrayList<GlitchBean>()
            for (mergedBean in displayBeans) {

                // Same range: a newer glitch takes over type, color and priority in place, and
                // this comparison adds no segment.
                if (newBean.start == mergedBean.start && newBean.end == mergedBean.end) {
                    if (newBean.priority > mergedBean.priority) {
                        mergedBean.type = newBean.type
                        mergedBean.color = newBean.color
                        mergedBean.priority = newBean.priority
                    }
                }  else if (newBean.start >= mergedBean.end) {
                    addIfAbsent(merged, newBean)
                }
                else if (newBean.end <= mergedBean.start) {
                    addIfAbsent(merged, newBean)
                }
                else if (newBean.start == mergedBean.start && newBean.end < mergedBean.end) {
                    if (newBean.priority > mergedBean.priority) {
                        mergedBean.start = newBean.end
                        addIfAbsent(merged, newBean)
                    }
                }

                else if (newBean.start > mergedBean.start && newBean.end == mergedBean.end) {
                    if (newBean.priority > mergedBean.priority) {
                        mergedBean.end = newBean.start
                        addIfAbsent(merged, newBean)
                    }
                }

                else if (newBean.start > mergedBean.start && newBean.end < mergedBean.end) {
                    if (newBean.type != mergedBean.type && newBean.priority > mergedBean.priority) {
                        val leftPart = GlitchBean(mergedBean.color)
                            .apply {
                                this.start = mergedBean.start
                                this.end = newBean.start
                                this.priority = mergedBean.priority
                                this.type = mergedBean.type
                            }
                        addIfAbsent(merged, leftPart)
                        addIfAbsent(merged, newBean)
                        mergedBean.start = newBean.end
                    }
                }
                else if (newBean.start < mergedBean.start && newBean.end > mergedBean.end) {
                    if (newBean.priority > mergedBean.priority) {
                        mergedBean.priority = newBean.priority
                        mergedBean.start = newBean.start
                        mergedBean.end = newBean.end
                        mergedBean.type = newBean.type
                        mergedBean.color = newBean.color
                    }
                }

                else if (newBean.start >= mergedBean.start && newBean.end > mergedBean.end) {
                    if (newBean.type == mergedBean.type) {
                        mergedBean.end = newBean.end
                    } else if (newBean.priority > mergedBean.priority) {
                        addIfAbsent(merged, newBean)
                        mergedBean.end = newBean.start
                    } else {
                        newBean.start = mergedBean.end
                        addIfAbsent(merged, newBean)
                    }
                }

                else if (newBean.start < mergedBean.start && newBean.end > mergedBean.start) {
                    if (newBean.type == mergedBean.type) {
                        mergedBean.start = newBean.start
                    } else if (newBean.priority > mergedBean.priority) {
                        addIfAbsent(merged, newBean)
                        mergedBean.start = newBean.end
                    } else {
                        newBean.end = mergedBean.start
                        addIfAbsent(merged, newBean)
                    }
                }

            }

            // Only true when displayBeans was empty before the loop, that is for the first glitch,
            // which is taken as it is.
            if (displayBeans.size == 0) {
                displayBeans.add(newBean)
            }

            displayBeans.addAll(merged)
        }

        // Second pass joins segments of the same type, with priority 0 marking a dropped segment
        // so both loops skip it. For equal ranges the lower priority goes, and a segment lying
        // inside another goes. For a partial overlap the other segment is stretched to the union
        // and this one goes, so same-type 0..100 and 50..150 end as one segment 0..150.
        val duplicates = ArrayList<GlitchBean>()
        for (mergedBean in displayBeans) {
            if (mergedBean.priority == 0L) {
                continue
            }
            for (bean in displayBeans) {
                if (bean.priority == 0L || mergedBean == bean) {
                    continue
                }
                if (mergedBean.type == bean.type) {
                    if (mergedBean.start == bean.start && mergedBean.end == bean.end) {
                        if (mergedBean.priority > bean.priority) {
                            duplicates.add(bean)
                            bean.priority = 0L
                        } else {
                            duplicates.add(mergedBean)
                            mergedBean.priority = 0L
                        }
                    }
                    else if (mergedBean.start < bean.end && mergedBean.end > bean.start) {
                        if (mergedBean.start == bean.start && mergedBean.end < bean.end) {
                            duplicates.add(mergedBean)
                            mergedBean.priority = 0L
                        } else if (mergedBean.start > bean.start && mergedBean.end == bean.end) {
                            duplicates.add(mergedBean)
                            mergedBean.priority = 0L
                        } else if (mergedBean.start > bean.start && mergedBean.end < bean.end) {
                            duplicates.add(mergedBean)
                            mergedBean.priority = 0L
                        } else if (mergedBean.start < bean.start && mergedBean.end > bean.end) {
                            duplicates.add(bean)
                            bean.priority = 0L
                        } else if (mergedBean.start > bean.start && mergedBean.end > bean.end) {
                            bean.end = mergedBean.end
                            duplicates.add(mergedBean)
                            mergedBean.priority = 0L
                        } else if (mergedBean.start < bean.start && mergedBean.end > bean.start) {
                            bean.start = mergedBean.start
                            duplicates.add(mergedBean)
                            mergedBean.priority = 0L
                        }
                    }
                }
            }
        }

        displayBeans.removeAll(duplicates)
        // Rectangles are recomputed from the merged ms bounds; unlike setRange, this neither
        // clamps to the view nor sets hidden.
        updateRects()
        invalidate()
        justAdded = false
    }

    /**
     * Records which glitch objects exist now for restoreSaved. Ends changed later on those same
     * objects, for example by updateLastEnd, are not undone by a restore.
     */
    fun saveState() {
        addedCount = 0
        savedBeans.clear()
        savedBeans.addAll(glitchBeans)
    }

    /**
     * Maps ms bounds to pixels from rangeStart, without clamping: 3000..5000 with rangeStart 1000
     * at 0.05 px per ms gives 100..200 px.
     */
    fun updateRects() {
        for (g in displayBeans) {
            g.rect.left = (g.start - rangeStart) * pixelsPerMs
            g.rect.right = (g.end - rangeStart) * pixelsPerMs
        }
    }

    /**
     * Stretches the glitch being recorded to the position, on both the last added glitch and the
     * last drawn segment, and expects displayBeans to be non-empty whenever glitchBeans is. The
     * bar is redrawn only when the position maps to the right of its left edge; otherwise only the
     * ms end changes.
     */
    fun updateLastEnd(position: Int) {
        if (glitchBeans.size == 0) return

        val right = (position - rangeStart) * pixelsPerMs
        val lastBean = displayBeans[displayBeans.size - 1].rect
        val lastGlitchBean = glitchBeans[glitchBeans.size - 1]
        lastGlitchBean.end = position
        displayBeans[displayBeans.size - 1].end = position
        if (lastBean.left < right) {
            lastBean.right = (right)
            invalidate()
        }
    }



    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The scale is recomputed before any scale exists or after the width has changed since it
        // was last computed.
        if (pixelsPerMs == 0f || lastWidth != width) {
            lastWidth = width
            updateScale()
        }
        for (glitchBean in displayBeans) {
            if (glitchBean.hidden) {
                continue
            }
            // Bars are centered vertically: in a 40 dp tall view a 28 dp bar is shifted down 6 dp,
            // then the canvas is shifted back so each bar starts from the same origin.
            val top: Float = (height - glitchBean.rect.height()) / 2.0f

            canvas?.translate(0.0f, top)

            paint.color = glitchBean.color
            canvas?.drawRect(glitchBean.rect, paint)
            canvas?.translate(0.0f, -top)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A range set before the first layout was mapped against zero width. Re-applying it while
        // lastWidth is still 0 gets past setRange's unchanged check and lays the bars out against
        // the real width.
        if (lastWidth == 0 && rangeEnd != 0) {
            setRange(rangeStart, rangeEnd)
        }
        lastWidth = width
        updateScale()
        invalidate()
    }

    /**
     * One bar: ms start and end, a 28 dp tall pixel rectangle whose horizontal edges the view
     * sets, a creation-time priority and a hidden flag set by setRange. type is lateinit, so
     * reading it before it is assigned throws.
     */
    inner class GlitchBean(var color: Int) {
        /**
         * The rectangle object is never replaced; its left and right edges are edited in place.
         */
        var rect: RectF = RectF(
            0.0f,
            0.0f,
            0.0f,
            DensityUtils.dpToPx(WowApplication.getApp(), 28f).toFloat()
        )
            private set
        var start = 0
        var end = 0
        /**
         * Creation time in ms. A larger value wins overlaps in mergeOverlaps, and 0 marks a
         * segment dropped there.
         */
        var priority = System.currentTimeMillis()
        var hidden = false
        lateinit var type: GlitchType

    }

    /**
     * Receives the removed glitch's start in ms, its type's display string and its type id as
     * text.
     */
    interface GlitchRemoveListener {
        fun onGlitchRemoved(index: Int, content: String, id: String)
    }
}
